/*
 * Reads the cover, picture list, stream address and link out of one component's content bean,
 * resolving most keys through the view context's mapping for the given view config. setData must
 * first receive a DDComponentBean. Until then every getter sees a null content bean and returns an
 * empty string or null.
 */
package com.alsavo.app.download.utils;

import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v3.attribute.DDViewConfig;
import com.alsavo.commons.v3.context.DDViewContext;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 取值帮助类
 */
public class DDModelDataHelper {
    private DDViewContext mViewContext;
    private DDViewConfig mViewConfig;
    private DDComponentBean mComponentBean;
    private DDContentBean mContentBean;

    public DDModelDataHelper(DDViewContext viewContext, DDViewConfig config) {
        mViewContext = viewContext;
        mViewConfig = config;
    }

    public void setData(Object itemData) {
        if (itemData == null) {
            return;
        }
        // Other types are ignored, leaving any earlier component and content in place.
        if (itemData instanceof DDComponentBean) {
            mComponentBean = (DDComponentBean) itemData;
            mContentBean = mComponentBean.getItem();
        }
    }

    public Object getCover() {
        // Returns a DDImage when the mapped value parses as one, and otherwise the raw string, so
        // callers can get either type. Parse errors are swallowed and also fall back to the
        // string.
        String indexPic = getContentValue(mContentBean, "indexpic");
        try {
            if (!TextUtils.isEmpty(indexPic)) {
                DDImage image = DDJsonUtils.getGson().fromJson(indexPic,
                        DDImage.class);
                if (image != null) {
                    return image;
                }
            }
        } catch (Exception e) {
        }
        return indexPic;
    }

    public String getUrl() {
        String url = "";
        if (mContentBean != null && mContentBean.maps != null
                && mContentBean.maps.containsKey("url")) {
            // Reads the url entry straight from maps, bypassing the view mapping; an empty string
            // when absent.
            url = mContentBean.maps.get("url");
        }
        return url;
    }

    public List<DDImage> getImages() {
        List<DDImage> images = null;
        try {
            String json = getContentValue(mContentBean, "pics");
            if (!TextUtils.isEmpty(json)) {
                // Returns null when pics is empty or its JSON cannot be parsed as a list of
                // images.
                images = DDJsonUtils.getGson().fromJson(json,
                        new TypeToken<List<DDImage>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images;
    }

    public String getM3U8() {
        String m3u8 = getContentValue(mContentBean, "m3u8");
        if (!TextUtils.isEmpty(m3u8)) {
            return m3u8;
        } else {
            // Falls back to the unmapped m3u8 value when the mapping yields nothing.
            return mContentBean != null ? mContentBean.getValue("m3u8") : "";
        }
    }

    public DDImage getIndexPic() {
        try {
            // Reads indexpic directly from the bean without the view mapping, unlike getCover. It
            // returns null when the value is empty or cannot be parsed.
            String indexPicJson = mContentBean != null
                    ? mContentBean.getValue("indexpic")
                    : "";
            if (!TextUtils.isEmpty(indexPicJson)) {
                return DDJsonUtils.getGson().fromJson(indexPicJson, DDImage.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContentValue(DDContentBean item, String key) {
        if (item != null) {
            // Needs a non-null view context whenever an item is given.
            return mViewContext.getMappingValue(key, mViewConfig, item);
        } else {
            return "";
        }
    }
}
