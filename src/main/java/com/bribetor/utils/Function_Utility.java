package com.bribetor.utils;

import android.os.Environment;

import java.io.File;

public class Function_Utility {

    /** The folder for the user's pictures on the SD card, made when missing; ends with a separator. */
    public static String getImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "lecare/image");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
