// Stand-in for the Baidu location SDK, which no registry serves. Location is a device: this stand-in
// reports the city that the system property "location.city" gives, and nothing when none is set.
// Once started, each registered listener hears one fix on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
        if (started) {
            report(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            report(listener);
        }
    }

    private void report(final BDLocationListener listener) {
        final String city = System.getProperty("location.city");
        if (city == null || city.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(new BDLocation(city));
            }
        });
    }
}
