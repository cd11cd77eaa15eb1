/*
 * Tells whether a path names an existing regular file (false for null), and opens a file as a
 * stream that the caller must close.
 */
package com.bribetor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileHelper {

    public static boolean existFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static InputStream loadFile(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
