package com.alsavo.base.utils;

import com.google.gson.Gson;

/**
 * Stand-in for the app framework's shared Gson instance.
 */
public class DDJsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
