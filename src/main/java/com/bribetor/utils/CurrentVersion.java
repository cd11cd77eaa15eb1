package com.bribetor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CurrentVersion {

    /** The app's version name, "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
