/*
 * Reacts to connectivity broadcasts by starting or pausing every task through the
 * DDDownloadManager singleton. registeNetWorkStateReceiver registers a fresh instance on the given
 * context for the connectivity-change action, so each call adds one more receiver.
 */
package com.alsavo.app.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alsavo.app.download.DDDownloadManager;
import com.alsavo.app.download.R;
import com.alsavo.base.context.DDApplication;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.baseui.context.DDSettingSharePreference;
import com.alsavo.baseui.dialog.DDToast;

/**
 * 动态注册的网络状态广播接收器
 */
public class DDNetWorkStateReceiver extends BroadcastReceiver {
    public static final String FLAG_NETWORK_STATE_RECEIVER = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DDNetWorkStateReceiver", "onReceive:" + DDSystemUtils.getNetType());
        // With no network available, all tasks are paused with the plain pause.
        if (DDSystemUtils.isNetworkAvailable(DDApplication.getApp())) {
            String netType = DDSystemUtils.getNetType();
            // Wi-Fi or the user's non-Wi-Fi setting starts every task. Any other connection pauses
            // them with the network-change pause, which the list shows with the pause mask, and
            // shows a toast.
            if (netType.equalsIgnoreCase("WIFI") || DDSettingSharePreference.getSp().isDownloadWithoutWifi()) {
                //WiFi环境或允许非WiFi下载时，开始全部下载任务
                DDDownloadManager.getDownloadManager().startAllDownloadTask();
            } else {
                //非WiFi环境且不允许非WiFi下载时，暂停下载任务并提示
                DDDownloadManager.getDownloadManager().pauseAllDownloadByNetWorkChangedTask();
                DDToast.showToast(context.getString(R.string.alsavo_string_513));
            }

        } else {
            DDDownloadManager.getDownloadManager().pauseAllDownloadTask();
        }
    }

    /**
     * 注册网络状态广播接收器，只需调用一次
     */
    public static void registeNetWorkStateReceiver(Context context) {
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FLAG_NETWORK_STATE_RECEIVER);
        DDNetWorkStateReceiver receiver = new DDNetWorkStateReceiver();
        context.registerReceiver(receiver, intentFilter);
    }

}
