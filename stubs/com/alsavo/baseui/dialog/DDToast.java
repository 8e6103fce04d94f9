package com.alsavo.baseui.dialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alsavo.base.context.DDApplication;

/**
 * Stand-in for the app framework's toast: shown on the main thread, posted there from others.
 */
public class DDToast {

    public static void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DDApplication.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
