package com.alsavo.base.log;

import android.util.Log;

/**
 * Stand-in for the app framework's logger, over android.util.Log.
 */
public class DDLog {
    private static final String TAG = "DDLog";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
