/*
 * Puts the activity's content into a SlidingMenu, created on first use, and makes that SlidingMenu
 * the real content view. Both setContentView forms end in the View form, and the behind-content
 * methods place a view in the menu.
 */
package com.bribetor.lecare.slidingmenu;

import android.app.Activity;
import android.view.View;

/**
 * An activity whose content sits above a sliding menu: setContentView fills the content,
 * setBehindContentView the menu behind it.
 */
public class SlidingFragmentActivity extends Activity {

    private SlidingMenu slidingMenu;

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so its root's layout parameters are not applied.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // getSlidingMenu creates the menu if needed, so the slidingMenu field is set before
        // super.setContentView reads it.
        getSlidingMenu().setContent(view);
        super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResId) {
        setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    public void setBehindContentView(View view) {
        // Can be called before or after setContentView, since both go through getSlidingMenu.
        getSlidingMenu().setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        // Created once and reused by every later call.
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }
}
