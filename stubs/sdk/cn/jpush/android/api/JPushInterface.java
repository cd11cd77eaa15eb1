// Stand-in for the JPush Android client, which no registry serves: push does nothing here; it only
// answers its callers, so the app's own code runs.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** No push service here: the alias is taken as set, and the callback hears success (0). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
