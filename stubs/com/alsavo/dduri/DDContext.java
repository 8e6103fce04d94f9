package com.alsavo.dduri;

import android.content.Context;

/**
 * Stand-in for the host's URI call context: the Android context and the object that made the call.
 */
public class DDContext {
    public Context mContext;
    public Object mCaller;

    public DDContext(Context context, Object caller) {
        mContext = context;
        mCaller = caller;
    }
}
