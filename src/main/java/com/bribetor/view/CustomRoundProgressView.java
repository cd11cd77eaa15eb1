/*
 * Draws a circular gauge: stacked ring bands, a filled centre disc, the percentage number, two
 * lines of text, a translucent track and a progress arc. All geometry is recomputed in onDraw from
 * the view's current size, with ringSpacing (height/50) setting every ring inset and stroke width.
 * Only setProgress triggers a redraw. setMax, setText and setBottomText take effect at the next
 * draw, so follow them with setProgress or invalidate.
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
 * @describe 自定义图形进度视图
 */
public class CustomRoundProgressView extends View {
    /**
     * 控件高度.
     */
    private int mHeight;
    
    /**
     * 控件宽度.
     */
    private int mWidth;
    
    /**
     * 画笔.
     */
    private Paint mPaint = new Paint();
    
    /**
     * 外围环颜色.
     */
    private int mOutRingColor = Color.argb(8, 0xff, 25, 0xff);
    
    /**
     * 外围圆颜色.
     */
    private int mOutRoundColor = Color.argb(0, 0xff, 0xff, 0xff);
    
    /**
     * 中心圆颜色.
     */
    private int mCenterRoundColor = Color.argb(255,0xff, 0xff, 0xff);
    
    /**
     * 进度条背景颜色.
     */
    private int mProgressRoundBgColor = Color.argb(25,255,255,255);
    
    /**
     * 进度条颜色.
     */
    private int mProgressRoundColor = Color.rgb(255, 247, 227);
    
    /**
     * 文本颜色.
     */
    private int mTextColor = Color.rgb(65, 164, 22);
    
    /**
     * 百分比文本大小.
     */
    private float mPencentTextSize = 45;
    
    /**
     * 文本大小.
     */
    private float mTextSize = 20;
    
    /**
     * 进度.
     */
    private float mProgress = 0.5f;
    
    /**
     * 全进度.
     */
    private float mMax = 1;
    
    /**
     * 文本.
     */
    private String text = "";
    
    /**
     * The bottom text.
     */
    private String bottomText = "";
    
    /**
     * 外圈距离.
     */
    private int ringSpacing = 0;
    
    /**
     * 构造函数.
     * @param context
     *            The context
     * @param attrs
     *            The attrs
     * @param defStyle
     *            The def style
     */
    public CustomRoundProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 构造函数.
     * @param context
     *            The context
     * @param attrs
     *            The attrset
     */
    public CustomRoundProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造函数.
     * @param context
     *            The context
     */
    public CustomRoundProgressView(final Context context) {
        super(context);
        init();
    }

    /**
     * 初始化.
     */
    public void init() {
    }
    private int[] colors = new int[] {0xFFFFFFFF,0xFFFF0000};

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The size fields are overwritten on every draw, so they only hold meaningful values
        // during and after onDraw.
        mWidth = getWidth();
        mHeight = getHeight();
        int mPaddingX = 0;
        // When the view is wider than tall, the width is clamped to the height and mPaddingX
        // centres the square. For example, 400x300 gives a padding of 50 and a 300 square. Taller
        // views are not adjusted, so their ovals become ellipses.
        if(mWidth > mHeight){
        	mPaddingX = (mWidth-mHeight) / 2;
        	mWidth = mHeight;
        }
        // Integer division: a 300 px height gives 6, and any height under 50 gives 0, which leaves
        // the ring and track strokes at width 0.
        ringSpacing = mHeight/50;
        mPaint.setAntiAlias(true);

