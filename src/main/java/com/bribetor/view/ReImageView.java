/*
 * Draws the image through ImageView and, while text display is on, overlays a translucent band
 * across the bottom of the displayed image with one line of text in it. onDraw derives the
 * on-screen image size from the drawable bounds and the image matrix, sizes the band from the font
 * metrics and places the text by gravity. One Paint is shared: initPaint prepares it for the band,
 * the measuring helpers read its text size, and onDraw then switches it to the text colour.
 */
package com.bribetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * 自定义imageview，显示带文字的图片
 */
public class ReImageView extends ImageView {

	//文字与阴影区域边缘的间隙
	private final static int SPACE = 30;
	
	//绘制文字和矩形
	private Paint mPaint;

	//文字
	private String text = "";
	
	//字体大小
	private float textSize;
	
	//字体颜色
	private int textColor;
	
	//阴影部分透明度（0---255）
	private int shadowAlpha;
	
	//阴影部分颜色
	private int shadowColor;
	
	//是否显示字幕
	private boolean isShowText = true;
	
	/**
	 * Picks the text x position in onDraw; LEFT, like any value other than RIGHT or CENTRY, puts
	 * the text at x 0, the view's left edge.
	 */
	private TGravity tGravity = TGravity.CENTRY ;
	
	public ReImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ReImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReImageView(Context context) {
		super(context);
		init();
	}
	
	private void  init(){
		shadowColor = Color.BLACK;
		mPaint = new Paint();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		if(isShowText){
			initPaint();
			// Text mode needs a drawable and a non-null text (empty until setText), since both are
			// used without a null check.
			Drawable drawable = getDrawable();
			int dw = drawable.getBounds().width();
			int dh = drawable.getBounds().height();
			
			//获取实际缩放比例
			Log.e("", "image========dw" + dw + "============dh" + dh);
			Matrix matrix = getImageMatrix();
			// Indices 0 and 4 of the 3x3 matrix values hold the x and y scale factors.
			float[] mf = new float[10];
			matrix.getValues(mf);
			float sx = mf[0];
			float sy = mf[4];
			Log.e("", "image========sx" + sx + "============sy" + sy);
			
			int cw = (int)(dw*sx);
			int ch = (int)(dh*sy);
			Log.e("", "image========cw" + cw + "============ch" + ch);
			
			
			int width = this.getWidth();
			int height = this.getHeight();
			
			//获取字符的高度
			int h = getFontHeight();
			Log.e("", "h=====" + h);
			
			//画矩形，确定阴影部分
			int l = (width - cw)/2;
			int t = (height - ch)/2 + ch - h - (SPACE*2);
			
			int r = l + cw;
			int b = (height - ch)/2 + ch ;
			Log.e("", "======rect:l=" + l + ";t=" + t +";r=" + r +";b=" +b);
			Rect rect = new Rect(l, t, r, b);
			canvas.drawRect(rect, mPaint);	
			
			int tx = 0;
			//获取文本宽度
			int textWidth = getFontWidth();
			// Text wider than the image leaves tx at 0 for RIGHT and CENTRY alike. With the
			// example band and text width 200, CENTRY gives (1000-200)/2+40 = 440 and RIGHT gives
			// 1040-200 = 840.
			switch (tGravity) {
			case RIGHT:{
				//右对齐
				if(textWidth < cw){
					tx =  r - textWidth;
				}
				break;
			}
			case CENTRY:{
				//居中
				if(textWidth < cw){
					tx =  ((cw - textWidth)/2 + l);
				}
				break;
			}
			
			default:
				//左对齐
				tx = 0;
				break;
			}
			
			Log.e("", "======tx" + tx);
			
			mPaint.setColor(textColor);
			// setColor replaces the alpha with the colour's own, so setAlpha has to follow it; the
			// text is forced opaque whatever alpha textColor carries. The baseline sits one SPACE
			// above the band bottom.
			mPaint.setAlpha(255);
			canvas.drawText(text, tx, b - SPACE, mPaint);
		}
		
	}
	
	/**
	 * 初始化画笔，设置阴影区域的颜色和透明度
	 */
	private void initPaint(){
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSize);
		mPaint.setColor(shadowColor);
		mPaint.setStyle(Paint.Style.FILL);
		// Comes after setColor for the same alpha reason; shadowAlpha defaults to 0, which leaves
		// the band invisible until setShadowAlpha is called.
		mPaint.setAlpha(shadowAlpha);
        mPaint.setDither(true);
	}
	

	/**
	 * 获取字体高度
	 */
	private int getFontHeight()  {
		mPaint.setTextSize(textSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		
		Log.e("", "fm======ascent" + fm.ascent);
		Log.e("", "fm======dscent" + fm.descent);
		
		// Ascent is negative, so this is its size minus descent, e.g. ascent -37 and descent 10
		// give 27.
		return (int)(Math.abs(fm.ascent) - fm.descent);
	}
	
	/**
	 * 获取字体宽度
	 */
	private int getFontWidth()  {
		// Measures with a copy of mPaint, so the width follows the text size set in initPaint.
		TextPaint mTextPaint = new TextPaint(mPaint);
		float textWidth = mTextPaint.measureText(text);
		Log.e("", "fm======textWidth=" + textWidth);
		return (int)textWidth;
	}


	public String getText() {
		return text;
	}

	/**
	 * These setters only store values and do not invalidate; a change shows at the view's next
	 * draw.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTGravity(TGravity tGravity) {
		this.tGravity = tGravity;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public boolean isShowText() {
		return isShowText;
	}

	public void setShowText(boolean isShowText) {
		this.isShowText = isShowText;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getShadowAlpha() {
		return shadowAlpha;
	}

	public void setShadowAlpha(int alpha) {
		this.shadowAlpha = alpha;
	}
}
