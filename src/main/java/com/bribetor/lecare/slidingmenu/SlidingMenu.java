/*
 * Stacks two full-size frames, a menu frame under a content frame, and moves both by one value,
 * percentOpen, which runs from 0 (closed) to 1 (open). Touch and toggle both feed that value: a
 * drag sets it directly through setPercentOpen, while a release or a toggle animates it through
 * slideTo. drawChild reads it on every redraw to apply the two transformers and to darken the
 * menu. showing holds the side the menu is headed for, and dragging carries one gesture from
 * onInterceptTouchEvent into onTouchEvent.
 */
package com.bribetor.lecare.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu behind the content: opening slides the content right, leaving behindOffset of it in
 * sight, and scrolls the menu in at behindScrollScale of that speed. Each transformer works on the
 * canvas its view is drawn on, with how far the menu is open (0 closed, 1 open).
 */
public class SlidingMenu extends FrameLayout {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    /** touchModeAbove: drag open from the left edge; or no dragging at all. */
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * Any value other than TOUCHMODE_MARGIN, this one included, stops a drag from starting while
     * the menu is closed; once the menu is open, a drag on the content still works whatever the
     * mode.
     */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Added first in the constructor, so it is drawn under above.
     */
    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean slidingEnabled = true;
    private int touchMode = TOUCHMODE_MARGIN;
    /**
     * Pixels of content left in sight when the menu is open; it is set only by setBehindOffsetRes,
     * so until then it is 0 and the content slides the full width.
     */
    private int behindOffset;
    private float scrollScale = 0.33f;
    private boolean fadeEnabled = true;
    /**
     * Darkness of the menu when fully closed, as a fraction of opaque black: 0.33 gives alpha 84,
     * fading to 0 as the menu opens.
     */
    private float fadeDegree = 0.33f;
    private CanvasTransformer behindTransformer;
    private CanvasTransformer aboveTransformer;
    /**
     * Always kept between 0 and 1 by setPercentOpen.
     */
    private float percentOpen;
    /**
     * The side being slid to, set as soon as slideTo starts, so during an animation it already
     * names the end state.
     */
    private boolean showing;
    /**
     * Set only on a down event in onInterceptTouchEvent and cleared on release; while true,
     * intercept claims the rest of the gesture and onTouchEvent acts on it.
     */
    private boolean dragging;
    private float downX;
    /**
     * Kept so that a new slide can cancel the one still running.
     */
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces any earlier content view.
     */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    /**
     * The right margin narrows the menu frame to the part the content uncovers: with a width of
     * 1080 and an offset of 200, the menu is 880 wide and the content slides 880.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        // Changing the margin field alone does not lay the frame out again.
        behind.requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setBehindScrollScale(float scale) {
        scrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveTransformer = transformer;
    }

    /**
     * Does nothing while sliding is disabled.
     */
    public void toggle() {
        if (slidingEnabled) {
            slideTo(!showing);
        }
    }

    /**
     * Animates from the current percentOpen, not from 0 or 1, so a toggle in the middle of a slide
     * or after a drag carries on from where the content is; the run always takes 250 ms, however
     * short the distance.
     */
    private void slideTo(boolean open) {
        showing = open;
        // Without the cancel, two animators would write percentOpen in turn.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percentOpen, open ? 1f : 0f).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpen((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Both translations come from one width. With width 880 at 0.5, the content moves 440 right
     * and the menu sits at -880 * 0.33 * 0.5 = -145.2; the menu starts at -290.4 when closed and
     * reaches 0 when open.
     */
    private void setPercentOpen(float percent) {
        percentOpen = Math.max(0f, Math.min(1f, percent));
        float width = getWidth() - behindOffset;
        above.setTranslationX(width * percentOpen);
        behind.setTranslationX(-width * scrollScale * (1 - percentOpen));
        // The transformers and the fade depend on percentOpen, so a redraw is needed, not only the
        // moved frames.
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == behind ? behindTransformer : aboveTransformer;
        // Saved per child, so a transformer's changes never reach the other child.
        int saved = canvas.save();
        if (transformer != null) {
            transformer.transformCanvas(canvas, percentOpen);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == behind && fadeEnabled) {
            // Drawn after the menu and before the content, so the content covers it. For example,
            // fadeDegree 0.33 at percentOpen 0.5 gives alpha (int) 42.075 = 42.
            canvas.drawColor(Color.argb((int) (255 * fadeDegree * (1 - percentOpen)), 0, 0, 0));
        }
        canvas.restoreToCount(saved);
        return more;
    }

    /** Closed: a press near the left edge starts a drag. Open: any press on the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For moves and releases this returns the flag set at the down event, so a started drag
        // keeps the whole gesture.
        if (!slidingEnabled || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return dragging;
        }
        downX = ev.getX();
        // Open: a press at or right of the content's left edge starts a drag. Closed: the press
        // must lie within 24 dp of the left edge, which is 72 px at density 3.0.
        dragging = showing ? downX >= above.getTranslationX()
                : touchMode == TOUCHMODE_MARGIN && downX < 24 * getResources().getDisplayMetrics().density;
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        float width = getWidth() - behindOffset;
        float moved = ev.getX() - downX;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // The travel is taken from the side the drag started on. Closed with width 880, a move
            // of 440 gives 0.5; open, a move of -220 gives 0.75.
            setPercentOpen((showing ? 1f : 0f) + moved / width);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Under 10 px of travel counts as a tap. Otherwise percentOpen decides: 0.6 settles
            // open, 0.4 settles closed.
            dragging = false;
            // A tap on the open content closes; a drag settles on the nearer side.
            slideTo(Math.abs(moved) < 10 ? false : percentOpen > 0.5f);
            break;
        }
        // Claims every event of a drag so that the gesture stays here.
        return true;
    }
}
