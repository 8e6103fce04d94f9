/*
 * Handles the download actions reached through uris. Each public method reads "fileurl", "title"
 * and "indexpic" from a parameter map, then checks the download database. Depending on the case it
 * reports a local path, shows a toast, opens a list screen or hands the url to the download
 * manager. fetch and file share one flow: a network check, then an in-progress check, then a scan
 * of finished records whose file still exists on disk, each against a different set of records.
 * persistence caches the caller's list page offline: it keeps the page uri and option in instance
 * fields, derives an md5 cache key, and starts the download from a listener that reads those
 * fields only when it fires.
 */
package com.alsavo.app.download.uri;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsavo.app.download.DDDownloadDoingActivity;
import com.alsavo.app.download.DDDownloadListActivity;
import com.alsavo.app.download.DDDownloadManager;
import com.alsavo.app.download.R;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.app.download.utils.DDOffLineCachePageUtil;
import com.alsavo.base.exception.DDException;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDEventUpdateUtils;
import com.alsavo.baseui.utils.DDMediaJudger;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.dduri.DDContext;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.callback.DDUriCallback;
import com.alsavo.view.DDPage;
import com.alsavo.view.DDView;
import com.alsavo.view.page.list.DDPageList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DDDownloadUriContext implements DDUriContext {
    private static final String TAG = "DDDownloadUriContext";

    /**
     * Keys looked up in the parameter map; persistence reads only the title and indexpic keys.
     */
    private static final String KEY_URL = "fileurl";
    private static final String KEY_INDEXPIC = "indexpic";
    private static final String KEY_TITLE = "title";

    /**
     * Set by persistence and read again by its offline-cache listener, so they must hold the
     * current page's values until that listener runs; a later persistence call on this object
     * replaces them.
     */
    private String pageUri;
    private Object pageOption;

    private DDContentBean contentBean;

    /**
     * search if file has downloaded
     */
    public String get_downloaded_file(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        String path = "";
        // The missing-key error and early return happen only when a callback is given.
        if (!param.containsKey(KEY_URL) && callback != null) {
            callback.error(new DDException("KEY_URL empty"));
            return path;
        }
        String url = (String) param.get(KEY_URL);
        path = DDDownloadSQLite.getDownloadSqlite().getLocalPathByUrl(url);
        // An empty path from the database counts as not downloaded: the callback gets an error and
        // "" is returned.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.error(new DDException("path empty"));
            }
            return "";
        }
        if (callback != null) {
            callback.success(path);
        }
        return path;
    }

    /**
     * file download
     */
    public void fetch(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        // Without the url key nothing happens, and none of the paths here use the callback.
        if (param.containsKey(KEY_URL)) {
            if (!DDSystemUtils.isNetworkAvailable(dduriContext.mContext)) {
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_203));
                return;
            }
            String url = (String) param.get(KEY_URL);
            String title = (String) param.get(KEY_TITLE);
            String indexPic = (String) param.get(KEY_INDEXPIC);

            // A record still downloading for this url ends the request before any new download is
            // queued.
            List<DDDownloadBean> downloading_file = DDDownloadSQLite.getDownloadSqlite().getDownloadingListByUrl(url);
            if (downloading_file != null && downloading_file.size() > 0) {
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_209));
                return;
            }

            List<DDDownloadBean> downloaded_file = DDDownloadSQLite.getDownloadSqlite().getDownloadedListByUrl(url);
            boolean hasDownloaded = false;
            // A finished record only counts when its stored path is non-empty and the file still
            // exists, so a record whose file was deleted lets the download start again.
            if (downloaded_file != null && downloaded_file.size() > 0) {
                for (int i = 0; i < downloaded_file.size(); i++) {
                    if (!TextUtils.isEmpty(downloaded_file.get(i).getFileAbsolutePath()) && new File(downloaded_file.get(i).getFileAbsolutePath()).exists()) {
                        hasDownloaded = true;
                        DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_210, downloaded_file.get(i).getFileAbsolutePath()));
                        // Only the first existing file is reported, and an event is recorded when
                        // that file is audio.
                        if (DDMediaJudger.isAudioFile(downloaded_file.get(i).getFileAbsolutePath())) {
                            DDEventUpdateUtils.updateEvent("download_audio");
                        }
                        break;
                    }
                }
            }
            if (!hasDownloaded) {
                DDDownloadManager.getDownloadManager().doDownLoad(url, title, indexPic);
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_211));
            }
        }
    }

    /**
     * Follows the same steps as fetch but checks the "normal" downloading and downloaded lists. It
     * shows its own toasts for the in-progress and finished cases and returns on the first
     * existing file without showing its path.
     */
    public void file(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        if (param.containsKey(KEY_URL)) {
            if (!DDSystemUtils.isNetworkAvailable(dduriContext.mContext)) {
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_203));
                return;
            }
            String url = (String) param.get(KEY_URL);
            String title = (String) param.get(KEY_TITLE);
            String indexPic = (String) param.get(KEY_INDEXPIC);

            List<DDDownloadBean> downloading_file = DDDownloadSQLite.getDownloadSqlite().getDownloadingNormalListByUrl(url);
            if (downloading_file != null && downloading_file.size() > 0) {
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_212));
                return;
            }

            List<DDDownloadBean> downloaded_file = DDDownloadSQLite.getDownloadSqlite().getDownloadedNormalListByUrl(url);
            if (downloaded_file != null && downloaded_file.size() > 0) {
                for (int i = 0; i < downloaded_file.size(); i++) {
                    if (!TextUtils.isEmpty(downloaded_file.get(i).getFileAbsolutePath()) && new File(downloaded_file.get(i).getFileAbsolutePath()).exists()) {
                        DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_213));
                        return;
                    }
                }
            }
            DDDownloadManager.getDownloadManager().doDownLoad(url, title, indexPic);
            DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_211));
        }
    }

    /**
     * search the downloaded file by url
     */
    public String search(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        // Unlike get_downloaded_file, this never uses the callback and returns the database lookup
        // as it is, with no empty check.
        if (!param.containsKey(KEY_URL)) {
            return "";
        }
        String url = (String) param.get(KEY_URL);
        return DDDownloadSQLite.getDownloadSqlite().getLocalPathByUrl(url);
    }

    /**
     * Opens the finished-download list; the map, callback and option are not used.
     */
    public void download_finished_list(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        Intent intent = new Intent(dduriContext.mContext, DDDownloadListActivity.class);
        dduriContext.mContext.startActivity(intent);
    }

    /**
     * Opens the screen for downloads still in progress; the arguments other than the context are
     * not used.
     */
    public void downloading_list(DDContext dduriContext, Map<String, Object> param, DDUriCallback callback, Object option) {
        Intent intent = new Intent(dduriContext.mContext, DDDownloadDoingActivity.class);
        dduriContext.mContext.startActivity(intent);
    }

    public void persistence(final DDContext dduriContext, final Map<String, Object> map, DDUriCallback callback, Object option) {
        if (dduriContext == null) {
            return;
        }
        DDLog.i(TAG, "persistence(), time : " + System.currentTimeMillis());
        if (!DDSystemUtils.isNetworkAvailable(dduriContext.mContext)) {
            DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_214));
            return;
        }
        // Only a caller that is a DDView whose root page is a DDPageList can be cached; every
        // other case shows the same toast as a page without a uri.
        if (null != dduriContext.mCaller && dduriContext.mCaller instanceof DDView) {

            DDPage rootPage = ((DDView) dduriContext.mCaller).getRootPage();
            if (rootPage != null && rootPage instanceof DDPageList) {
                final DDPageList page = (DDPageList) rootPage;
                try {
                    // The fields are set afresh for each page, so nothing from an earlier call is
                    // kept when this page has no "__pageUri__", option or content bean.
                    pageUri = (String) page.getFragmentPageValue("__pageUri__");
                    pageOption = null;
                    contentBean = null;
                    if (TextUtils.isEmpty(pageUri)) {
                        DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_215));
                        return;
                    }
                    // The option is rebuilt as a JSONObject holding the content bean's string form
                    // and the "__isDataStatic__" value; an option that is not a HashMap leaves
                    // pageOption null.
                    if (page.getFragmentPageValue("__option__") != null) {
                        Object optionObject = page.getFragmentPageValue("__option__");
                        if (optionObject != null && optionObject instanceof HashMap<?, ?>) {
                            HashMap<Object, Object> optionMap = (HashMap<Object, Object>) optionObject;
                            if (optionMap.containsKey("__contentbean__")) {
                                contentBean = (DDContentBean) optionMap.get("__contentbean__");
                            }

                            // Without a "__contentbean__" entry the option holds no content bean.
                            JSONObject object = new JSONObject();
                            object.put("__contentbean__", contentBean == null ? null : contentBean.toString());
                            object.put("__isDataStatic__", optionMap.get("__isDataStatic__"));
                            pageOption = object;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cache key is the md5 of the page uri. When the uri has no content_id and
                // the page has a content bean, its id is appended first so different contents on
                // the same page get different keys.
                String md5PageUri = DDUtil.md5(pageUri);
                // For example, a pageUri of "list?page=1" with content id 7 is hashed as
                // "list?page=1&content_id=7", while a uri already containing "content_id" is
                // hashed unchanged.
                if (!pageUri.contains("content_id") && contentBean != null) {
                    md5PageUri = DDUtil.md5(pageUri + "&content_id=" + contentBean.getId());
                }

                // An existing offline-cache record under this key stops the page from being cached
                // a second time.
                List<DDDownloadBean> downloadedPageList = DDDownloadSQLite.getDownloadSqlite().getPageOffLineCacheListByUrl(md5PageUri);
                if (downloadedPageList.size() > 0) {
                    DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_216));
                    return;
                }
                // The page is handed the cache key before offlineCache starts collecting its urls.
                page.cache(md5PageUri);
                final String finalPageCacheKey = md5PageUri;
                // offlineCache passes the collected urls to returnUrl. Only then is the batch
                // queued under the cache key with the page uri and option, so the success toast
                // and the second log line come after collection.
                new DDOffLineCachePageUtil().offlineCache(rootPage, md5PageUri, new DDOffLineCachePageUtil.IReturnUrlListener() {
                    @Override
                    public void returnUrl(List<String> url) {
                        // The title and indexpic are read from the map when the listener fires,
                        // not when persistence was called.
                        String title = (String) map.get(KEY_TITLE);
                        String indexPic = (String) map.get(KEY_INDEXPIC);
                        DDDownloadManager.getDownloadManager().doDownLoad(url, title, indexPic,
                                finalPageCacheKey, pageUri, pageOption);
                        DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_211));
                        DDLog.i(TAG, "persistence(), time : " + System.currentTimeMillis());
                    }
                });
            } else {
                DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_215));
            }
        } else {
            DDToast.showToast(dduriContext.mContext.getString(R.string.alsavo_string_215));
        }
    }

    /**
     * Opening a uri directly is not handled here; it always returns null.
     */
    @Override
    public Object openUri(DDContext dduriContext, Uri uri, DDUriCallback callback, Object option) {
        return null;
    }
}
