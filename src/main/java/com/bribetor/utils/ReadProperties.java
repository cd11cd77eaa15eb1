/*
 * Loads the raw properties resource as UTF-8 on the first lookup and answers every later lookup
 * from that loaded copy. The method is synchronized, so callers racing on the first lookup load
 * the file once.
 */
package com.bribetor.utils;

import com.bribetor.lecare.LecareApplication;
import com.bribetor.lecare.hute.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings, res/raw/realm_properties.properties, read once through the application.
 */
public class ReadProperties {

    /**
     * Null until a load succeeds; a failed load throws before the assignment, so the next call
     * tries again.
     */
    private static Properties properties;

    public static synchronized String getPropertyByStr(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            InputStream in = LecareApplication.getInstance().getResources().openRawResource(R.raw.realm_properties);
            try {
                loaded.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
            properties = loaded;
        }
        // An unknown key gives null.
        return properties.getProperty(key);
    }
}
