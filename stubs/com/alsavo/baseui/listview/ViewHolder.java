package com.alsavo.baseui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the app framework's row holder: it inflates the row layout into {@link #holder}
 * and binds data to it.
 */
public abstract class ViewHolder {
    protected Context mContext;
    public View holder;

    public ViewHolder(Context ctx) {
        mContext = ctx;
    }

    protected void setContentView(int layoutResId) {
        holder = LayoutInflater.from(mContext).inflate(layoutResId, null, false);
    }

    protected void initViewStyle() {
    }

    public abstract void setData(int position, Object data);
}
