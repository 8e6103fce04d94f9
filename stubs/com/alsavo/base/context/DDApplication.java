package com.alsavo.base.context;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the app framework's Application: it keeps the running application for static
 * look-ups.
 */
public class DDApplication extends Application {
    private static DDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context getApp() {
        return app;
    }
}
