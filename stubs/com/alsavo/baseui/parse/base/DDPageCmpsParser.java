package com.alsavo.baseui.parse.base;

import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v3.attribute.DDViewConfig;
import com.alsavo.commons.v3.context.DDViewContext;

import java.util.List;

/**
 * Stand-in for the page engine's parsed components of one sub-list: each component with the view
 * config that shows it.
 */
public class DDPageCmpsParser {
    private final DDViewContext viewContext;
    private final List<DDViewConfig> viewConfigs;
    private final List<DDComponentBean> components;

    public DDPageCmpsParser(DDViewContext viewContext, List<DDViewConfig> viewConfigs, List<DDComponentBean> components) {
        this.viewContext = viewContext;
        this.viewConfigs = viewConfigs;
        this.components = components;
    }

    public int getItemCount() {
        return components.size();
    }

    public DDViewContext getDDViewContext() {
        return viewContext;
    }

    public DDViewConfig getViewConfig(int index) {
        return viewConfigs.get(index);
    }

    public DDComponentBean getDDComponentBean(int index) {
        return components.get(index);
    }
}
