package com.alsavo.view.page.list;

import com.alsavo.baseui.utils.DDOffLineCacheUtils;
import com.alsavo.view.DDPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page engine's list page: its page values and its sub-lists.
 */
public class DDPageList extends DDPage {
    private final Map<String, Object> pageValues;
    private final List<DDViewSubList> subLists;

    public DDPageList(Map<String, Object> pageValues, List<DDViewSubList> subLists) {
        this.pageValues = pageValues;
        this.subLists = subLists;
    }

    public Object getFragmentPageValue(String key) {
        return pageValues.get(key);
    }

    public List<DDViewSubList> getViewSubList() {
        return subLists;
    }

    /**
     * Keeps the page's offline copy, its page values, under the key.
     */
    public void cache(String pageCacheKey) {
        File file = DDOffLineCacheUtils.getCacheFile(pageCacheKey);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(pageValues).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
