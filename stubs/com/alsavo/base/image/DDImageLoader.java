package com.alsavo.base.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the host's image loader, which is not rebuilt here: nothing is fetched, the target
 * shows the configured placeholder.
 */
public class DDImageLoader {

    public static void loadImage(Context ctx, String url, ImageView target, DDImageConfig config) {
        target.setImageResource(config.placeholderResId);
    }

    public static void loadImage(Context ctx, String url, ImageView target) {
    }
}
