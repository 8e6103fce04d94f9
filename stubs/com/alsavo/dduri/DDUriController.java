package com.alsavo.dduri;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsavo.dduri.callback.DDUriCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's URI router: alsavo://HOST/METHOD?query calls METHOD(DDContext, map of the
 * query values, callback, extras) on the handler registered for HOST, or its openUri when it has no
 * such method. A URI of a host that nothing registered goes out as an ACTION_VIEW intent.
 */
public class DDUriController {
    private static final Map<String, DDUriContext> HANDLERS = new HashMap<>();

    public static void register(String host, DDUriContext handler) {
        HANDLERS.put(host, handler);
    }

    public static Object openUri(Context ctx, String uri) {
        return openUri(new DDContext(ctx, null), uri, null, null);
    }

    public static Object openUri(Context ctx, String uri, Object extras) {
        return openUri(new DDContext(ctx, null), uri, null, extras);
    }

    public static Object openUri(DDContext ctx, String uri, DDUriCallback callback, Object extras) {
        Uri parsed = Uri.parse(uri);
        DDUriContext handler = HANDLERS.get(parsed.getHost());
        if (handler == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, parsed);
            if (!(ctx.mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                ctx.mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return null;
            }
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        for (String name : parsed.getQueryParameterNames()) {
            params.put(name, parsed.getQueryParameter(name));
        }
        String path = parsed.getPath();
        String method = path == null ? "" : path.replace("/", "");
        try {
            Method action = handler.getClass().getMethod(method, DDContext.class, Map.class, DDUriCallback.class, Object.class);
            return action.invoke(handler, ctx, params, callback, extras);
        } catch (NoSuchMethodException e) {
            return handler.openUri(ctx, parsed, callback, extras);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
