/*
 * Draws a horizontal range bar with rounded ends, split into three coloured spans: below, inside
 * and above the normal range. The two range bounds are labelled under the bar, and an optional
 * marker bitmap with the current value sits above it. Every position is computed in onDraw from
 * the fields that the setters fill in. The scale is the view width divided by rangeMax - rangeMin.
 * The marker bitmaps are decoded once by init from each constructor, and the bitmap height pushes
 * the bar down to make room for the marker. The setters only store values and never call
 * invalidate, so a caller must request a redraw after changing them.
 */
package com.bribetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bribetor.lecare.hute.R;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    
    // 值域最大值
    private float rangeMax = 0F;
    // 值域最小值
    private float rangeMin = 0F;
    // 最小正常范围值
    private float minStandardValue = 0F;
    // 最大正常范围值
    private float maxStandardValue = 0F;
    // 当前值
    private float currentStandardValue = 0F;
    // 正常值域颜色
    private int rangeNormalColor;
    // 异常值域颜色
    private int rangeAbnormalColor;
    // 标准值文字字体大小
    private float standardValueTextSize;
    // 标准值文字字体颜色
    private int standardValueTextColor;
    // 标准值字符格式
    private String standardNumPattern;
    // 当前值文字字体大小
    private float currentValueTextSize;
    // 当前值文字字体颜色
    private int currentValueTextColor;
    // 当前值字符格式
    private String currentNumPattern;
    // 值域条宽度
    private float rangeLineWidth;
    // seek bar是否显示
    private boolean isShowHand = true;
    // 值域界限
    private float offset = 0F;
    // 值域界限模式，为2时最大正常值右侧也按正常颜色绘制
    private float section = 0F;
    
    /**
     * Refreshed from getWidth at the start of every onDraw, so it always matches the current
     * layout width.
     */
    private float mWidth;
    private float mHeight;
    /**
     * One formatter shared by both kinds of label; onDraw applies the standard pattern and later
     * the current-value pattern to this same instance.
     */
    DecimalFormat df = new DecimalFormat();
    // 正常值表示的图片
    private Bitmap rangeSeekBarNormal;
    // 异常值表示的图片
    private Bitmap rangeSeekBarAbormal;
    // 图片宽度
    private float bmpWidth;
    // 图片高度
    private float bmpHeight;

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }
    
    private Paint mPaint = new Paint();

    /**
     * Called from all three constructors, so both bitmaps exist before the first draw. Width and
     * height come only from the normal bitmap, so centring the abnormal bitmap assumes it is the
     * same size.
     */
    private void init() {
        rangeSeekBarNormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_normal);
        rangeSeekBarAbormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_abnormal);
        bmpWidth=rangeSeekBarNormal.getWidth();
        bmpHeight=rangeSeekBarNormal.getHeight();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = this.getWidth();
        // Pixels per value unit. Example: width 300, rangeMin 0, rangeMax 150 gives c = 2, so a
        // value of 60 maps to x = 120. Equal bounds make this float division give Infinity or NaN
        // rather than throw, so set both bounds before the first draw.
        float c = mWidth / (rangeMax - rangeMin);// 最小等分

        // ------------------------画左半圆------------------------
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(rangeAbnormalColor);
        // A square of side rangeLineWidth whose top sits at bmpHeight, just under the marker area;
        // sweeping 180° from 90° fills its left half, which forms the rounded left end.
        RectF oval = new RectF(new Rect(0, (int)bmpHeight,(int) rangeLineWidth,(int)(rangeLineWidth+bmpHeight)));
        canvas.drawArc(oval, 90, 180, true, mPaint);

        // ------------------------项目体检值刻度----------------------------------------
        // ------------------------项目体检值刻度 正常范围值左边----------------------------------------
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);
        p.setColor(rangeAbnormalColor);

        // Starts at rangeLineWidth/2, the centre of the left cap, so the square stroke end is
        // hidden under the semicircle. The y coordinate is the bar's centreline because the stroke
        // is centred on the line.
        canvas.drawLine((rangeLineWidth / 2), (bmpHeight+ rangeLineWidth / 2),
                (minStandardValue - rangeMin) * c, (bmpHeight+rangeLineWidth / 2), p);

        // ------------------------项目体检值刻度 正常范围值中间----------------------------------------
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);
        p.setColor(rangeNormalColor);
        // The normal span runs from the mapped minimum to the mapped maximum of the normal range.
        canvas.drawLine((minStandardValue - rangeMin) * c, (bmpHeight+ rangeLineWidth / 2), (maxStandardValue - rangeMin) * c,
                (bmpHeight+ rangeLineWidth / 2), p);

        // ------------------------项目体检值刻度 正常范围值右边----------------------------------------
        p.setAntiAlias(true);
        p.setStrokeWidth(rangeLineWidth);
        // Only a section value of exactly 2 paints the part above the normal range in the normal
        // colour; any other value, including the default 0, uses the abnormal colour.
        if (section == 2) {
            p.setColor(rangeNormalColor);
        } else {
            p.setColor(rangeAbnormalColor);
        }
        // Ends half a line width short of the full width so that it meets the centre of the right
        // cap.
        canvas.drawLine((maxStandardValue - rangeMin) * c, (bmpHeight+ rangeLineWidth / 2),
                (rangeMax - rangeMin) * c - rangeLineWidth / 2, (bmpHeight+ rangeLineWidth / 2), p);

        // ------------------------画右半圆------------------------
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Uses the same colour rule as the right span, so the cap and the span always match.
        if (section == 2) {
            mPaint.setColor(rangeNormalColor);
        } else {
            mPaint.setColor(rangeAbnormalColor);
        }
        // A square covering the last rangeLineWidth pixels of the bar at the same height as the
        // left cap.
        RectF oval1 = new RectF(new Rect((int)((rangeMax - rangeMin) * c - rangeLineWidth), (int)bmpHeight,
        		(int)((rangeMax - rangeMin) * c),(int)(bmpHeight+rangeLineWidth)));
        // Sweeps a full circle; its left half lies over the end of the right span, which was just
        // drawn in the same colour.
        canvas.drawArc(oval1, 180, 360, true, mPaint);

        // A null pattern is replaced and stored back, so applyPattern is never handed null and
        // later draws skip this step.
        if (standardNumPattern == null) {
            standardNumPattern = "";
        }
        // ------------------------正常范围值最小、最大值--------------------------------------------------------------------------------
        df.applyPattern(standardNumPattern);
        Paint paint = new Paint();
        paint.setTextSize(standardValueTextSize);
        paint.setColor(standardValueTextColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each bound is centred on its mapped x, with the baseline one text size below the bottom
        // edge of the bar.
        canvas.drawText(df.format(minStandardValue) + "", (minStandardValue - rangeMin) * c,
                bmpHeight+ rangeLineWidth + standardValueTextSize, paint);
        canvas.drawText(df.format(maxStandardValue) + "", (maxStandardValue - rangeMin) * c,
        		bmpHeight+ rangeLineWidth + standardValueTextSize, paint);

        if (currentNumPattern == null) {
            currentNumPattern = "";
        }
        df.applyPattern(currentNumPattern);
        // A default Paint for the marker bitmaps; no attribute of it is changed.
        Paint bmpPaint = new Paint();
        if (isShowHand) {
            // Reconfigures the range-label Paint for the current value; the range labels are
            // already drawn, so they are unaffected.
            paint.setTextSize(currentValueTextSize);
            paint.setColor(currentValueTextColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // A value inside the normal range, bounds included, uses the normal bitmap at its own
            // position. Example: min 3.9, max 6.1, offset 0.5. A value of 2.0 is below 3.4 and is
            // pinned at 3.4, and 8.0 is above 6.6 and is pinned at 6.6. A value of 3.6 falls to
            // the last branch. The text always shows the real value.
            if (currentStandardValue >= minStandardValue && currentStandardValue <= maxStandardValue) {
                // The bitmap is drawn at y 0 and centred horizontally on the mapped value by
                // subtracting half its width.
                canvas.drawBitmap(rangeSeekBarNormal, (currentStandardValue - rangeMin) * c -(bmpWidth/2.0F), 0, bmpPaint);
                // The text baseline is one text size from the top, so the value text is drawn
                // inside the marker's band.
                canvas.drawText(df.format(currentStandardValue) + "", (currentStandardValue - rangeMin) * c,
                        currentValueTextSize * 1F, paint);
            } else if (currentStandardValue < minStandardValue - offset) {
                // Far-low values are clamped to the mapped point minStandardValue - offset, so the
                // marker stays near the bar instead of following the value off the scale.
                canvas.drawBitmap(rangeSeekBarAbormal, (minStandardValue - rangeMin - offset) * c -(bmpWidth/2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "",
                        (minStandardValue - rangeMin - offset) * c, currentValueTextSize * 1F, paint);
            } else if (currentStandardValue > maxStandardValue + offset) {
                canvas.drawBitmap(rangeSeekBarAbormal, (maxStandardValue - rangeMin + offset) * c -(bmpWidth/2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "",
                        (maxStandardValue - rangeMin + offset) * c, currentValueTextSize * 1F, paint);
            } else {
                // Reached for a value outside the normal range but within offset of it on either
                // side; it is drawn at its real position with the abnormal bitmap.
                canvas.drawBitmap(rangeSeekBarAbormal, (currentStandardValue - rangeMin) * c -(bmpWidth/2.0F), 0, bmpPaint);
                canvas.drawText(df.format(currentStandardValue) + "", (currentStandardValue - rangeMin) * c,
                        currentValueTextSize * 1F, paint);
            }

        }

    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        // Must differ from rangeMin, or the scale in onDraw becomes infinite or NaN.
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
        // Only stores the value; the marker moves at the next draw.
        this.currentStandardValue = currentStandardValue;
    }

    public int getRangeNormalColor() {
        return rangeNormalColor;
    }

    public void setRangeNormalColor(int rangeNormalColor) {
        this.rangeNormalColor = rangeNormalColor;
    }

    public int getRangeAbnormalColor() {
        return rangeAbnormalColor;
    }

    public void setRangeAbnormalColor(int rangeAbnormalColor) {
        this.rangeAbnormalColor = rangeAbnormalColor;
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
        // Width of the band beside the normal range in which the marker follows the value; values
        // beyond it are pinned to the band's edge.
        this.offset = offset;
    }

    public float getSection() {
        return section;
    }

    public void setSection(float section) {
        // Compared with 2 in onDraw; no other value changes the drawing.
        this.section = section;
    }

    public String getCurrentNumPattern() {
        return currentNumPattern;
    }

    public void setCurrentNumPattern(String currentNumPattern) {
        // Applied with DecimalFormat.applyPattern during onDraw, so a malformed pattern throws
        // IllegalArgumentException only when the view draws.
        this.currentNumPattern = currentNumPattern;
    }

    public String getStandardNumPattern() {
        return standardNumPattern;
    }

    public void setStandardNumPattern(String standardNumPattern) {
        this.standardNumPattern = standardNumPattern;
    }

}
