package com.bribetor.lecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bribetor.utils.MsgTools;
import com.bribetor.utils.NetWorkTools;

/** Told of connectivity changes; tells the user when the network is gone. */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetWorkTools.isNetAvailable(context)) {
            MsgTools.toast(context, "网络连接已断开,请检查网络设置", Toast.LENGTH_SHORT);
        }
    }
}
