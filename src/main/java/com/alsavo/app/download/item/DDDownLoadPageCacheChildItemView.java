/*
 * Shows one child download as a row with a fixed title, a status text, a percent progress bar and
 * the total size. The constructor inflates and binds the layout, then styles the status texts and
 * progress bar from the style config. setData writes the state name, or the speed while
 * downloading, sets the bar through setProgress and shows the total. Once hideLoadingUI hides the
 * status and bar, setData leaves them alone. The group view creates one of these per child bean
 * and binds each through setData.
 */
package com.alsavo.app.download.item;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alsavo.app.download.R;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.style.DDStyleConfigDownloadItem;
import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.widget.v3.DDImageView;
import com.alsavo.widget.v3.DDTextView;

public class DDDownLoadPageCacheChildItemView extends ViewHolder {
    @InjectByName
    private View divider;
    @InjectByName
    private ProgressBar progress_bar;
    @InjectByName
    private DDTextView tv_item_title;
    @InjectByName
    private DDTextView tv_download_status;
    @InjectByName
    private DDTextView tv_download_total;
    @InjectByName
    private DDImageView item_image;

    private DDDownloadBean bean;
    private DDStyleConfigDownloadItem mStyleConfig;
    /** 是否隐藏加载的状态和进度 */
    private boolean isHideLoadingUI;

    /**
     * getViewHolder must run before initViewStyle, because styling writes to the injected views,
     * which exist only after inflation.
     */
    public DDDownLoadPageCacheChildItemView(Context mContext, DDStyleConfigDownloadItem mStyleConfig) {
        super(mContext);
        this.mStyleConfig = mStyleConfig;
        this.mContext = mContext;
        getViewHolder();
        initViewStyle();
    }

    protected View getViewHolder() {
        // Inflates and binds only on the first call; later calls return the same holder.
        if (holder == null) {
            setContentView(R.layout.child_item);
            // Binds the @InjectByName fields to views inside holder; initViewStyle relies on them
            // being set.
            Injection.init2(this, holder);
        }
        return holder;
    }

    @Override
    protected void initViewStyle() {
        super.initViewStyle();
        // With no style config the layout's own look is kept.
        if (mStyleConfig != null) {
            tv_download_status.setTextSizeSp(mStyleConfig.progressTextSize);
            tv_download_status.setTextColor(mStyleConfig.progressTextColor);
            tv_download_total.setTextSizeSp(mStyleConfig.fileTextSize);
            tv_download_total.setTextColor(mStyleConfig.fileTextColor);
            initProgressBar(mStyleConfig);
        }
    }

    private void initProgressBar(DDStyleConfigDownloadItem mStyleConfig) {
        // A maximum of 100 lets setProgress pass whole percentages.
        progress_bar.setMax(100);
        // The clip drawable reveals the cache color from the left in proportion to progress, over
        // the normal color that is set as the background.
        ClipDrawable progressClip = new ClipDrawable(new ColorDrawable(mStyleConfig.progressBarBgCache.getColor()),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progress_bar.setProgressDrawable(progressClip);
        progress_bar.setBackground(new ColorDrawable(mStyleConfig.progressBarBgNor.getColor()));
        ViewGroup.LayoutParams layoutParams = progress_bar.getLayoutParams();
        // Height and side margins come from the style, while top and bottom are fixed at 4dp; the
        // cast requires margin-capable layout params.
        layoutParams.height = mStyleConfig.getProgressBarHeight();
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(mStyleConfig.getProgressBarMargin().getLeft(), DDScreenUtils.dpToPx(4.0F), mStyleConfig.getProgressBarMargin().getRight(), DDScreenUtils.dpToPx(4.0F));
        progress_bar.setLayoutParams(layoutParams);
    }

    /** 初始化分隔线 */
    private void initDivider(@NonNull DDStyleConfigDownloadItem mStyleConfig) {
        divider.setBackgroundColor(mStyleConfig.dividerColor.getColor());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        layoutParams.setMargins(mStyleConfig.getDividerMargin().getLeft(), 0, mStyleConfig.getDividerMargin().getRight(), 0);
        layoutParams.height = mStyleConfig.getDividerHeight();
        divider.setLayoutParams(layoutParams);
    }

    /** 初始化title */
    private void initTitle(@NonNull DDStyleConfigDownloadItem mStyleConfig) {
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

    public void setProgress(DDDownloadBean bean) {
        // Defaults to 100, so a current location at or beyond a positive total shows full.
        int progress = 100;
        // A complete download shows full whatever its recorded sizes.
        if (bean.getState() == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
            progress_bar.setProgress(progress);
            return;
        }
        long totalSize = bean.getTotalSize();
        long currentLocation = bean.getCurrentLocation();
        if (totalSize > 0) {
            if (currentLocation < totalSize) {
                // Floating-point math avoids integer division to 0, and the cast truncates: 30 of
                // 120 bytes gives 25, and 119 of 120 gives 99.
                progress = (int) ((currentLocation * 1.0 / totalSize) * 100);
            }
        } else {
            // An unknown or zero total shows an empty bar.
            progress = 0;
        }
        progress_bar.setProgress(progress);
    }

    /**
     * 是否隐藏进度条
     */
    public void hideLoadingUI(boolean isHide) {
        this.isHideLoadingUI = isHide;
        // INVISIBLE keeps the bar's space in the row, whereas GONE lets the status text's space
        // collapse.
        progress_bar.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        tv_download_status.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * @param data 目前的数据类型为 DDDownloadBean
     */
    @Override
    public void setData(int position, Object data) {
        if (data instanceof DDDownloadBean) {
            DDDownloadBean bean = (DDDownloadBean) data;
            if (bean == null) {
                return;
            }
            this.bean = bean;
            // While hidden, status and progress are left as they were; only the title and size
            // update.
            if (!isHideLoadingUI) {
                int statusInt = bean.getState();
                tv_download_status.setText(DDDownloadFileUtils.getStatusName(mContext, statusInt));
                setProgress(bean);
                // 速度
                if (statusInt == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING) {
                    // While downloading, the speed replaces the state name; spaces are removed, so
                    // a formatted "1.2 MB" reads "1.2MB/s".
                    String formatFileSize = Formatter.formatFileSize(mContext, bean.getSpeed()).replace(" ", "");
                    tv_download_status.setText(formatFileSize + "/s");
                }
            }
            // The title is always the same string resource, not the bean's title.
            tv_item_title.setText(mContext.getString(R.string.alsavo_string_222));
            // Total size is shown without spaces, or left empty when it is unknown or zero.
            tv_download_total.setText(bean.getTotalSize() > 0 ? Formatter.formatFileSize(mContext, bean.getTotalSize()).replace(" ", "") : "");
        }
    }
}
