package com.alsavo.commons.v3.android;

/**
 * Stand-in for the app framework's colour helper.
 */
public class Color {

    public static int parseColor(String colorString) {
        return android.graphics.Color.parseColor(colorString);
    }
}
