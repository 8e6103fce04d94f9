package com.alsavo.view.page.list;

import com.alsavo.baseui.parse.base.DDPageCmpsParser;
import com.alsavo.commons.interfaces.ILoadCacheDataListener;

/**
 * Stand-in for the page engine's sub-list: it reports the components it was given, or a failure
 * when it has none.
 */
public class DDViewSubList {
    private final DDPageCmpsParser parser;

    public DDViewSubList(DDPageCmpsParser parser) {
        this.parser = parser;
    }

    public void cache(String pageCacheId, ILoadCacheDataListener listener) {
        if (parser != null) {
            listener.onSuccess(parser);
        } else {
            listener.onFail("no data");
        }
    }
}
