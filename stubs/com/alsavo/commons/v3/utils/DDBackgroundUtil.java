package com.alsavo.commons.v3.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.alsavo.commons.v3.attribute.DDColor;

/**
 * Stand-in for the app framework's background builder: normal and pressed colours with a stroke
 * and rounded corners.
 */
public class DDBackgroundUtil {

    public static Drawable getBackgroundDrawable(DDColor normal, DDColor pressed, DDColor stroke, int strokeWidth, int cornerRadius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, stroke, strokeWidth, cornerRadius));
        drawable.addState(new int[]{}, shape(normal, stroke, strokeWidth, cornerRadius));
        return drawable;
    }

    private static GradientDrawable shape(DDColor color, DDColor stroke, int strokeWidth, int cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color.getColor());
        shape.setStroke(strokeWidth, stroke.getColor());
        shape.setCornerRadius(cornerRadius);
        return shape;
    }
}
