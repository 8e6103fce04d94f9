package com.alsavo.baseui.utils;

import com.alsavo.base.context.DDApplication;

import java.io.File;

/**
 * Stand-in for the app framework's offline page store: one file per cache key in the app's cache
 * folder.
 */
public class DDOffLineCacheUtils {

    public static File getCacheFile(String pageCacheKey) {
        return new File(new File(DDApplication.getApp().getCacheDir(), "offline"), pageCacheKey);
    }

    public static void deleteCache(String pageCacheKey) {
        if (pageCacheKey != null) {
            getCacheFile(pageCacheKey).delete();
        }
    }
}
