/*
 * Download lifecycle events that each arrive with the affected bean, so an implementation can
 * update that bean; DDDownloadCallback writes one state per event.
 */
package com.alsavo.app.download.callback;

import com.alsavo.app.download.bean.DDDownloadBean;

public interface DDIDownloadCallback {
	/** 预开始下载 */
	void onPre(DDDownloadBean bean, long currentLocation);

	/** 开始下载 */
	void onStart(DDDownloadBean bean, long currentLocation);

	/** 暂停下载 */
	void onPause(DDDownloadBean bean, long currentLocation);

	/** 下载完成 */
	void onComplete(DDDownloadBean bean);

	/** 下载失败 */
	void onFail(DDDownloadBean bean, String errorMsg);

	/** 下载进度 */
	void onProgress(DDDownloadBean bean, long currentLocation);

	/** 下载速度 */
	void onUpdateSpeed(DDDownloadBean bean, long updateSpeed);
}
