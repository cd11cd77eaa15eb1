/*
 * Base for the app's screens: onCreate hides the title bar and registers the activity with
 * CompleteQuit, so that quit can close every registered screen at once. It also writes and removes
 * settings in the private "WALK_SETTING" preferences file, which subclasses use to remember login
 * data, and reads the app's version name.
 */
package com.bribetor.lecare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.bribetor.utils.CompleteQuit;
import com.bribetor.utils.MsgTools;

import java.util.Iterator;
import java.util.Map;

public class BaseActivity extends Activity {

    protected Intent intent;
    /**
     * Set to this in onCreate so subclasses and their anonymous listeners can reach the activity;
     * subclasses reassign intent before each startActivity.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which subclasses call only after super.onCreate returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        CompleteQuit.getInstance().pushActivity(this);
    }

    /**
     * 退出App
     */
    protected void quit() {
        try {
            CompleteQuit.getInstance().exitAll(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only String, Boolean, Integer and Float values are written; null values and other types such
     * as Long are skipped. commit writes synchronously and its result is ignored.
     */
    public void savaInitParams(Map<String, Object> initParams) {
        if (initParams == null || initParams.isEmpty()) {
            return;
        }
        SharedPreferences settings = this.getSharedPreferences("WALK_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        for (String key : initParams.keySet()) {
            Object val = initParams.get(key);
            if (val instanceof String) {
                edit.putString(key, val.toString());
            } else if (val instanceof Boolean) {
                edit.putBoolean(key, (Boolean) val);
            } else if (val instanceof Integer) {
                edit.putInt(key, (Integer) val);
            } else if (val instanceof Float) {
                edit.putFloat(key, (Float) val);
            }
        }
        edit.commit();
    }

    public void removeInitParams(String key) {
        // A null or empty key is ignored.
        if (key == null || "".equals(key)) {
            return;
        }
        SharedPreferences settings = this.getSharedPreferences("WALK_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * 页面弹出Toast信息
     */
    public void showToast(String msg) {
        MsgTools.toast(activity, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 获取版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the name is null or empty or when the lookup throws; the exception is
        // only logged.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
