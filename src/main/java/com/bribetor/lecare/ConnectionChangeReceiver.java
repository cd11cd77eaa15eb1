package com.bribetor.lecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// TODO(main frame): tell the user when the network is gone.
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
