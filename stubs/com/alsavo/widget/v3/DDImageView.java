package com.alsavo.widget.v3;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.alsavo.commons.v3.attribute.DDColor;

/**
 * Stand-in for the app framework's image view: rounded shape, fixed size and a colour mask.
 */
public class DDImageView extends ImageView {
    private int radius;

    public DDImageView(Context context) {
        super(context);
    }

    public DDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Mode 1 clips the image to a rectangle rounded by the radius. */
    public void setShapeMode(int mode) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(mode == 1);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /** Tints the image with the colour; null takes the tint off. */
    public void setMaskBackGround(DDColor color) {
        if (color == null) {
            clearColorFilter();
        } else {
            setColorFilter(color.getColor(), PorterDuff.Mode.MULTIPLY);
        }
    }
}
