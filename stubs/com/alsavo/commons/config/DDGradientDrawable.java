package com.alsavo.commons.config;

import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the app framework's rounded background.
 */
public class DDGradientDrawable extends GradientDrawable {

    public void setRadius(int radius) {
        setCornerRadius(radius);
    }
}
