package com.alsavo.dduri.callback;

import com.alsavo.base.exception.DDException;

/**
 * Stand-in for the host's URI result callback.
 */
public interface DDUriCallback {
    void success(Object result);

    void error(DDException e);
}
