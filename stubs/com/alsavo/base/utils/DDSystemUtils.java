package com.alsavo.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.base.context.DDApplication;

/**
 * Stand-in for the app framework's system helpers: network state from ConnectivityManager.
 */
public class DDSystemUtils {

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name, such as WIFI or MOBILE; "" without one.
     */
    public static String getNetType() {
        NetworkInfo info = activeNetwork(DDApplication.getApp());
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
