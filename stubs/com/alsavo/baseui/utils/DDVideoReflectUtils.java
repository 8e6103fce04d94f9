package com.alsavo.baseui.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the host's video player module, which is not rebuilt: the request is only logged.
 */
public class DDVideoReflectUtils {

    public static void gotoFullScreenPlay(Activity activity, String filePath, String title) {
        Log.i("DDVideoReflectUtils", "gotoFullScreenPlay " + filePath + " " + title);
    }
}
