package com.alsavo.commons.v3.attribute;

import java.util.ArrayDeque;

/**
 * Stand-in for the app framework's pooled margins (left, top, right, bottom).
 */
public class DDMargins {
    public static final DDMargins EMPTY = new DDMargins();
    private static final ArrayDeque<DDMargins> POOL = new ArrayDeque<>();

    private int left;
    private int top;
    private int right;
    private int bottom;

    private DDMargins() {
    }

    public static DDMargins obtain(int left, int top, int right, int bottom) {
        DDMargins margins;
        synchronized (POOL) {
            margins = POOL.poll();
        }
        if (margins == null) {
            margins = new DDMargins();
        }
        margins.left = left;
        margins.top = top;
        margins.right = right;
        margins.bottom = bottom;
        return margins;
    }

    /**
     * Returns the object to the pool; it must not be used afterwards. EMPTY is never pooled.
     */
    public void recycle() {
        if (this != EMPTY) {
            synchronized (POOL) {
                POOL.push(this);
            }
        }
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
