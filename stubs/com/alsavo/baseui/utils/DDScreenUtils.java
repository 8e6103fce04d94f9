package com.alsavo.baseui.utils;

import android.content.res.Resources;

/**
 * Stand-in for the app framework's screen helpers, from the display density.
 */
public class DDScreenUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int toDip(int value) {
        return dpToPx(value);
    }
}
