/*
 * Gives an empty implementation of every listener method, so a subclass overrides only the events
 * it needs.
 */
package com.alsavo.app.download.callback;

import com.alsavo.app.download.bean.DDDownloadBean;

public class DDDownloadListener implements DDIDownloadListener {
    @Override
    public void onPre(long location) {

    }

    @Override
    public void onStart(long location) {

    }

    @Override
    public void onPause(long location) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onProgress(long totalSize, long currentLocation) {

    }

    @Override
    public void onUpdateSpeed(DDDownloadBean bean, long updateSpeed) {

    }
}
