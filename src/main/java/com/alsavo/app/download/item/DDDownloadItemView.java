/*
 * Renders one row of the download list. The constructor inflates the layout, binds the named views
 * and applies the style config once, and setData fills the row from a DDDownloadBean on each bind.
 * Style setup sizes the cover, progress bar, divider and title, and adds a pause icon over the
 * cover. setData then drives that icon, through setShowPauseMask, and the bar, through
 * setProgress, from the bean's state. setData reads the flag set by hideLoadingUI, so that flag
 * must be set before the bind it should affect.
 */
package com.alsavo.app.download.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsavo.app.download.R;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.style.DDStyleConfigDownloadItem;
import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.base.image.DDImageConfig;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.config.DDGradientDrawable;
import com.alsavo.commons.v3.attribute.DDMargins;
import com.alsavo.widget.v3.DDImageView;
import com.alsavo.widget.v3.DDTextView;

public class DDDownloadItemView extends ViewHolder implements ItemChooseInterface {
	/**
	 * Holds the bean from the most recent setData call.
	 */
	private DDDownloadBean bean;
	/**
	 * Fields marked this way are filled by Injection.init2 in getViewHolder and are null before
	 * that call.
	 */
	@InjectByName
	private LinearLayout view_root;
	@InjectByName
	private DDTextView tv_item_title;
	@InjectByName
	private View divider;
	@InjectByName
	private DDImageView img_item_index;
	@InjectByName
	private FrameLayout layout_indexpic;
	@InjectByName
	private DDTextView tv_download_total;
	@InjectByName
	private DDTextView tv_download_status;
	private DDStyleConfigDownloadItem mStyleConfig;
	/**
	 * When true, setData skips the status text, pause mask and progress updates.
	 */
	private boolean isHideLoadingUI;
	@InjectByName
	private ImageView img_item_choose;
	@InjectByName
	private ProgressBar progress_bar;
	/**
	 * Not injected: initIndexPic creates it only when the cover is visible, so it stays null
	 * otherwise. setData calls setShowPauseMask only under that same visibility check.
	 */
	private DDImageView img_item_pause;

	public DDDownloadItemView(Context mContext, DDStyleConfigDownloadItem style) {
		super(mContext);
		mStyleConfig = style;
		this.mContext = mContext;
		// Inflation and injection must come before initViewStyle, because every style method
		// writes to injected views.
		getViewHolder();

		initViewStyle();
	}

	protected View getViewHolder() {
		// Inflates and injects only once, so later calls return the existing holder.
		if (holder == null) {
			setContentView(R.layout.download_component_item);
			Injection.init2(DDDownloadItemView.this, holder);
		}
		return holder;
	}

	@Override
	protected void initViewStyle() {
		super.initViewStyle();
		// With a null config no styling is applied, and setData also skips the cover, status and
		// title.
		if (mStyleConfig != null) {
			initListItem(mStyleConfig);
			initIndexPic(mStyleConfig);
			initDivider(mStyleConfig);
			initTitle(mStyleConfig);
			tv_download_status.setTextSizeSp(mStyleConfig.progressTextSize); 
			tv_download_status.setTextColor(mStyleConfig.progressTextColor);
			tv_download_total.setTextSizeSp(mStyleConfig.fileTextSize); 
			tv_download_total.setTextColor(mStyleConfig.fileTextColor);
			initProgressBar(mStyleConfig);

		}
	}

	private void initProgressBar(DDStyleConfigDownloadItem mStyle) {
		// A maximum of 100 lets the whole-number percentages from setProgress be passed through
		// directly.
		progress_bar.setMax(100);
		// ProgressBar sets this drawable's level from the progress, so the cache colour is
		// revealed from the left edge in proportion to it. The plain background colour shows
		// through as the unfilled track.
		ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(mStyle.progressBarBgCache.getColor()),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		progress_bar.setProgressDrawable(clipDrawable);
		progress_bar.setBackground(new ColorDrawable(mStyle.progressBarBgNor.getColor()));
		ViewGroup.LayoutParams layoutParams = progress_bar.getLayoutParams();
		layoutParams.height = mStyle.getProgressBarHeight();
		// The cast requires the parent layout to supply margin-capable params. Side margins come
		// from the config, while top and bottom are fixed at 4dp.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
		params.setMargins(mStyle.getProgressBarMargin().getLeft(), DDScreenUtils.dpToPx(4.0F),
				mStyle.getProgressBarMargin().getRight(), DDScreenUtils.dpToPx(4.0F));
		progress_bar.setLayoutParams(params);
	}

