package com.alsavo.commons.v3.attribute;

import android.graphics.Color;

/**
 * Stand-in for the app framework's colour attribute, given as "#rrggbb" or "#aarrggbb".
 */
public class DDColor {
    private final int color;

    public DDColor(String colorString) {
        color = Color.parseColor(colorString);
    }

    public int getColor() {
        return color;
    }
}
