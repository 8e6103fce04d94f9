package com.alsavo.commons.interfaces;

/**
 * Stand-in for the page engine's callback for loading a sub-list's data to cache.
 */
public interface ILoadCacheDataListener {
    void onSuccess(Object obj);

    void onFail(String msg);
}
