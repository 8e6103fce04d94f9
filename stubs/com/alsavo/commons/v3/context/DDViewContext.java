package com.alsavo.commons.v3.context;

import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v3.attribute.DDViewConfig;

/**
 * Stand-in for the page engine's view context.
 */
public class DDViewContext {

    /**
     * The content's value for the field that the view config maps the key to, or for the key
     * itself when the config maps none.
     */
    public String getMappingValue(String key, DDViewConfig config, DDContentBean item) {
        String field = config != null && config.maps.containsKey(key) ? config.maps.get(key) : key;
        return item.getValue(field);
    }
}
