package com.bribetor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that were opened, so that leaving the app closes all of them.
 */
public class CompleteQuit {

    private static final CompleteQuit instance = new CompleteQuit();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static CompleteQuit getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every screen kept; with clear, forgets them too. */
    public void exitAll(boolean clear) {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (clear) {
            activities.clear();
        }
    }
}
