/*
 * Shows one cached-page download as a group row whose child beans each get a
 * DDDownLoadPageCacheChildItemView stacked in child_layout. The constructor inflates and binds the
 * layout, then styles the background, the cover picture with a hidden pause icon centered over it,
 * the divider and the title. setData loads the cover, adds the URL's extension to the title,
 * rebuilds the children only when their count changes, and binds each child. It also derives one
 * group state from the children, which decides the cover's pause mask. The hide flag is stored and
 * passed to current and later children, and the choose methods drive the edit-mode selection mark.
 */
package com.alsavo.app.download.item;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.app.download.R;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.style.DDStyleConfigDownloadItem;
import com.alsavo.base.image.DDImageConfig;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.config.DDGradientDrawable;
import com.alsavo.commons.v3.attribute.DDMargins;
import com.alsavo.widget.v3.DDImageView;
import com.alsavo.widget.v3.DDTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存子类的父类的viewholder
 */
public class DDDownloadIPageCacheItemView extends ViewHolder implements ItemChooseInterface {

    @InjectByName
    private View divider;
    @InjectByName
    private DDTextView tv_item_title;
    @InjectByName
    private LinearLayout view_root;
    @InjectByName
    private ImageView img_item_choose;
    @InjectByName
    private DDImageView img_item_index;

    @InjectByName
    private FrameLayout layout_indexpic;
    /** 暂停状态指示 */
    private DDImageView img_item_pause;

    @InjectByName
    private LinearLayout child_layout;
    /** 各子item */
    private List<DDDownLoadPageCacheChildItemView> childView;

    private DDDownloadBean bean;
    private DDStyleConfigDownloadItem mStyleConfig;
    /**
     * Kept so that children created later by setChildren start with the same hidden state.
     */
    private boolean isHideLoadingUI;

    public DDDownloadIPageCacheItemView(Context mContext, DDStyleConfigDownloadItem mStyleConfig) {
        super(mContext);
        this.mStyleConfig = mStyleConfig;
        this.mContext = mContext;
        // Inflation and binding must come before initViewStyle, whose steps write to the injected
        // views.
        getViewHolder();
        initViewStyle();
    }

    protected View getViewHolder() {
        if (holder == null) {
            setContentView(R.layout.download_component_item2);
            Injection.init2(this, holder);
        }
        return holder;
    }

    @Override
    protected void initViewStyle() {
        super.initViewStyle();
        // Without a style config nothing is styled, and setData also stops after storing the bean.
        if (mStyleConfig != null) {
            initListItem(mStyleConfig);
            // Creates the pause icon that setShowPauseMask toggles, but only when the cover is
            // visible; setData calls setShowPauseMask under the same condition.
            initIndexPic(mStyleConfig);
            initDivider(mStyleConfig);
            initTitle(mStyleConfig);
        }
    }

    public void setChildren(List<DDDownloadBean> beans) {
        // Each call drops every existing child view and makes one fresh child per bean, each
        // starting with the current hide flag; binding the beans is left to setData.
        childView = new ArrayList<>();
        child_layout.removeAllViews();
        for (int i = 0; i < beans.size(); i++) {
            DDDownLoadPageCacheChildItemView view = new DDDownLoadPageCacheChildItemView(mContext, mStyleConfig);
            view.hideLoadingUI(isHideLoadingUI);
            childView.add(view);
            // The child's inflated holder root is what joins the layout, in bean order.
            child_layout.addView(view.holder);
        }
    }

    public DDDownLoadPageCacheChildItemView getChildItem(int id) {
        // Returns null before any children exist or for an index past the end.
        if (childView == null || id >= childView.size()) {
            return null;
        }
        return childView.get(id);
    }

