/*
 * Shows a text as a toast; duration takes Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.bribetor.utils;

import android.content.Context;
import android.widget.Toast;

public class MsgTools {

    public static void toast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
