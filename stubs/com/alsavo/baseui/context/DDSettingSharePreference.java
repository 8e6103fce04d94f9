package com.alsavo.baseui.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavo.base.context.DDApplication;

/**
 * Stand-in for the app framework's user settings, kept in SharedPreferences.
 */
public class DDSettingSharePreference {
    private static final String KEY_DOWNLOAD_WITHOUT_WIFI = "download_without_wifi";

    private final SharedPreferences sp;

    private DDSettingSharePreference(SharedPreferences sp) {
        this.sp = sp;
    }

    public static DDSettingSharePreference getSp() {
        return new DDSettingSharePreference(
                DDApplication.getApp().getSharedPreferences("dd_setting", Context.MODE_PRIVATE));
    }

    /** Whether the user allows downloading on networks other than Wi-Fi. */
    public boolean isDownloadWithoutWifi() {
        return sp.getBoolean(KEY_DOWNLOAD_WITHOUT_WIFI, false);
    }

    public void enableDownload(boolean enable) {
        sp.edit().putBoolean(KEY_DOWNLOAD_WITHOUT_WIFI, enable).apply();
    }
}
