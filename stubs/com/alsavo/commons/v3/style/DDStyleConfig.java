package com.alsavo.commons.v3.style;

import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.v3.attribute.DDMargins;

/**
 * Stand-in for the app framework's style base: sizes in the config are dp and come back as pixels.
 */
public class DDStyleConfig {

    protected int getRealSize(float size) {
        return DDScreenUtils.dpToPx(size);
    }

    protected DDMargins getRealMargins(DDMargins margins) {
        return DDMargins.obtain(getRealSize(margins.getLeft()), getRealSize(margins.getTop()),
                getRealSize(margins.getRight()), getRealSize(margins.getBottom()));
    }
}
