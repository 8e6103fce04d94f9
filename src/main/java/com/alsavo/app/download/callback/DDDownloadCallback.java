/*
 * Maps each download lifecycle event to a state on the passed bean and then hands the bean to the
 * overridable updateEntity hook. A subclass gets the already-updated bean and does not have to
 * repeat the state mapping.
 */
package com.alsavo.app.download.callback;

import com.alsavo.app.download.bean.DDDownloadBean;

public class DDDownloadCallback implements DDIDownloadCallback {

    @Override
    public void onPre(DDDownloadBean bean, long currentLocation) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_WAITING);
        updateEntity(bean);
    }

    @Override
    public void onStart(DDDownloadBean bean, long currentLocation) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
        updateEntity(bean);
    }

    @Override
    public void onPause(DDDownloadBean bean, long currentLocation) {
        // A pause caused by a network change keeps its own state and skips updateEntity, so an
        // ordinary pause report cannot overwrite it.
        if (bean.getState() == DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED) {
            return;
        }
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
        updateEntity(bean);
    }

    @Override
    public void onComplete(DDDownloadBean bean) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
        updateEntity(bean);
    }

    @Override
    public void onFail(DDDownloadBean bean, String msg) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_FAIL);
        updateEntity(bean);
    }

    @Override
    public void onProgress(DDDownloadBean bean, long progress) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
        updateEntity(bean);
    }

    @Override
    public void onUpdateSpeed(DDDownloadBean bean, long updateSpeed) {
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
        bean.setSpeed(updateSpeed);
        updateEntity(bean);
    }

    /**
     * Empty hook, called after each state change except the skipped pause; override it to react to
     * the updated bean.
     */
    protected void updateEntity(DDDownloadBean bean) {
    }
}
