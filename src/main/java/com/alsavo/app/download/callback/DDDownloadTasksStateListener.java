package com.alsavo.app.download.callback;

/**
 * 批量操作的一些状态的监听
 */
public interface DDDownloadTasksStateListener {
    /**
     * 状态的改变
     *
     * @param state 状态
     */
    void onStateChange(int state);

}
