/*
 * Holds the app's custom permission name as a string constant.
 */
package com.bribetor.lecare.hute;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.bribetor.lecare.hute.permission.JPUSH_MESSAGE";
    }
}
