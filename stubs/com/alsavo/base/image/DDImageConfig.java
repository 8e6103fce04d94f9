package com.alsavo.base.image;

/**
 * Stand-in for the app framework's image options: the images shown while loading and on failure.
 */
public class DDImageConfig {
    public final int placeholderResId;
    public final int errorResId;

    public DDImageConfig(int placeholderResId, int errorResId) {
        this.placeholderResId = placeholderResId;
        this.errorResId = errorResId;
    }
}