	@Override
	public void setData(int position, Object object) {
		if (object instanceof DDDownloadBean) {
			final DDDownloadBean downloadBean = (DDDownloadBean) object;
			if (downloadBean != null) {
				bean = downloadBean;
				if (mStyleConfig != null) {
					if (mStyleConfig.isIndexPicVisiable && img_item_index != null) {
						// Any exception from image loading is logged and swallowed, so the status,
						// title and size are still bound.
						try {
							if (mStyleConfig.isIndexPicDefaultVisiable) {
								DDImageLoader.loadImage(mContext, downloadBean.getIndexPic(), img_item_index,
										new DDImageConfig(R.drawable.download_indexpic_default,
												R.drawable.download_indexpic_default));

							} else {
								DDImageLoader.loadImage(mContext, downloadBean.getIndexPic(), img_item_index);
							}
						} catch (Exception e) {
							DDLog.i("DDDownloadItemView", "setData() :" + e.getMessage());
						}
					}
					if (!isHideLoadingUI) {
						int status = downloadBean.getState();
						tv_download_status.setText(DDDownloadFileUtils.getStatusName(mContext, status));
						// 未开始、等待网络、暂停时显示暂停遮罩
						if (mStyleConfig.isIndexPicVisiable && img_item_index != null)
							setShowPauseMask(status == DDDownloadBean.DOWNLOAD_STATE_PAUSE
									|| status == DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED
									|| status == DDDownloadBean.DOWNLOAD_STATE_FAIL);
						setProgress(downloadBean);
						// 下载中显示下载速度
						if (status == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING) {
							// While downloading, the status name is replaced by the speed, e.g.
							// 250 becomes "250KB/s".
							tv_download_status.setText(String.format("%dKB/s", downloadBean.getSpeed()));
						}

					}

					if (mStyleConfig.isTitleVisible) {
						// 获取文件类型名称
						String extension = MimeTypeMap.getFileExtensionFromUrl(downloadBean.getDownLoadUrl());
						String title = "";
						if (TextUtils.isEmpty(extension)) {
							title = downloadBean.getTitle();
						} else {
							title = downloadBean.getTitle() + "." + extension;
						}
						tv_item_title.setText(title);
					} else {
						tv_item_title.setText("");
					}
				}

				// This runs whether or not a style config exists. Spaces are stripped, so a
				// formatted "1.5 MB" shows as "1.5MB", and a total of zero or less leaves the
				// field empty.
				tv_download_total.setText(downloadBean.getTotalSize() > 0 ? Formatter.formatFileSize(
						mContext, downloadBean.getTotalSize()).replace(" ", "") : "");
			}
		}
	}

	/**
	 * 初始化条目样式
	 */
	private void initListItem(DDStyleConfigDownloadItem mStyle) {
		view_root.setBackground(mStyle.getBackground());
		DDMargins itemPadding = mStyle.getItemPadding();
		view_root.setPadding(itemPadding.getLeft(), itemPadding.getTop(), itemPadding.getRight(), itemPadding.getBottom());
		// The cast requires view_root to sit in a LinearLayout. Only left and right margins are
		// taken from the config, and top and bottom are forced to 0.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_root.getLayoutParams();
		layoutParams.setMargins(mStyle.getItemMargin().getLeft(), 0, mStyle.getItemMargin().getRight(), 0);
		view_root.setLayoutParams(layoutParams);

	}


