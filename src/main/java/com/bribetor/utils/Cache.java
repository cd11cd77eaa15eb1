/*
 * Process-wide static state: device and version descriptors, a string-keyed drawable cache, a user
 * object and selection counters. getInstance returns one eagerly created instance, yet every field
 * is static and reachable without it.
 */
package com.bribetor.utils;

import android.graphics.drawable.Drawable;

import com.bribetor.lecare.pojo.User;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Cache implements Serializable{

    static Cache cache = new Cache();
    public static String PLATFORM = "ANDROID";                //平台标识，ANDROID
    public static String HANDERSION;                        //手机版本，
    public static String VERNAME;                        //软件版本号
    public static String HANDMODEL;                        //机型号
    public static String IMSI;                                //IMSI设备号
    
    
    public static Boolean isSelectMiddle;
    /**
     * Soft references let the collector reclaim drawables under memory pressure, so a lookup may
     * yield a reference whose get() returns null; the HashMap is unsynchronized.
     */
    public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    public static User userinfo = User.getInstance();
    public static int panelSelNum = 0;
    public static int selectInem = 0;
    
    public static int DEFAULT_INNER_RADIUS=0 ;
    public static int DEFAULT_RADIUS_INC=0 ;
    public static int UNKNOWN_STATE=0;
    
    public static Cache getInstance(){
        return cache;
    }
    
}
