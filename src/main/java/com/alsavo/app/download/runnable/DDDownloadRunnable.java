/*
 * Runs one download through FileDownloader and reports each stage of it to a DDDownloadCallback.
 * The constructor stores the bean and callback and creates the bean's directory. run() builds and
 * starts the task, and its listener copies progress into the bean before forwarding each event to
 * the callback. The isPause flag is shared by setPause, the listener and the speed handler, and
 * setPause can reach the library task only after pending() has stored it. On completion the file
 * gets an extension before onComplete sees the bean, and isDownLoaded and isDownLoading look up
 * the bean's URL in DDDownloadSQLite.
 */
package com.alsavo.app.download.runnable;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.callback.DDDownloadCallback;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.app.download.utils.DDFileTypeInterpreter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

public class DDDownloadRunnable implements Runnable {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int CHECK_SPEED_PERIOD = 1;// 1秒后计算速度
    private static final int CHECK_SPEED_MESSAGE_FLAG = 10002;
    private DDDownloadCallback callback;
    private DDDownloadBean entity;
    private String id;
    private boolean isPause = false;// 是否暂停
    private BaseDownloadTask currentTask;

    /**
     * Bound to the Looper of the thread that builds the runnable. Each message sets the speed to
     * the growth of the bean's current location since the last message, divided by
     * CHECK_SPEED_PERIOD. For example, 3,000,000 then 5,000,000 bytes gives 2,000,000 bytes per
     * second. It then schedules the next message, so the loop goes on until a message arrives
     * while paused. oldSize starts at 0, so the first reading counts every byte already present.
     */
    private Handler speedHandler = new Handler() {
        private long oldSize;

        @Override
        public void handleMessage(Message msg) {
            if (callback != null && !isPause) {
                long currentLocation = entity.getCurrentLocation();
                long speed = (currentLocation - oldSize) / CHECK_SPEED_PERIOD;
                entity.setSpeed(speed);
                callback.onUpdateSpeed(entity, speed);
                oldSize = currentLocation;
                checkDownloadSpeed();
            }
        }
    };

    public DDDownloadRunnable(DDDownloadBean entity, DDDownloadCallback callback) {
        this.entity = entity;
        this.callback = callback;
        this.id = entity.getId();
        this.isPause = false;
        // A default callback takes the place of null, so the listener methods below call it
        // without null checks.
        if (this.callback == null) {
            this.callback = new DDDownloadCallback();
        }
        // 确保路径存在, 防止父目录不存在
        File file = new File(entity.getFilePath());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getId() {
        return id;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Until pending() has stored currentTask, only the flag changes; after that the library task
     * is paused by its id.
     */
    public void setPause(boolean pause) {
        isPause = pause;
        if (currentTask != null) {
            FileDownloader.getImpl().pause(currentTask.getId());
        }
    }

    @Override
    public void run() {
        // With false, setPath treats the path as a file rather than a directory. Progress is
        // reported at most 300 times, speed is refreshed no more often than every 400 ms, and the
        // URL doubles as the task tag.
        FileDownloader.getImpl().create(entity.getDownLoadUrl()).setPath(
                entity.getFileAbsolutePath(), false).setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400).setTag(entity.getDownLoadUrl()).setListener(
                        new FileDownloadListener() {

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes,
                                                   int totalBytes) {
                                // Stored here so that setPause can pause this task.
                                currentTask = task;
                                callback.onPre(entity, totalBytes);
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag,
                                                     boolean isContinue, int soFarBytes, int totalBytes) {
                                callback.onStart(entity, soFarBytes);
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes,
                                                    int totalBytes) {
                                // The bean is updated before the callbacks so they read the new
                                // speed and sizes; progress events that arrive while paused are
                                // dropped.
                                if (callback != null && !isPause) {
                                    entity.setSpeed(task.getSpeed());
                                    entity.setCurrentLocation(soFarBytes);
                                    entity.setTotalSize(totalBytes);
                                    callback.onUpdateSpeed(entity, task.getSpeed());
                                    callback.onProgress(entity, soFarBytes);
                                }
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // Renaming first lets onComplete see the final path.
                                addFileSuffix(entity);
                                callback.onComplete(entity);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes,
                                                  int totalBytes) {
                                callback.onPause(entity, soFarBytes);
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                callback.onFail(entity, e.getMessage());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }
                        }).start();
    }

    private void checkDownloadSpeed() {
        Message message = Message.obtain();
        message.what = CHECK_SPEED_MESSAGE_FLAG;
        // The delay is CHECK_SPEED_PERIOD seconds in milliseconds: 1 * 1000L = 1000 ms.
        speedHandler.sendMessageDelayed(message, CHECK_SPEED_PERIOD * 1000L);
    }

    /**
     * 文件名添加后缀名
     */
    private DDDownloadBean addFileSuffix(DDDownloadBean entity) {
        String absolutePath = entity.getFileAbsolutePath();
        String extension = DDFileTypeInterpreter.getFileType(absolutePath);
        if (TextUtils.isEmpty(absolutePath)) {
            return entity;
        }
        if (TextUtils.isEmpty(extension)) {
            // The URL is percent-encoded, all but its slashes, query and fragment marks, before
            // the extension is read from its path; if none is found, the file keeps its name
            // without a suffix.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(entity.getDownLoadUrl(), ":/?#"));
            if (TextUtils.isEmpty(extension)) {
                return entity;
            }
        }
        File file = new File(absolutePath);
        // For example, /data/dl/report with the extension pdf becomes /data/dl/report.pdf.
        String newFilePath = absolutePath + "." + extension;
        // The result of renameTo is not checked; the bean takes the new path either way.
        file.renameTo(new File(newFilePath));
        entity.setFileAbsolutePath(newFilePath);
        return entity;
    }

    /**
     * Only the first record is checked. It is returned when its file still exists, otherwise null,
     * as also for a null or empty list.
     */
    public DDDownloadBean isDownLoaded(DDDownloadBean entity) {
        List<DDDownloadBean> entityList = DDDownloadSQLite.getDownloadSqlite().getDownloadedListByUrl(entity.getDownLoadUrl());
        if (entityList != null && entityList.size() > 0 && new File(entityList.get(0).getFileAbsolutePath()).exists()) {
            return entityList.get(0);
        }
        return null;
    }

    public int isDownLoading(DDDownloadBean entity) {
        List<DDDownloadBean> entityList = DDDownloadSQLite.getDownloadSqlite().getDownloadingListByUrl(entity.getDownLoadUrl());
        int flag = 0;
        // Counts the records whose id equals the bean's, but only when more than one record has
        // this URL, so a single record gives 0. For example, three records, two of them with this
        // id, give 2.
        if (entityList != null && entityList.size() > 1) {
            for (int i = 0; i < entityList.size(); i++) {
                if (TextUtils.equals(entityList.get(i).getId(), entity.getId())) {
                    flag++;
                }
            }
        }
        return flag;
    }
}