	/**
	 * 初始化下载文件封面样式
	 */
	private void initIndexPic(DDStyleConfigDownloadItem mStyle) {
		img_item_index.setVisibility(mStyle.isIndexPicVisiable ? View.VISIBLE : View.GONE);
		if (mStyle.isIndexPicVisiable) {
			int picWidth = mStyle.getIndexPicWidth();
			int picHeight = mStyle.getIndexPicHeight();
			ViewGroup.LayoutParams layoutParams = layout_indexpic.getLayoutParams();
			layoutParams.width = picWidth;
			layoutParams.height = picHeight;
			// Rounding applies only for a positive radius. The image gets shape mode 1 and the
			// frame gets a matching rounded background, while a radius of 0 keeps the defaults.
			if (mStyle.getIndexPicRadius() > 0) {
				img_item_index.setShapeMode(1);
				DDGradientDrawable gradientDrawable = new DDGradientDrawable();
				gradientDrawable.setRadius(mStyle.getIndexPicRadius());
				layout_indexpic.setBackgroundDrawable(gradientDrawable);
				img_item_index.setRadius(mStyle.getIndexPicRadius());
			}
			img_item_index.setSize(picWidth, picHeight);
			img_item_index.setMaskBackGround(mStyle.isIndexPicMask ? mStyle.indexPicMaskColor : null);
			// The pause icon is half the cover's shorter side, e.g. a 120×90 cover gives a 45×45
			// icon centred in the frame.
			int imgWH = Math.min(picWidth, picHeight) / 2;
			img_item_pause = new DDImageView(mContext);
			img_item_pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_suspend2));
			// Adding the icon first gives it FrameLayout params, which the following cast relies
			// on.
			layout_indexpic.addView(img_item_pause);
			FrameLayout.LayoutParams pauseLayoutParams = (FrameLayout.LayoutParams) img_item_pause
					.getLayoutParams();
			pauseLayoutParams.gravity = Gravity.CENTER;
			pauseLayoutParams.width = imgWH;
			pauseLayoutParams.height = imgWH;
			img_item_pause.setLayoutParams(pauseLayoutParams);
			// The icon starts hidden until setShowPauseMask shows it.
			img_item_pause.setVisibility(View.GONE);
			if (mStyleConfig.isIndexPicDefaultVisiable) {
				img_item_index.setImageResource(R.drawable.download_indexpic_default);
			}

		}
	}

	/**
	 * 初始化分割线样式
	 */
	private void initDivider(@NonNull DDStyleConfigDownloadItem mStyle) {
		// The config sets the divider's colour, height and side margins, while its top and bottom
		// margins are always 0.
		divider.setBackgroundColor(mStyle.dividerColor.getColor());
		ViewGroup.MarginLayoutParams lineParam = (ViewGroup.MarginLayoutParams) divider
				.getLayoutParams();
		lineParam.setMargins(mStyle.getDividerMargin().getLeft(), 0, mStyle.getDividerMargin().getRight(), 0);
		lineParam.height = mStyle.getDividerHeight();
		divider.setLayoutParams(lineParam);

	}

	/**
	 * 初始化标题文字信息
	 */
	private void initTitle(@NonNull DDStyleConfigDownloadItem mStyle) {
		tv_item_title.setVisibility(mStyle.isTitleVisible ? View.VISIBLE : View.GONE);
		if (mStyle.isTitleVisible) {
			tv_item_title.setTextSizeSp(mStyle.titleTextSize);
			tv_item_title.setTextColor(mStyle.titleTextColor);
			tv_item_title.setTextAlign(mStyle.titleTextAlignment);
			tv_item_title.setTextLine(mStyle.titleLineNum);
			tv_item_title.setLineSpacing(mStyle.getTitleLineSpace());
			tv_item_title.setBold(mStyle.isTitleBold);
			tv_item_title.setMargin(mStyle.getTitleMargin());
			tv_item_title.setPadding(mStyle.getTitlePadding());
			tv_item_title.setEllipsizeEnd();
			// The shadow uses zero x and y offsets, so only the radius and the configured
			// direction shape it.
			if (mStyle.titleShadowEffect)
				tv_item_title.setShadow(mStyle.titleShadowColor, mStyle.getTitleShadowRadius(), 0f, 0f, mStyle.titleShadowDirection);
		}
	}

	public void hideLoadingUI(boolean isHideLoadingUI) {
		this.isHideLoadingUI = isHideLoadingUI;
		// INVISIBLE keeps the bar's space in the row, while GONE collapses the status text.
		progress_bar.setVisibility(isHideLoadingUI ? View.INVISIBLE : View.VISIBLE);
		tv_download_status.setVisibility(isHideLoadingUI ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置item是否被选中
	 */
	@Override
	public void setIsItemChoose(boolean isChoose) {
		// Swaps between the selected and unselected icons. Visibility is controlled separately by
		// setIsShowItemChoose.
		img_item_choose.setImageDrawable(mContext.getResources().getDrawable(
				isChoose ? R.drawable.download_choose_sel
						: R.drawable.download_choose_nor));

	}

	/**
	 * 是否显示item的选择
	 */
	@Override
	public void setIsShowItemChoose(boolean isShow) {
		img_item_choose.setVisibility(isShow ? View.VISIBLE : View.GONE);

	}

	public void setProgress(DDDownloadBean bean) {
		int progress = 0;
		int status = bean.getState();
		// 已下载完成
		if (status == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
			progress_bar.setProgress(100);
			return;
		}
		long total = bean.getTotalSize();
		long current = bean.getCurrentLocation();
		if (total > 0)
			progress = current < total ? (int) (1d * current / total * 100) : 100;
		progress_bar.setProgress(progress);
	}

    /**
     * 显示暂停中的遮罩
     */
    public void setShowPauseMask(boolean isShow) {
        if (isShow) {
            // Pausing darkens the cover with a translucent black filter and shows the centred
            // pause icon.
            img_item_index.setColorFilter(Color.parseColor("#B3000000"));
            img_item_pause.setVisibility(View.VISIBLE);
        } else {
            // On clearing, a configured cover mask is reapplied through setMaskBackGround.
            // Otherwise the colour filter is removed.
            if (mStyleConfig.isIndexPicMask && null != mStyleConfig.indexPicMaskColor) {
                img_item_index.setMaskBackGround(mStyleConfig.indexPicMaskColor);
            } else {
                img_item_index.setColorFilter(null);
            }
            img_item_pause.setVisibility(View.GONE);
        }
    }
}
