/*
 * Collects the media URLs found in every sub-list of a DDPageList and hands them to a listener
 * once all sub-lists have reported. offlineCache asks each sub-list to cache its data. Each
 * callback then either walks the returned parser's components through appendUrl or records a
 * failure. parserMap counts finished sub-lists, one entry per CacheDataBean, while the shared
 * urlList gathers deduplicated URLs in first-seen order. Neither field is cleared, so a second
 * call on the same instance starts from the earlier entries.
 */
package com.alsavo.app.download.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.parse.base.DDPageCmpsParser;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.interfaces.ILoadCacheDataListener;
import com.alsavo.commons.v2.bean.CacheDataBean;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v3.attribute.DDViewConfig;
import com.alsavo.commons.v3.context.DDViewContext;
import com.alsavo.view.page.list.DDPageList;
import com.alsavo.view.page.list.DDViewSubList;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线页面支持, 对页面的所有数据中的链接提取出来
 */
public class DDOffLineCachePageUtil {
    private static final String TAG = "DDOffLineCachePageUtil";

    /**
     * Shared by all callbacks; the listener receives this same list object.
     */
    private List<String> urlList = new ArrayList<>();

    /**
     * Keyed by each CacheDataBean's hashCode. Only its size decides completion, and failures store
     * null so that they still count.
     */
    private SparseArray<DDPageCmpsParser> parserMap = new SparseArray<>();

    public void offlineCache(Object item, final String pageCacheId, final IReturnUrlListener listener) {
        // Invalid arguments return without calling the listener.
        if (item == null || !(item instanceof DDPageList) || listener == null) {
            DDLog.e(TAG, "offlineCache(), 参数错误, 无法缓存页面");
            return;// 不支持
        }
        final DDPageList pageList = (DDPageList) item;
        // With no sub-lists the listener is never called; the same holds for an empty sub-list
        // list, since no callback is registered.
        if (pageList.getViewSubList() == null) {//页面中的子列表
            return;
        }
        for (int i = 0; i < pageList.getViewSubList().size(); i++) {
            final DDViewSubList viewSubList = (DDViewSubList) pageList.getViewSubList().get(i);
            // One bean per sub-list carries that sub-list's callback and its outcome state.
            final CacheDataBean bean = new CacheDataBean("loading");
            bean.listener = new ILoadCacheDataListener() {
                @Override
                public void onSuccess(Object obj) {
                    // A repeated success for the same bean returns early, so the same parser is
                    // not walked twice.
                    if (bean.state == "success") {
                        return;
                    }
                    bean.state = "success";
                    DDPageCmpsParser parser = (DDPageCmpsParser) obj;
                    parserMap.put(bean.hashCode(), parser);// 为了后续的计算
                    for (int i = 0; i < parser.getItemCount(); i++) {
                        appendUrl(viewSubList, parser.getDDViewContext(),
                                parser.getViewConfig(i), parser.getDDComponentBean(i));
                    }
                    // Example: with 3 sub-lists, the listener fires when the third distinct bean
                    // reports, whether by success or by failure.
                    if (parserMap.size() >= pageList.getViewSubList().size()) {
                        // 完成要存储的数组
                        listener.returnUrl(urlList);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (bean.state == "fail") {
                        return;
                    }
                    bean.state = "fail";
                    // A null entry still grows the map, so a failed sub-list cannot hold back
                    // completion.
                    parserMap.put(bean.hashCode(), null);// 为了后续的计算
                    if (parserMap.size() >= pageList.getViewSubList().size()) {
                        // 完成要存储的数组
                        listener.returnUrl(urlList);
                    }
                }
            };
            viewSubList.cache(pageCacheId, bean.listener);
        }
    }

    private void appendUrl(DDViewSubList viewSubList, DDViewContext viewContext,
                           DDViewConfig viewConfig, DDComponentBean mComponentBean) {
        // Recurses into nested cmpItems. Only leaf components add URLs, and they all use the
        // viewConfig that was passed in for the top-level item.
        if (mComponentBean.cmpItems != null && mComponentBean.cmpItems.size() > 0) {
            for (int i = 0; i < mComponentBean.cmpItems.size(); i++) {
                DDComponentBean subBean = mComponentBean.cmpItems
                        .get(i);
                appendUrl(viewSubList, viewContext, viewConfig,
                        subBean);
            }
        } else {
            DDModelDataHelper modelDataHelper = new DDModelDataHelper(
                    viewContext, viewConfig);
            modelDataHelper.setData(mComponentBean);
            // getCover may yield a DDImage or a string, so its toString form is what gets stored.
            Object indexPic = modelDataHelper.getCover();// 获取封面
            if (indexPic != null && !TextUtils.isEmpty(indexPic.toString())) {
                if (!urlList.contains(indexPic.toString())) {
                    urlList.add(indexPic.toString());
                }
            }
            DDImage indexImage = modelDataHelper.getIndexPic();// 获取封面
            if (indexImage != null && !TextUtils.isEmpty(indexImage.toString())) {
                if (!urlList.contains(indexImage.toString())) {
                    urlList.add(indexImage.toString());
                }
            }
            // Stream addresses are collected only for these three view types.
            if (TextUtils.equals(viewConfig.view, "detail_component_audio")
                    || TextUtils.equals(viewConfig.view, "detail_component_video")
                    || TextUtils.equals(viewConfig.view, "component_video_view")) {
                String m3u8 = modelDataHelper.getM3U8();
                if (!TextUtils.isEmpty(m3u8) && !urlList.contains(m3u8)) {
                    urlList.add(m3u8);
                }
            }
            List<DDImage> images = modelDataHelper.getImages();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    // Each picture is stored in its toString form, and ones already present are
                    // skipped.
                    String picUrl = images.get(i).toString();
                    if (!urlList.contains(picUrl)) {
                        urlList.add(picUrl);
                    }
                }
            }
        }
    }

    /**
     * Receives the accumulated URL list once as many sub-lists have reported, by success or
     * failure, as the page holds.
     */
    public interface IReturnUrlListener {
        void returnUrl(List<String> listUrls);
    }
}
