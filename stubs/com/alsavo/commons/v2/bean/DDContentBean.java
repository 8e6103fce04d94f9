package com.alsavo.commons.v2.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app framework's content item: string fields by name, read from and written as
 * a JSON object.
 */
public class DDContentBean {
    public Map<String, String> maps = new HashMap<>();

    public DDContentBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                maps.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getValue(String key) {
        return maps.get(key);
    }

    public String getId() {
        return maps.get("id");
    }

    @Override
    public String toString() {
        return new JSONObject(maps).toString();
    }
}
