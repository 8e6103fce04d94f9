package com.alsavo.widget.v3;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.commons.v3.attribute.DDColor;
import com.alsavo.commons.v3.attribute.DDMargins;

/**
 * Stand-in for the app framework's text view with style-config setters.
 */
public class DDTextView extends TextView {

    public DDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSizeSp(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(DDColor color) {
        setTextColor(color.getColor());
    }

    /** "left", "center" or "right". */
    public void setTextAlign(String align) {
        int horizontal = "center".equals(align) ? Gravity.CENTER_HORIZONTAL
                : "right".equals(align) ? Gravity.RIGHT : Gravity.LEFT;
        setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setTextLine(int lines) {
        setMaxLines(lines);
    }

    public void setLineSpacing(int extra) {
        setLineSpacing(extra, 1f);
    }

    public void setBold(boolean bold) {
        setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setMargin(DDMargins margins) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margins.getLeft(), margins.getTop(),
                    margins.getRight(), margins.getBottom());
        }
    }

    public void setPadding(DDMargins padding) {
        setPadding(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
    }

    public void setEllipsizeEnd() {
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** The shadow's colour, blur radius and offset; the stand-in draws every direction alike. */
    public void setShadow(DDColor color, float radius, float dx, float dy, int direction) {
        setShadowLayer(radius, dx, dy, color.getColor());
    }
}
