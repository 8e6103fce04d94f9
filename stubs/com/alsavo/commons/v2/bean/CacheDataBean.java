package com.alsavo.commons.v2.bean;

import com.alsavo.commons.interfaces.ILoadCacheDataListener;

/**
 * Stand-in for the page engine's record of one cache load: its state and its listener.
 */
public class CacheDataBean {
    public String state;
    public ILoadCacheDataListener listener;

    public CacheDataBean(String state) {
        this.state = state;
    }
}
