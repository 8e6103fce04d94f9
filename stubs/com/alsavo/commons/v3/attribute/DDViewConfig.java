package com.alsavo.commons.v3.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the page engine's view config: the view's name and which content field each of its
 * keys reads.
 */
public class DDViewConfig {
    public String view;
    public Map<String, String> maps = new HashMap<>();
}
