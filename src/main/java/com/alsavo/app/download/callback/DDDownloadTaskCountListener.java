package com.alsavo.app.download.callback;

/**
 * 下载模块正在下载中的任务的数量的监听
 */
public interface DDDownloadTaskCountListener {
    /**
     * 下载任务的数量发生的变化
     *
     * @param count 数量
     */
    void onChange(int count);
}
