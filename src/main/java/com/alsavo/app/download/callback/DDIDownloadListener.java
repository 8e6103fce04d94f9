/*
 * Lifecycle events without the bean, carrying only positions, sizes or an error message; only the
 * speed update passes the bean.
 */
package com.alsavo.app.download.callback;

import com.alsavo.app.download.bean.DDDownloadBean;

public interface DDIDownloadListener {
	/** 预开始下载 */
	void onPre(long currentLocation);

	/** 开始下载 */
	void onStart(long currentLocation);

	/** 暂停下载 */
	void onPause(long currentLocation);

	/** 下载完成 */
	void onComplete();

	/** 下载失败 */
	void onFail(String errorMsg);

	/** 下载进度 */
	void onProgress(long totalSize, long currentLocation);

	/** 下载速度 */
	void onUpdateSpeed(DDDownloadBean bean, long updateSpeed);
}