        /**
         * 画最外圆环--白色背景.
         */
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOutRoundColor);
        // useCenter true fills a whole disc, but mOutRoundColor has alpha 0, so it paints nothing
        // visible.
        RectF oval = new RectF(new Rect(mPaddingX+0, 0, mWidth + mPaddingX-0, mHeight-0));
        canvas.drawArc(oval, 0, 360, true, mPaint);

        /**
         * 画外圈.
         */
        mPaint.setStyle(Paint.Style.STROKE);
        // Strokes are centred on the path, so a 2s-wide stroke on an oval inset by s covers the
        // band from 0 to 2s.
        mPaint.setStrokeWidth(ringSpacing * 2);
        mPaint.setColor(getResources().getColor(R.color.out_ring_color));
        RectF oval1 = new RectF(new Rect(mPaddingX+ringSpacing, 0+ringSpacing, mWidth + mPaddingX -ringSpacing, mHeight-ringSpacing));
        canvas.drawArc(oval1, 0, 360, false, mPaint);
        /**
         * 圆环.
         */
        mPaint.setStyle(Paint.Style.STROKE);
        // No color is set here, so this ring reuses out_ring_color. The insets 3s and 5s, each
        // with width 2s, continue the bands to 2s–4s and 4s–6s.
        mPaint.setStrokeWidth(ringSpacing * 2);

        RectF oval2;
        oval2= new RectF(new Rect(mPaddingX + ringSpacing *3, 0+ringSpacing * 3, mWidth + mPaddingX -ringSpacing*3, mHeight-ringSpacing * 3));
        
        canvas.drawArc(oval2, 0, 360, false, mPaint);

        final int topGap = mWidth / 6;
        mPaint.setStrokeWidth(ringSpacing * 2);
        mPaint.setStyle(Paint.Style.STROKE);
        
        RectF oval3;
        oval3= new RectF(new Rect(mPaddingX + ringSpacing *5, 0+ringSpacing * 5, mWidth + mPaddingX -ringSpacing*5, mHeight-ringSpacing * 5));
        canvas.drawArc(oval3, 0, 360, false, mPaint);

        /**
         * 内圈.
         */
        final int leftGap = mWidth / 2;
        // The centre disc starts at an inset of 6s, exactly where the third band ends.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCenterRoundColor);
        
        RectF oval4;
        oval4= new RectF(new Rect(mPaddingX + ringSpacing *6, 0+ringSpacing * 6, mWidth + mPaddingX -ringSpacing*6, mHeight-ringSpacing * 6));
        
        canvas.drawArc(oval4, 0, 360, false, mPaint);

        //排名文字大小
        int rankTextSize = (int)getResources().getDimension(R.dimen.rank_progress_rank_text_size);
        // The dimensions are resolved to pixels and truncated to int.
        int progressViewTextSize = (int)getResources().getDimension(R.dimen.rank_progress_view_progress_text_size);
        int totalTextSize =(int)getResources().getDimension(R.dimen.rank_progress_total_text_size);//总人数
        
        // Resetting drops the ring stroke width and color before the text is set up.
        mPaint.reset();
        /**
         * 画文本 --百分比.
         */
        mPaint.setTextSize(progressViewTextSize);
        mPaint.setColor(getResources().getColor(R.color.progress_num_color));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The percentage is truncated toward zero, so 0.999 gives 99 and the default 0.5/1 gives
        // 50. With a max of 0 the float division yields Infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        final String percent = new StringBuilder().append((int) (mProgress * 100 / mMax)).toString();
        // The baseline sits below the centre by 2s plus a third of the text size. For example,
        // height 300, s=6 and size 60 give 150+12+20=182.
        canvas.drawText(percent, mWidth / 2 + mPaddingX, (mHeight/2 + (2 * ringSpacing))+progressViewTextSize/3, mPaint);

        /**
         * 画排名文字.
         */
        mPaint.setTextSize(rankTextSize);
        mPaint.setColor(getResources().getColor(R.color.progress_rank_text_color));
        // leftGap/10 is width/20, so a 300 square gives a baseline of 75+15=90.
        canvas.drawText(text, mWidth / 2 + mPaddingX,mHeight/4+ (leftGap / 10 ), mPaint);
        //左右居中，高度调整：从顶点部开始,1/4处
        
        /**
        * 画底部文字.
        */
       mPaint.setTextSize(totalTextSize);
       mPaint.setColor(getResources().getColor(R.color.progress_total_text_color));
       // The baseline is height/4 plus width/2: 75+150=225 on a 300 square.
       canvas.drawText(bottomText, mWidth / 2 + mPaddingX,mHeight/4+ leftGap, mPaint);
       
        /**
         * 画背景圈.
         */
        mPaint.setStrokeWidth(ringSpacing * 6);
        // A 6s stroke centred at inset 3s+2 covers the band from 2 to 6s+2, overlaying the ring
        // bands and 2 px of the centre disc. Its color has alpha 25, so the rings show through it.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mProgressRoundBgColor);
        RectF oval5 =  new RectF(new Rect(mPaddingX + 2+ringSpacing * 3, 2+ringSpacing * 3, mWidth  + mPaddingX - 2-ringSpacing * 3, mHeight - 2-ringSpacing * 3));
        canvas.drawArc(oval5, 0, 360, false, mPaint);
        // Reset again so only the settings below apply to the progress arc.
        mPaint.reset();
        /**
         * 画进度.
         */
        mPaint.setStrokeWidth(ringSpacing * 6);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mProgressRoundColor);
        RectF oval6 =  new RectF(new Rect(mPaddingX + 2+ringSpacing * 3, 2+ringSpacing * 3, mWidth  + mPaddingX - 2-ringSpacing * 3, mHeight - 2-ringSpacing * 3));
        // Angle 270 is twelve o'clock, and positive sweeps run clockwise. A progress of 0.25 with
        // max 1 sweeps 90° to three o'clock, and progress at or above max draws the full circle.
        canvas.drawArc(oval6, 270, 360 * mProgress / mMax, false, mPaint);
        
    }

    /**
     * Sets the max.
     * @param max
     *            The new max
     */
    public void setMax(final float max) {
        // No invalidate here, so the new max shows only at the next redraw.
        mMax = max;
    }

    /**
     * Sets the progress.
     * @param progress
     *            The new progress
     */
    public void setProgress(final float progress) {
        mProgress = progress;
        // invalidate schedules onDraw, which recomputes the percentage and the arc from the new
        // value.
        invalidate();
    }

    /**
     * Gets the max.
     * @return The max
     */
    public float getMax() {
        return mMax;
    }

    /**
     * Gets the progress.
     * @return The progress
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * 获取屏幕字体缩放密度.
     */
    public float getValue() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.scaledDensity;
    }

    /**
     * 获取文字.
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text.
     * @param text            The new text
     */
    public void setText(final String text) {
        // The new text is drawn at the next redraw, for example after setProgress.
        this.text = text;
    }

    /**
     * Gets the bottom text.
     * @return The bottom text
     */
    public String getBottomText() {
        return bottomText;
    }

    /**
     * Sets the bottom text.
     * @param bottomText            The new bottom text
     */
    public void setBottomText(final String bottomText) {
        this.bottomText = bottomText;
    }
}
