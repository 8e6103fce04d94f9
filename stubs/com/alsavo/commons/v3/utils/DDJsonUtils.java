package com.alsavo.commons.v3.utils;

import com.google.gson.JsonParseException;

/**
 * Stand-in for the app framework's JSON helper over Gson.
 */
public class DDJsonUtils {
    /**
     * The bean read from the JSON, or null for null or text that is not such a bean.
     */
    public static <T> T parseBean(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return com.alsavo.base.utils.DDJsonUtils.getGson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
