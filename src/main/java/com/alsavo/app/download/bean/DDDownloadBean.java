/*
 * Describes one download entry: its source URL, save path, progress and state code, plus an
 * optional link to a parent entry for downloads grouped under a page. The two static builders
 * create either a single normal entry or a page_detail parent whose children each carry their own
 * URL and point back to it both by object and by parentId. Path helpers derive where the file is
 * written from filePath and downLoadUrl. equals identifies entries by their string id.
 */
package com.alsavo.app.download.bean;

import android.text.TextUtils;

import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.base.db.annotation.Id;
import com.alsavo.base.db.annotation.Transient;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.commons.bean.DDBaseBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v3.utils.DDJsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DDDownloadBean extends DDBaseBean {

    /**
     * Type values: normal entries have a URL of their own, while page_detail entries only group
     * child entries built by buildDownloadMultiEntity.
     */
    public static final String DOWNLOAD_TYPE_NORMAL = "normal";                 // 普通下载项
    public static final String DOWNLOAD_TYPE_PAGE_DETAIL = "page_detail";       // 页面（子项）下载容器
    /**
     * State codes: non-negative values run pause, waiting, downloading, complete; the negative
     * values mark a pause after a network change and a failure. New entries start at pause (0).
     */
    public static final int DOWNLOAD_STATE_PAUSE = 0;                           // 暂停
    public static final int DOWNLOAD_STATE_WAITING = 1;                         // 等待
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;                     // 下载中
    public static final int DOWNLOAD_STATE_COMPLETE = 3;                        // 下载完成
    public static final int DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED = -2;       // 网络变化，暂停下载
    public static final int DOWNLOAD_STATE_FAIL = -1;                           // 下载失败

    @Id
    private int _id;
    /**
     * Six-character random string from getRandomCharAndNum; it is both the equality key and the
     * value that children store as parentId.
     */
    private String id;
    private String indexPic;                        //缩略图,图片实体
    private String title;
    private String username;
    private String filePath;                        //文件保存路径，path
    private String downLoadUrl;                     //下载地址
    private String downLoadType;
    private String parentId;                        // 父节点Id
    /**
     * Of the two builders, only buildDownloadMultiEntity sets it, on the parent, as
     * option.toString() or null.
     */
    private String option;
    private long speed;                             // 下载速度
    private long currentLocation;                   // 当前位置
    private long totalSize;                         // 总大小
    private int state = DOWNLOAD_STATE_PAUSE;                           // 下载状态
    private String pageUri;                         // 页面地址
    private String pageCacheKey;                    // 页面缓存文件名key
    /**
     * Cached result of getFileAbsolutePath, filled lazily from filePath.
     */
    private String fileAbsolutePath;                // 文件保存路径，path

    @Transient
    private DDDownloadBean parent;                  // 父结点
    @Transient
    private List<DDDownloadBean> chileBeans;

    /*************************************** Getter and Setter ****************************************/
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getIndexPic() {
        return indexPic;
    }

    public void setIndexPic(String indexPic) {
        this.indexPic = indexPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(long currentLocation) {
        this.currentLocation = currentLocation;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public String getDownLoadType() {
        return downLoadType;
    }

    public void setDownLoadType(String downLoadType) {
        this.downLoadType = downLoadType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPageUri() {
        return pageUri;
    }

    public void setPageUri(String pageUri) {
        this.pageUri = pageUri;
    }

    public List<DDDownloadBean> getChileBeans() {
        return chileBeans;
    }

    public void setChileBeans(List<DDDownloadBean> chileBeans) {
        this.chileBeans = chileBeans;
    }

    public String getPageCacheKey() {
        return pageCacheKey;
    }

    public void setPageCacheKey(String pageCacheKey) {
        this.pageCacheKey = pageCacheKey;
    }

    public DDDownloadBean getParent() {
        return parent;
    }

    public void setParent(DDDownloadBean parent) {
        this.parent = parent;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Copies only progress, state and total size from another entry; ids, paths, speed and links
     * stay as they are.
     */
    public void update(DDDownloadBean entity) {
        currentLocation = entity.getCurrentLocation();
        state = entity.getState();
        totalSize = entity.totalSize;
    }

    /*************************************** File Utils ****************************************/

    /**
     * 获取文件路径
     */
    public String getFileAbsolutePath() {
        // Computed from filePath on first use and cached; a null or empty value triggers the
        // lookup again, while a non-empty value set through the setter is returned unchanged.
        if (TextUtils.isEmpty(fileAbsolutePath)) {
            fileAbsolutePath = DDDownloadFileUtils.getSaveFileName(filePath);
        }
        return fileAbsolutePath;
    }

    /**
     * 获取需要保存的文件路径
     */
    public String getSaveFileName() {
        // Needs both filePath and downLoadUrl; DDUtil.md5(downLoadUrl) is appended with no
        // separator, so any separator has to be part of filePath. A page_detail parent has
        // neither, so it gets null.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(downLoadUrl)) {
            return filePath + DDUtil.md5(downLoadUrl);
        }
        return null;
    }

    /**
     * 构建单个下载项
     */
    public static DDDownloadBean buildDownloadEntity(String downloadUrl, String title, String indexPic) {
        DDDownloadBean item = new DDDownloadBean();
        item.setTitle(title);
        // indexPic may be JSON for a DDImage; if it parses, the image's toString is stored,
        // otherwise the raw string is kept as given.
        DDImage img = DDJsonUtils.parseBean(indexPic, DDImage.class);
        if (img != null) {
            item.setIndexPic(img.toString());
        } else {
            item.setIndexPic(indexPic);
        }
        item.setDownLoadUrl(downloadUrl);
        item.setId(DDDownloadFileUtils.getRandomCharAndNum(6));
        // New entries are paused, typed normal, saved under the default save path and tagged with
        // the current member id.
        item.setState(DOWNLOAD_STATE_PAUSE);
        item.setFilePath(DDDownloadFileUtils.getSaveFilePath());
        item.setDownLoadType(DOWNLOAD_TYPE_NORMAL);
        item.setUsername(DDDownloadSQLite.getMemberId());
        return item;
    }

    /**
     * 构建多项目（带有父结点）
     */
    public static DDDownloadBean buildDownloadMultiEntity(List<String> downloadUrls, String title, String indexPic,
            String pageCacheKey, String pageUri, Object option) {
        // A null or empty URL list yields null instead of an empty parent.
        if (downloadUrls == null || downloadUrls.size() <= 0) {
            return null;
        }
        DDDownloadBean parent = new DDDownloadBean();
        parent.setPageCacheKey(pageCacheKey);
        parent.setPageUri(pageUri);
        // A page without an option stores none.
        parent.setOption(option == null ? null : option.toString());
        parent.setTitle(title);
        DDImage img = DDJsonUtils.parseBean(indexPic, DDImage.class);
        if (img != null) {
            parent.setIndexPic(img.toString());
        } else {
            // Unlike buildDownloadEntity, an indexPic that does not parse as DDImage is replaced
            // by an empty string.
            parent.setIndexPic("");
        }
        parent.setId(DDDownloadFileUtils.getRandomCharAndNum(6));
        parent.setDownLoadType(DOWNLOAD_TYPE_PAGE_DETAIL);
        parent.setState(DOWNLOAD_STATE_PAUSE);
        // The parent gets no URL or filePath, so getSaveFileName returns null for it; the list is
        // filled below.
        parent.setChileBeans(new ArrayList<DDDownloadBean>());
        parent.setUsername(DDDownloadSQLite.getMemberId());
        // One child per URL in list order, so three URLs give three children. Each shares the page
        // key, uri and title, gets its own random id, and links back by both object and parentId.
        for (int i = 0; i < downloadUrls.size(); i++) {
            DDDownloadBean item = new DDDownloadBean();
            item.setPageCacheKey(pageCacheKey);
            item.setPageUri(pageUri);
            item.setTitle(title);
            item.setId(DDDownloadFileUtils.getRandomCharAndNum(6));
            item.setParentId(parent.getId());
            item.setParent(parent);
            item.setDownLoadUrl(downloadUrls.get(i));
            item.setFilePath(DDDownloadFileUtils.getSaveFilePath());
            item.setDownLoadType(DOWNLOAD_TYPE_NORMAL);
            item.setState(DOWNLOAD_STATE_PAUSE);
            item.setUsername(DDDownloadSQLite.getMemberId());
            parent.getChileBeans().add(item);
        }
        return parent;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DDDownloadBean)) {
            return super.equals(obj);
        } else {
            return TextUtils.equals(this.id, ((DDDownloadBean) obj).id);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadState {
    }
}
