package com.bribetor.lecare;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the location client MainActivity starts, and readies the image loader
 * before any screen shows a picture.
 */
public class LecareApplication extends Application {

    private static LecareApplication instance;

    public LocationClient mLocationClient;

    public static LecareApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mLocationClient = new LocationClient(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
