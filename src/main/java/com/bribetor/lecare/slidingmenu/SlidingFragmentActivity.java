package com.bribetor.lecare.slidingmenu;

import android.app.Activity;
import android.view.View;

// TODO(main frame): an activity with a sliding menu behind its content.
public class SlidingFragmentActivity extends Activity {

    private SlidingMenu slidingMenu;

    public void setBehindContentView(int layoutResId) {
    }

    public void setBehindContentView(View view) {
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }
}
