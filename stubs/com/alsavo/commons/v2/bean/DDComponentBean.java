package com.alsavo.commons.v2.bean;

import java.util.List;

/**
 * Stand-in for the page engine's component: its content, or nested components.
 */
public class DDComponentBean {
    public List<DDComponentBean> cmpItems;
    private final DDContentBean item;

    public DDComponentBean(DDContentBean item) {
        this.item = item;
    }

    public DDContentBean getItem() {
        return item;
    }
}
