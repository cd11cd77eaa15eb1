/*
 * Draws the same rounded three-span bar, but in fixed low, middle and high colours, so the span
 * above the range is always the high colour. The bound labels under the bar can be hidden with
 * showStandard, and one number pattern formats both the bound labels and the current value. The
 * marker bitmap is chosen by which side of the normal range the current value lies on, and far-off
 * values are pinned at offset from the range. The bitmaps are decoded by init from every
 * constructor, and onDraw derives every position from the fields. The normal range defaults to
 * 0..100 with a current value of 50, but both scale bounds default to 0, so rangeMax must be set
 * before drawing.
 */
package com.bribetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bribetor.lecare.hute.R;

import java.text.DecimalFormat;

public class RangeSeekBarNoStandard extends View {
    /**
     * Only hides or shows the two bound labels; the bar and the marker are drawn either way.
     */
    private boolean showStandard=true;
    // 值域最大值
    private float rangeMax = 0F;
    // 值域最小值
    private float rangeMin = 0F;
    // 最小正常范围值
    private float minStandardValue = 0F;
    // 最大正常范围值
    private float maxStandardValue = 100F;
    // 当前值
    private float currentStandardValue = 50F;
    // 低范围值颜色
    private int rangeLowColor = Color.parseColor("#2f85d4");
    // 中范围值颜色
    private int rangeMiddleColor = Color.parseColor("#78b430");
    // 高范围值颜色
    private int rangeHighColor = Color.parseColor("#ff7607");
    // 标准值文字字体大小
    private float standardValueTextSize;
    // 标准值文字字体颜色
    private int standardValueTextColor;
    // 字符格式
    private String numPattern;
    // 当前值文字字体大小
    private float currentValueTextSize;
    // 当前值文字字体颜色
    private int currentValueTextColor;
    // 值域条宽度
    private float rangeLineWidth;
    // seek bar是否显示
    private boolean isShowHand = true;
    // 值域界限
    private float offset = 0F;
    private float mWidth;
    private float mHeight;
    /**
     * Gets the single numPattern once per draw, and the same format is used for every label.
     */
    DecimalFormat df = new DecimalFormat();
    // 低、中、高值表示的图片
    private Bitmap rangeSeekBarLow;
    /**
     * The middle bitmap reuses the normal resource and the high bitmap reuses the abnormal
     * resource; the low bitmap has its own resource.
     */
    private Bitmap rangeSeekBarMiddle;
    private Bitmap rangeSeekBarHigh;
    // 图片宽度
    private float bmpWidth;
    // 图片高度
    private float bmpHeight;

    public RangeSeekBarNoStandard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RangeSeekBarNoStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBarNoStandard(Context context) {
        super(context);
        init();
    }

    private Paint mPaint = new Paint();

