package com.bribetor.lecare.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

// TODO(main frame): the sliding menu itself.
public class SlidingMenu extends FrameLayout {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBackgroundImage(int resId) {
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
    }

    public void toggle() {
    }
}