    /**
     * @param data item数据 目前的数据类型为 DDDownloadBean
     */
    @Override
    public void setData(int position, Object data) {
        if (data instanceof DDDownloadBean) {
            DDDownloadBean bean = (DDDownloadBean) data;
            if (bean == null) {
                return;
            }
            this.bean = bean;
            // The bean is kept, but nothing is shown without a style config.
            if (mStyleConfig == null) {
                return;
            }
            // 初始化数据-------------
            // 1 == 初始化 indexPic
            if (mStyleConfig.isIndexPicVisiable && img_item_index != null) {
                // Load failures are only logged, so the title and children still bind.
                try {
                    if (mStyleConfig.isIndexPicDefaultVisiable) {
                        // 设置默认图片
                        DDImageLoader.loadImage(mContext, bean.getIndexPic(), img_item_index, new DDImageConfig(R.drawable.download_indexpic_default, R.drawable.download_indexpic_default));
                    } else {
                        // 没有设置默认图片
                        DDImageLoader.loadImage(mContext, bean.getIndexPic(), img_item_index);
                    }
                } catch (Exception e) {
                    DDLog.i("DDDownloadIPageCacheItemView", "setData(), e :" + e.getMessage());
                }
            }

            // 3 == 初始化title
            if (mStyleConfig.isTitleVisible) {
                // The URL's extension is appended: title "report" with a URL ending "file.pdf"
                // becomes "report.pdf". With no extension the title stays as it is.
                String suffix = MimeTypeMap.getFileExtensionFromUrl(bean.getDownLoadUrl());
                String title = TextUtils.isEmpty(suffix) ? bean.getTitle() : bean.getTitle() + "." + suffix;
                tv_item_title.setText(title);
            } else {
                // Cleared so that no earlier title remains when titles are turned off.
                tv_item_title.setText("");
            }
            // Group state starts as paused and takes the state of any child that is downloading or
            // waiting, with the last such child winning: children that are paused, downloading,
            // waiting give waiting.
            int state = DDDownloadBean.DOWNLOAD_STATE_PAUSE;
            if (bean.getChileBeans() != null) {
                // Children are rebuilt only when their count differs from the views already in the
                // layout. Rebinding the same group therefore reuses its child views and keeps
                // their indexes lined up with the beans.
                if (bean.getChileBeans().size() > 0 && child_layout != null && child_layout.getChildCount() != bean.getChileBeans().size()) {
                    setChildren(bean.getChileBeans());
                }
                for (int i = 0; i < bean.getChileBeans().size(); i++) {
                    if (bean.getChileBeans().get(i).getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING || bean.getChileBeans().get(i).getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING){
                        state = bean.getChileBeans().get(i).getState();
                    }
                    // Each child view gets the bean at the same index; the child ignores the
                    // position argument.
                    childView.get(i).setData(0, bean.getChileBeans().get(i));
                }
            }

            // Because the group state can only be paused, downloading or waiting, the mask shows
            // whenever no child is active, including when all are complete or there are none.
            if (!isHideLoadingUI && mStyleConfig.isIndexPicVisiable && img_item_index != null) {
                // 设置各状态图片设置;
                boolean isPause = state == DDDownloadBean.DOWNLOAD_STATE_PAUSE || state == DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED || state == DDDownloadBean.DOWNLOAD_STATE_FAIL;
                setShowPauseMask(isPause);
            }
        }
    }

    /** 初始化listitem */
    private void initListItem(DDStyleConfigDownloadItem mStyleConfig) {
        // Background and padding come from the style; only side margins are set, with top and
        // bottom forced to 0.
        view_root.setBackground(mStyleConfig.getBackground());
        DDMargins itemPadding = mStyleConfig.getItemPadding();
        view_root.setPadding(itemPadding.getLeft(), itemPadding.getTop(), itemPadding.getRight(), itemPadding.getBottom());
        // The cast requires the root to have LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_root.getLayoutParams();
        layoutParams.setMargins(mStyleConfig.getItemMargin().getLeft(), 0, mStyleConfig.getItemMargin().getRight(), 0);
        view_root.setLayoutParams(layoutParams);
    }

    /** 设置indexPic */
    private void initIndexPic(DDStyleConfigDownloadItem mStyleConfig) {
        img_item_index.setVisibility(mStyleConfig.isIndexPicVisiable ? View.VISIBLE : View.GONE);
        if (mStyleConfig.isIndexPicVisiable) {
            int width = mStyleConfig.getIndexPicWidth();
            int height = mStyleConfig.getIndexPicHeight();

            // The size goes on the frame holding the cover, which later also holds the pause icon.
            ViewGroup.LayoutParams layoutparams = layout_indexpic.getLayoutParams();
            layoutparams.width = width;
            layoutparams.height = height;

            // A positive radius rounds both the frame background and the image, and sets the image
            // to shape mode 1.
            if (mStyleConfig.getIndexPicRadius() > 0) {
                img_item_index.setShapeMode(1);
                DDGradientDrawable drawable = new DDGradientDrawable();
                drawable.setRadius(mStyleConfig.getIndexPicRadius());
                layout_indexpic.setBackgroundDrawable(drawable);
                img_item_index.setRadius(mStyleConfig.getIndexPicRadius());
            }

            img_item_index.setSize(width, height);
            img_item_index.setMaskBackGround(mStyleConfig.isIndexPicMask ? mStyleConfig.indexPicMaskColor : null);

            // 暂停的位置和大小设置;
            int pauseSize = Math.min(width, height) / 2;
            img_item_pause = new DDImageView(mContext);
            img_item_pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_suspend2));