    /**
     * The marker size is taken from the middle bitmap only, so the low and high bitmaps are
     * centred as if they were the same size.
     */
    private void init() {
        rangeSeekBarLow = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_low);
        rangeSeekBarMiddle = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_normal);
        rangeSeekBarHigh = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_abnormal);
        bmpWidth = rangeSeekBarMiddle.getWidth();
        bmpHeight = rangeSeekBarMiddle.getHeight();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = this.getWidth();
        // Pixels per value unit. Example: width 500, rangeMin 20, rangeMax 120 gives c = 5, so a
        // value of 50 maps to x = (50 - 20) * 5 = 150. Equal bounds make this Infinity or NaN.
        float c = mWidth / (rangeMax - rangeMin);// 最小等分

        // ------------------------画左半圆------------------------
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(rangeLowColor);
        // A square of side rangeLineWidth at the top of the bar band; its left half, swept from
        // 90° through 180°, forms the rounded low end.
        RectF oval = new RectF(new Rect(0, (int) bmpHeight, (int) rangeLineWidth, (int) (rangeLineWidth + bmpHeight)));
        canvas.drawArc(oval, 90, 180, true, mPaint);

        // ------------------------项目体检值刻度----------------------------------------
        // ------------------------项目体检值刻度 正常范围值左边----------------------------------------
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);
        p.setColor(rangeLowColor);

        // Begins at the left cap's centre, so the stroke end is hidden, and runs along the
        // centreline bmpHeight + rangeLineWidth/2.
        canvas.drawLine((rangeLineWidth / 2), (bmpHeight + rangeLineWidth / 2),
                (minStandardValue - rangeMin) * c, (bmpHeight + rangeLineWidth / 2), p);

        // ------------------------项目体检值刻度 正常范围值中间----------------------------------------
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);
        p.setColor(rangeMiddleColor);
        canvas.drawLine((minStandardValue - rangeMin) * c, (bmpHeight + rangeLineWidth / 2),
                (maxStandardValue - rangeMin) * c, (bmpHeight + rangeLineWidth / 2), p);

        // ------------------------项目体检值刻度 正常范围值右边----------------------------------------
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);

        // Unlike RangeSeekBar there is no section switch; this span is always the high colour.
        p.setColor(rangeHighColor);

        // Stops half a line width before the right edge, where the right cap's centre lies.
        canvas.drawLine((maxStandardValue - rangeMin) * c, (bmpHeight + rangeLineWidth / 2),
                (rangeMax - rangeMin) * c - rangeLineWidth / 2, (bmpHeight + rangeLineWidth / 2), p);

        // ------------------------画右半圆------------------------
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // Matches the high span so the cap blends into it.
        mPaint.setColor(rangeHighColor);
        RectF oval1 = new RectF(new Rect((int) ((rangeMax - rangeMin) * c - rangeLineWidth), (int) bmpHeight, (int) ((rangeMax - rangeMin) * c), (int) (bmpHeight + rangeLineWidth)));
        // The full 360° sweep also covers the end of the high span, which was drawn in the same
        // colour.
        canvas.drawArc(oval1, 180, 360, true, mPaint);


        // Null is replaced and kept, so applyPattern is never handed null.
        if (numPattern == null) {
            numPattern = "";
        }
        // ------------------------正常范围值最小、最大值--------------------------------------------------------------------------------
        df.applyPattern(numPattern);
        Paint paint = new Paint();
        paint.setTextSize(standardValueTextSize);
        paint.setColor(standardValueTextColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bound labels are centred on their mapped x, one text size below the bar's bottom
        // edge.
        if(showStandard){
            canvas.drawText(df.format(minStandardValue) + "", (minStandardValue - rangeMin) * c, bmpHeight + rangeLineWidth + standardValueTextSize, paint);
            canvas.drawText(df.format(maxStandardValue) + "", (maxStandardValue - rangeMin) * c, bmpHeight + rangeLineWidth + standardValueTextSize, paint);
        }


        Paint bmpPaint = new Paint();
        if (isShowHand) {
            // Reuses the label Paint; the bound labels are already drawn, so changing it here does
            // not alter them.
            paint.setTextSize(currentValueTextSize);
            paint.setColor(currentValueTextColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // Example: min 18.5, max 24, offset 2. A value of 20 uses the middle bitmap at its own
            // spot, 17 lies in [16.5, 18.5) and gets the low bitmap at its own spot, and 15 is
            // pinned at 16.5. A value of 25 gets the high bitmap at its own spot, and 27 is pinned
            // at 26. A NaN value fails every comparison, so no marker is drawn.
            if (currentStandardValue >= minStandardValue && currentStandardValue <= maxStandardValue) {
                canvas.drawBitmap(rangeSeekBarMiddle, (currentStandardValue - rangeMin) * c - (bmpWidth / 2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (currentStandardValue - rangeMin) * c, currentValueTextSize * 1F, paint);
            } else if (currentStandardValue < minStandardValue - offset) {
                // Clamped to the mapped point minStandardValue - offset; the text still shows the
                // real value.
                canvas.drawBitmap(rangeSeekBarLow, (minStandardValue - rangeMin - offset) * c - (bmpWidth / 2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (minStandardValue - rangeMin - offset) * c, currentValueTextSize * 1F, paint);
            } else if (currentStandardValue > maxStandardValue + offset) {
                canvas.drawBitmap(rangeSeekBarHigh, (maxStandardValue - rangeMin + offset) * c - (bmpWidth / 2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (maxStandardValue - rangeMin + offset) * c, currentValueTextSize * 1F, paint);
            } else if (currentStandardValue >= minStandardValue - offset && currentStandardValue < minStandardValue) {
                canvas.drawBitmap(rangeSeekBarLow, (currentStandardValue - rangeMin) * c - (bmpWidth / 2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (currentStandardValue - rangeMin) * c, currentValueTextSize * 1F, paint);
            } else if (currentStandardValue <= maxStandardValue + offset && currentStandardValue > maxStandardValue) {
                canvas.drawBitmap(rangeSeekBarHigh, (currentStandardValue - rangeMin) * c - (bmpWidth / 2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (currentStandardValue - rangeMin) * c, currentValueTextSize * 1F, paint);
            }

        }

    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        // Must differ from rangeMin; the default of 0 for both leaves the scale undefined until
        // one of them is set.
        this.rangeMax = rangeMax;
    }

    public float getMinStandardValue() {
        return minStandardValue;
    }

    public void setMinStandardValue(float minStandardValue) {
        this.minStandardValue = minStandardValue;
    }

    public float getMaxStandardValue() {
        return maxStandardValue;
    }

    public void setMaxStandardValue(float maxStandardValue) {
        this.maxStandardValue = maxStandardValue;
    }

    public float getCurrentStandardValue() {
        return currentStandardValue;
    }

    public void setCurrentStandardValue(float currentStandardValue) {
        // Only stores the value; a redraw must be requested for the marker to move.
        this.currentStandardValue = currentStandardValue;
    }

    public int getRangeLowColor() {
        return rangeLowColor;
    }

    public void setRangeLowColor(int rangeLowColor) {
        this.rangeLowColor = rangeLowColor;
    }

    public int getRangeMiddleColor() {
        return rangeMiddleColor;
    }

    public void setRangeMiddleColor(int rangeMiddleColor) {
        this.rangeMiddleColor = rangeMiddleColor;
    }

    public int getRangeHighColor() {
        return rangeHighColor;
    }

    public void setRangeHighColor(int rangeHighColor) {
        this.rangeHighColor = rangeHighColor;
    }

    public int getStandardValueTextColor() {
        return standardValueTextColor;
    }

    public void setStandardValueTextColor(int standardValueTextColor) {
        this.standardValueTextColor = standardValueTextColor;
    }

    public float getStandardValueTextSize() {
        return standardValueTextSize;
    }

    public void setStandardValueTextSize(float standardValueTextSize) {
        this.standardValueTextSize = standardValueTextSize;
    }

    public int getCurrentValueTextColor() {
        return currentValueTextColor;
    }

    public void setCurrentValueTextColor(int currentValueTextColor) {
        this.currentValueTextColor = currentValueTextColor;
    }

    public float getCurrentValueTextSize() {
        return currentValueTextSize;
    }

    public void setCurrentValueTextSize(float currentValueTextSize) {
        this.currentValueTextSize = currentValueTextSize;
    }

    public float getRangeLineWidth() {
        return rangeLineWidth;
    }

    public void setRangeLineWidth(float rangeLineWidth) {
        this.rangeLineWidth = rangeLineWidth;
    }

    public String getNumPattern() {
        return numPattern;
    }

    public void setNumPattern(String numPattern) {
        // Passed to DecimalFormat.applyPattern during onDraw, so a malformed pattern throws
        // IllegalArgumentException at draw time.
        this.numPattern = numPattern;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public void setShowHand(boolean isShowHand) {
        this.isShowHand = isShowHand;
    }

    public float getRangeMin() {
        return rangeMin;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        // Sets how far outside the normal range the marker follows the value before it is pinned
        // at that distance.
        this.offset = offset;
    }

	public boolean isShowStandard() {
		return showStandard;
	}

	/**
	 * Takes effect at the next draw; it only affects the two bound labels.
	 */
	public void setShowStandard(boolean showStandard) {
		this.showStandard = showStandard;
	}

}
