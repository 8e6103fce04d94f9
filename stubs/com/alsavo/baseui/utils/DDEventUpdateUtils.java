package com.alsavo.baseui.utils;

import android.util.Log;

/**
 * Stand-in for the host's event reporting, which is not rebuilt: the event is only logged.
 */
public class DDEventUpdateUtils {

    public static void updateEvent(String eventName) {
        Log.i("DDEventUpdateUtils", eventName);
    }
}
