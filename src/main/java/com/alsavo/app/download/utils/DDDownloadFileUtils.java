/*
 * Helpers for downloaded files: where a file is saved, a unique name for it, its MIME type from
 * the extension, how it is opened, and a label for a download state. openFile uses getMIMEType to
 * send pdf, text and epub files to the reader uri and mp4 to the full-screen player. Every other
 * type goes to a system ACTION_VIEW intent. Save paths sit under the external storage download
 * folder, with one subfolder per member id when DDDownloadSQLite has one.
 */
package com.alsavo.app.download.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.alsavo.app.download.R;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDFileUtils;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDVideoReflectUtils;
import com.alsavo.dduri.DDUriController;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

public class DDDownloadFileUtils {
    /**
     * Computed once when the class loads, since it is a static final field.
     */
    private static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/alsavo/download/";

    /**
     * Keys are lower-case extensions including the leading dot, matching what getMIMEType cuts
     * from a file name.
     */
    public final static HashMap<String, String> mime_map = new LinkedHashMap<String, String>() {{
        put(".apk", "application/vnd.android.package-archive");
        put(".avi", "video/x-msvideo");
        put(".doc", "application/msword");
        put(".cpp", "text/plain");
        put(".gif", "image/gif");
        put(".html", "text/html");
        put(".jpeg", "image/jpeg");
        put(".jpg", "image/jpeg");
        put(".js", "application/x-javascript");
        put(".log", "text/plain");
        put(".mp3", "audio/x-mpeg");
        put(".mp4", "video/mp4");
        put(".ogg", "audio/ogg");
        put(".pdf", "application/pdf");
        put(".png", "image/png");
        put(".pps", "application/vnd.ms-powerpoint");
        put(".ppt", "application/vnd.ms-powerpoint");
        put(".rar", "application/x-rar-compressed");
        put(".rmvb", "audio/x-pn-realaudio");
        put(".txt", "text/plain");
        put(".wav", "audio/x-wav");
        put(".wma", "audio/x-ms-wma");
        put(".wmv", "video/x-ms-wmv");
        put(".xml", "text/plain");
        put(".zip", "application/zip");
        put(".epub", "application/epub+zip");
    }};

    private static String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (TextUtils.isEmpty(end)) {
            return type;
        }

        if (mime_map.containsKey(end)) {
            type = mime_map.get(end);
        }
        return type;
    }

    public static void openFile(Context context, File file, String title) {
        String type = getMIMEType(file);
        if (!TextUtils.isEmpty(type)) {
            // Reader types go through the uri router, with the path encoded except for "/" and the
            // title fully encoded; the Class.forName probe only decides whether a toast is shown
            // first.
            if (type.equals("application/pdf") || type.equals("text/plain") || type.equals("application/epub+zip")) {

                try {
                    Class.forName("com.alsavo.ebook.uri.DDEBookOpenUriContext");
                } catch (ClassNotFoundException e) {
                    DDToast.showToast("请先开启电子书模块");
                }
                DDUriController.openUri(context, "alsavo://reader/open_ebook?file=" + Uri.encode(file.getAbsolutePath(), "/") + "&title=" + Uri.encode(title));
                return;
            } else if (type.equals("video/mp4")) {
                // For mp4 the context is cast to Activity, so this branch needs an Activity
                // context.
                DDVideoReflectUtils.gotoFullScreenPlay((Activity) context, file.getAbsolutePath(), title);
                return;
            }
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置intent的data和Type属性.
        intent.setDataAndType(DDFileUtils.getUriFromFile(file), type);
        // 跳转
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 只有能匹配的应用才跳转.
            context.startActivity(intent);
        } else {
            DDToast.showToast(context.getString(R.string.alsavo_string_221));
        }
    }

    /**
     * get file saved file dir's path : /alsavo/download/memberId/
     */
    public static String getSaveFilePath() {
        // For example, member id "42" gives DEFAULT_PATH + "42/", while an empty id uses
        // DEFAULT_PATH itself.
        String filePath;
        if (TextUtils.isEmpty(DDDownloadSQLite.getMemberId())) {
            filePath = DEFAULT_PATH;
        } else {
            filePath = DEFAULT_PATH + DDDownloadSQLite.getMemberId() + "/";
        }
        return filePath;
    }

    /**
     * get saved file name: filePath + timestamp (yyyyMMddHHmmssSSS) + 4 random chars
     */
    public static String getSaveFileName(String filePath) {
        // Returns null for an empty directory, so callers must check before using the name.
        if (TextUtils.isEmpty(filePath)) {
            DDLog.e("DDDownloadFileUtils", "getSaveFileName(), filePath empty");
            return null;
        }
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

        // No extension is added. The millisecond timestamp plus a four-character random suffix
        // keeps two names made in the same millisecond apart in most cases.
        return filePath + format.format(new Date()) + getRandomCharAndNum(4);
    }

    /**
     * Each position is, with even chance, a lower-case letter a to z or a digit 0 to 9; a length
     * of zero or less gives "".
     */
    public static String getRandomCharAndNum(int length) {
        StringBuilder builder = new StringBuilder();

        Random random = new Random();
        for (int i = 0; i < length; i++) {
            boolean isChar = random.nextBoolean();
            if (isChar) {
                builder.append((char) ('a' + random.nextInt(26)));
            } else {
                builder.append(random.nextInt(10));
            }
        }
        return builder.toString();
    }

    /**
     * Maps a DDDownloadBean state constant to its label string; any state not listed here gives
     * "".
     */
    public static String getStatusName(Context context, int status) {
        if (status == DDDownloadBean.DOWNLOAD_STATE_PAUSE) {
            return context.getResources().getString(R.string.status_pause);
        } else if (status == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
            return context.getResources().getString(R.string.status_prepare);
        } else if (status == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
            return context.getResources().getString(R.string.status_finish);
        } else if (status == DDDownloadBean.DOWNLOAD_STATE_FAIL) {
            return context.getResources().getString(R.string.status_fail);
        } else if (status == DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED) {
            return context.getResources().getString(R.string.status_pause_by_network_changed);
        }
        return "";
    }
}
