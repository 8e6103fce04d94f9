package com.alsavo.baseui.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.baseui.utils.DDScreenUtils;

/**
 * Stand-in for the app framework's action bar: a back view on the left that finishes the screen,
 * the title, and menu views on the right that report taps to {@link BaseActivity#onMenuClick}.
 */
public class DDActionBar extends LinearLayout {
    private final BaseActivity activity;
    private final TextView title;

    public DDActionBar(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#2d6cdf"));
        setMinimumHeight(DDScreenUtils.dpToPx(48));
        title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(DDScreenUtils.dpToPx(12), 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setActionView(View v) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        addView(v, 0);
    }

    public void addMenu(final int id, final View v) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onMenuClick(id, v);
            }
        });
        addView(v);
    }

    public int getTitlColor() {
        return title.getCurrentTextColor();
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
