package com.alsavo.base.image;

/**
 * Stand-in for the app framework's image options: the image shown while loading; the one for a
 * failure is taken and not kept, as the stand-in loader shows only the placeholder.
 */
public class DDImageConfig {
    public final int placeholderResId;

    public DDImageConfig(int placeholderResId, int errorResId) {
        this.placeholderResId = placeholderResId;
    }
}
