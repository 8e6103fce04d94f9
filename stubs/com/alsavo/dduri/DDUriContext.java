package com.alsavo.dduri;

import android.net.Uri;

import com.alsavo.dduri.callback.DDUriCallback;

/**
 * Stand-in for the host's URI handler type: one is registered per host with {@link DDUriController}.
 */
public interface DDUriContext {
    Object openUri(DDContext ctx, Uri uri, DDUriCallback callback, Object option);
}
