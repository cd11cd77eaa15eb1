package com.bribetor.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view edge-on (hide) or back from edge-on (show) about its vertical middle line, like a
 * card being flipped.
 */
public class CustomAnimation extends Animation {

    private final boolean hide;
    private float centerX;

    public CustomAnimation(boolean hide) {
        this.hide = hide;
        setDuration(300);
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale = hide ? 1f - interpolatedTime : interpolatedTime;
        t.getMatrix().setScale(scale, 1f, centerX, 0f);
    }
}