            // The icon is added before its layout params are read, because adding gives it default
            // FrameLayout params to adjust.
            layout_indexpic.addView(img_item_pause);
            FrameLayout.LayoutParams indexPause_layoutParams = (FrameLayout.LayoutParams) img_item_pause.getLayoutParams();
            indexPause_layoutParams.gravity = Gravity.CENTER;
            indexPause_layoutParams.width = pauseSize;
            indexPause_layoutParams.height = pauseSize;
            img_item_pause.setLayoutParams(indexPause_layoutParams);
            // Hidden until setShowPauseMask shows it.
            img_item_pause.setVisibility(View.GONE);

            // 设置默认图片
            if (mStyleConfig.isIndexPicDefaultVisiable) {
                // Placeholder until setData loads the real picture.
                img_item_index.setImageResource(R.drawable.download_indexpic_default);
            }
        }
    }

    /**
     * 初始化分隔线
     */
    private void initDivider(@NonNull DDStyleConfigDownloadItem mStyleConfig) {
        divider.setBackgroundColor(mStyleConfig.dividerColor.getColor());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        DDMargins margin = mStyleConfig.getDividerMargin();
        layoutParams.setMargins(margin.getLeft(), 0, margin.getRight(), 0);
        // The margin object is recycled only after its left and right values are copied into the
        // params.
        margin.recycle();
        layoutParams.height = mStyleConfig.getDividerHeight();
        divider.setLayoutParams(layoutParams);
    }

    /** 初始化title */
    private void initTitle(@NonNull DDStyleConfigDownloadItem mStyleConfig) {
        // A hidden title is collapsed and gets no styling.
        tv_item_title.setVisibility(mStyleConfig.isTitleVisible ? View.VISIBLE : View.GONE);
        if (mStyleConfig.isTitleVisible) {
            tv_item_title.setTextSizeSp(mStyleConfig.titleTextSize);
            tv_item_title.setTextColor(mStyleConfig.titleTextColor);
            tv_item_title.setTextAlign(mStyleConfig.titleTextAlignment);
            tv_item_title.setTextLine(mStyleConfig.titleLineNum);
            tv_item_title.setLineSpacing(mStyleConfig.getTitleLineSpace());
            tv_item_title.setBold(mStyleConfig.isTitleBold);
            tv_item_title.setMargin(mStyleConfig.getTitleMargin());
            tv_item_title.setPadding(mStyleConfig.getTitlePadding());
            tv_item_title.setEllipsizeEnd();
            if (mStyleConfig.titleShadowEffect) {
                tv_item_title.setShadow(mStyleConfig.titleShadowColor, mStyleConfig.getTitleShadowRadius(), 0, 0, mStyleConfig.titleShadowDirection);
            }
        }
    }

    /**
     * 是否隐藏各子item的加载状态和进度
     */
    public void hideLoadingUI(boolean isHide) {
        this.isHideLoadingUI = isHide;
        // Only existing children are updated here; children created later read the stored flag. A
        // hidden child stops updating its status and progress in setData.
        if (childView != null) {
            for (int i = 0; i < childView.size(); i++) {
                childView.get(i).hideLoadingUI(isHide);
            }
        }
    }

    /**
     * indexpic暂停遮罩的显示状态
     */
    public void setShowPauseMask(boolean isShow) {
        if (isShow) {
            // A dark filter dims the cover behind the pause icon.
            img_item_index.setColorFilter(Color.parseColor("#B3000000"));
            img_item_pause.setVisibility(View.VISIBLE);
        } else {
            // When clearing, the configured mask is put back if there is one; otherwise the filter
            // is removed.
            if (mStyleConfig.isIndexPicMask && mStyleConfig.indexPicMaskColor != null) {
                img_item_index.setMaskBackGround(mStyleConfig.indexPicMaskColor);
            } else {
                img_item_index.setColorFilter(null);
            }
            img_item_pause.setVisibility(View.GONE);
        }
    }

    /**
     * 编辑状态下的选中指示
     *
     * @param isChoose true选中 false未选中
     */
    @Override
    public void setIsItemChoose(boolean isChoose) {
        // Switches between the selected and unselected drawables; visibility is handled by
        // setIsShowItemChoose.
        img_item_choose.setImageDrawable(mContext.getResources().getDrawable(isChoose ? R.drawable.download_choose_sel : R.drawable.download_choose_nor));
    }

    /** 编辑状态下是否显示指示 isShow true显示 false隐藏 */
    @Override
    public void setIsShowItemChoose(boolean isShow) {
        img_item_choose.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
