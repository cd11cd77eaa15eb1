/*
 * Draws a circular progress indicator: translucent concentric bands around a filled centre disc,
 * the percentage and a caption in the middle, and a translucent sector sweeping clockwise from the
 * top for the progress. All geometry is recomputed in onDraw from the current view size.
 * setProgress stores the value and requests a redraw, while setMax and setText take effect at the
 * next draw. The single Paint is reconfigured block by block and reset before the text.
 */
package com.bribetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bribetor.lecare.hute.R;

/**
 * 自定义整圆样式加载动画
 */
public class RoundProgressView extends View {

	// 外部背景色
	private int mOutRoundColor = Color.argb(0, 255, 255, 255);
	// 中心背景色
	private int mCenterRoundColor = Color.argb(255, 255, 255, 255);
	// 进度条外圈背景色
	private int mOutRingColor = Color.argb(8, 255, 255, 255);
	// 第二层背景色
	private int mSecondRingColor = Color.argb(25, 255, 255, 255);
	// 第三层背景色
	private int mThridRoundColor = Color.argb(76, 255, 255, 255);
	// 进度条背景色
	private int mProgressRoundColor = Color.argb(76, 249, 250, 246);

	// 宽度
	private int mWidth;
	// 高度
	private int mHeight;

	// 环进条之间的空白
	private int ringSpacing = 0;

	// 渐变色
	private int colors[] = new int[] { Color.WHITE, Color.RED };

	// 百分比文字的颜色
	private int mTextColor = Color.rgb(65, 164, 22);

	// 横坐标边距
	private int mPaddingX;

	// 百分比文字大小
	private float mPencentTextSize = 45;

	// 自定义文字字体大小
	private float mTextSize = 20;

	// 当前进度
	private float mProgress = 0.5f;

	// 最大进度
	private float mMax = 1;

	private Paint mPaint = new Paint();

	// 自定义显示文字
	private String text = "";

	public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressView(Context context) {
		super(context);
		init();
	}

	public void init() {
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 设置自定义控件显示的宽度
		mWidth = this.getWidth();
		mHeight = this.getHeight();// 获得View的高度

		// 判断宽度大于高度的话，就以高度为准适应页面设置横坐标的边距
		if (mWidth > mHeight) {
			mPaddingX = (mWidth - mHeight) / 2;
			// 同时设置显示控件的宽度以高度为准
			mWidth = mHeight;
		}

		// 每条环形进度之间的距离
		ringSpacing = mHeight / 30;

		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mOutRoundColor);
		// 设置矩形大小并绘制圆
		RectF oval = new RectF(new Rect(mPaddingX, 0, mWidth + mPaddingX,
				mHeight));
		canvas.drawArc(oval, 0, 360, true, mPaint);

		// 画空心环形图
		// 画第一个空心环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringSpacing * 2);
		mPaint.setColor(mOutRingColor);

		RectF oval1 = new RectF(new Rect(mPaddingX + ringSpacing, 0
				+ ringSpacing, mWidth + mPaddingX - ringSpacing, mHeight
				- ringSpacing));
		canvas.drawArc(oval1, 0, 360, false, mPaint);

		// 第二个空心环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringSpacing * 2);
		mPaint.setColor(mSecondRingColor);

		RectF oval2 = new RectF(new Rect(mPaddingX + ringSpacing * 3, 0
				+ ringSpacing * 3, mWidth + mPaddingX - ringSpacing * 3,
				mHeight - ringSpacing * 3));
		canvas.drawArc(oval2, 0, 360, false, mPaint);

		// 第三个空心环
		int fakeWidth = mWidth / 6;

		mPaint.setStrokeWidth(ringSpacing * 2);
		mPaint.setColor(mThridRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		RectF oval3 = new RectF(new Rect(mPaddingX + ringSpacing * 5, 0
				+ ringSpacing * 5, mWidth + mPaddingX - ringSpacing * 5,
				mHeight - ringSpacing * 5));
		canvas.drawArc(oval3, 0, 360, false, mPaint);

		// 绘制中心圆形的地方
		fakeWidth = mWidth / 4;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mCenterRoundColor);
		// 设置矩形大小并绘制圆
		RectF oval4 = new RectF(new Rect(mPaddingX + ringSpacing * 6, 0
				+ ringSpacing * 6, mWidth + mPaddingX - ringSpacing * 6,
				mHeight - ringSpacing * 6));
		canvas.drawArc(oval4, 0, 360, false, mPaint);

		// 设置百分比文字居中
		int textSize = (int) getResources().getDimension(
				R.dimen.round_progress_view_text_size);
		int centerTextSize = (int) getResources().getDimension(
				R.dimen.round_progress_view_progress_text_size);
		// Reset drops the stroke width and anti-aliasing set above, so the text and the progress
		// sector use default settings plus what is set from here on.
		mPaint.reset();
		mPaint.setTextSize(centerTextSize);

		mPaint.setColor(mTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		// 画文字的时候设置文字居中
		mPaint.setTextAlign(Paint.Align.CENTER);// 居中显示
		// Truncated to an int: 0.5 of 1 shows 50 and 0.257 shows 25. With max 0 the float division
		// gives infinity or NaN, which the cast turns into the largest int or 0.
		String percent = (int) (mProgress * 100 / mMax) + "";

		// Both texts are centred on the circle's x; the percent baseline lies 2 units plus a third
		// of the text size below centre, and the caption fakeWidth/4*2 above it, e.g. width 300
		// gives 75/4*2 = 36.
		canvas.drawText(percent, mWidth / 2 + mPaddingX, mHeight / 2
				+ ringSpacing * 2 + centerTextSize / 3, mPaint);// 居中

		mPaint.setTextSize(textSize);
		// 设置显示文字的位置
		canvas.drawText(text, mWidth / 2 + mPaddingX, mHeight / 2 - fakeWidth
				/ 4 * 2, mPaint);// 居中

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mProgressRoundColor);
		// 设置矩形大小并绘制进度扇形
		RectF oval5 = new RectF(new Rect(mPaddingX + 2, 0 + 2, mWidth
				+ mPaddingX - 2, mHeight - 2));
		// Drawn last, over the text, from 270 degrees (the top) clockwise; progress 0.25 of max 1
		// sweeps 90 degrees to the right edge. Its alpha of 76 lets the text show through.
		canvas.drawArc(oval5, 270, 360 * mProgress / mMax, true, mPaint);

	}

	public void setMax(float max) {
		this.mMax = max;
	}

	public void setProgress(float progress) {
		this.mProgress = progress;
		this.invalidate();
	}

	public float getMax() {
		return mMax;
	}

	public float getProgress() {
		return mProgress;
	}

	/**
	 * Returns the display's scaled density, the factor from sp sizes to pixels.
	 */
	public float getValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.scaledDensity;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
