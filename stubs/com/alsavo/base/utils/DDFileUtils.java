package com.alsavo.base.utils;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the app framework's file helpers.
 */
public class DDFileUtils {

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }
}
