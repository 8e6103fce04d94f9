/*
 * Base screen for download lists: it puts a delete icon and a hidden cancel label in the action
 * bar, switches between them through two menu ids, and records the mode in isDelete. Its inner
 * adapter hands view types, row creation and row binding to four abstract methods that subclasses
 * supply. onCreate fills mStyleConfig with default row styling for subclasses to read.
 */
package com.alsavo.app.download.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.download.R;
import com.alsavo.app.download.style.DDStyleConfigDownloadItem;
import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.v3.attribute.DDColor;
import com.alsavo.commons.v3.attribute.DDMargins;

public abstract class DDDownloadBaseActivity extends BaseActivity {

    /**
     * Menu ids registered with actionBar.addMenu in initActionBar and matched again in
     * onMenuClick, so the two values must stay distinct.
     */
    protected static final int DELETE_FILE = 1;
    protected static final int CANCEL_DELETE = 2;
    protected ImageView img_delete_file;
    protected TextView tv_cancel_delete;
    /**
     * Set to true by the delete icon and to false by cancel, before the matching doActionBar
     * method runs, so overrides already see the new mode.
     */
    protected boolean isDelete = false;
    protected DDStyleConfigDownloadItem mStyleConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mStyleConfig is filled only after super.onCreate returns; anything reading it before
        // this call sees null.
        getStyleConfig();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The 12 dp padding from dpToPx is applied to all four sides of the delete icon.
        img_delete_file = (ImageView) getActionView(R.drawable.download_delete_selector);
        int paddingWidth = DDScreenUtils.dpToPx(12);
        img_delete_file.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);

        // Must run before addMenu(CANCEL_DELETE, ...) below, or a null view would be registered.
        initCancelText();

        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
        actionBar.addMenu(CANCEL_DELETE, tv_cancel_delete);
        actionBar.addMenu(DELETE_FILE, img_delete_file);
    }

    private void initCancelText() {
        tv_cancel_delete = new TextView(mContext);
        tv_cancel_delete.setText(getString(R.string.alsavo_string_75));
        // Fixed 60 by 45 box passed through DDScreenUtils.toDip, holding 12 sp centered text in
        // the action bar title color.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DDScreenUtils.toDip(60), DDScreenUtils.toDip(45));
        tv_cancel_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_cancel_delete.setTextColor(actionBar.getTitlColor());
        tv_cancel_delete.setLayoutParams(params);
        tv_cancel_delete.setGravity(Gravity.CENTER);
        tv_cancel_delete.setVisibility(View.GONE);
    }

    @Override
    public void onMenuClick(int id, View view) {
        switch (id) {
            case DELETE_FILE:
                isDelete = true;
                doActionBarDelete();
                break;
            case CANCEL_DELETE:
                isDelete = false;
                doActionBarCancel();
                break;
        }
        // Every id, including any not handled here, is still passed on to the base class after the
        // local handling.
        super.onMenuClick(id, view);
    }

    /**
     * Leaves delete mode by showing the icon and hiding the cancel label; subclasses can override
     * it to reset their own rows as well.
     */
    protected void doActionBarCancel() {
        img_delete_file.setVisibility(View.VISIBLE);
        tv_cancel_delete.setVisibility(View.GONE);
    }

    /**
     * Enters delete mode by hiding the icon and showing the cancel label, so exactly one of the
     * two is visible at a time.
     */
    protected void doActionBarDelete() {
        img_delete_file.setVisibility(View.GONE);
        tv_cancel_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Used as the adapter's getViewTypeCount; getDownloadItemViewType has to return values from 0
     * up to this count minus one, as Android list adapters require.
     */
    protected abstract int getDownloadViewTypeCount();

    protected abstract int getDownloadItemViewType(int position);

    /**
     * Builds a new row when none can be reused; the holder field of the returned holder becomes
     * the row view and is stored as its tag.
     */
    protected abstract ViewHolder getItemView(int position, Object item);

    /**
     * Called after holder.setData for every row, new or reused, so subclasses bind per-row state
     * here.
     */
    protected abstract void getDownloadView(final int position, final ViewHolder holder);

    public class DownloadDataAdapter extends DataAdapter {

        public DownloadDataAdapter(ViewHolderDelegate delegate) {
            super(delegate);
        }

        @Override
        public int getViewTypeCount() {
            return getDownloadViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return getDownloadItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                try {
                    // If building the holder throws, the error is passed on with its cause, as
                    // the list cannot show a null row.
                    holder = getItemView(position, items.get(position));
                    convertView = holder.holder;
                    convertView.setTag(holder);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                // A reused row carries the holder stored as its tag when it was created, so
                // creation and binding share one holder object.
                holder = (ViewHolder) convertView.getTag();
            }
            // holder is null here only when a reused view has no tag; such a row is returned
            // without binding.
            if (holder != null) {
                holder.setData(position, items.get(position));
                getDownloadView(position, holder);
            }
            return convertView;
        }
    }

    /**
     * Default download-row style; subclasses can override this method to change values, which are
     * plain numbers whose units are left to the code that applies them.
     */
    protected void getStyleConfig() {
        mStyleConfig = new DDStyleConfigDownloadItem();
        // 标题
        mStyleConfig.setTitleTextColor(new DDColor("#000000"));
        mStyleConfig.setTitleTextSize(14);
        mStyleConfig.setIsTitleBold(false);
        mStyleConfig.setTitleLineNum(1);
        mStyleConfig.setTitleLineSpace(3);
        mStyleConfig.setTitleMargin(DDMargins.obtain(0, 0, 0, 5));
        mStyleConfig.setTitlePadding(DDMargins.obtain(0, 0, 0, 0));
        mStyleConfig.setTitleShadowColor(new DDColor("#ff000000"));
        mStyleConfig.setTitleShadowRadius(10);
        mStyleConfig.setTitleShadowDirection(0);
        mStyleConfig.setTitleIsShadowEffect(false);
        mStyleConfig.setTitleTextAlignment("left");
        mStyleConfig.setIsTitleVisiable(true);
        // 列表分割线
        mStyleConfig.setDividerColor(new DDColor("#ededed"));
        mStyleConfig.setDividerHeight(25);
        mStyleConfig.setDividerMargin(DDMargins.EMPTY);
        // 图片
        mStyleConfig.setIndexpicDefaultVisiable(true);
        mStyleConfig.setIndexpicHeight(100);
        mStyleConfig.setIndexpicMask(false);
        mStyleConfig.setIndexpicRadius(0);
        mStyleConfig.setIndexpicMaskColor(new DDColor("#ffcecece"));
        mStyleConfig.setIndexpicWidth(160);
        mStyleConfig.setIndexpicVisiable(true);
        // item
        mStyleConfig.setItemBackgroundNor(new DDColor("#FFFFFF"));
        mStyleConfig.setItemBackgroundPre(new DDColor("#FFFFFF"));
        mStyleConfig.setItemCornerRadius(0);
        mStyleConfig.setItemMargin(DDMargins.EMPTY);
        mStyleConfig.setItemPadding(DDMargins.obtain(20, 20, 20, 20));
        mStyleConfig.setItemStrokeColor(new DDColor("#FFFFFF"));
        mStyleConfig.setItemStrokeWidth(0);
        // 进度
        mStyleConfig.setProgressTextColor(new DDColor("#666666"));
        mStyleConfig.setProgressTextSize(11);
        mStyleConfig.setProgressBarBgNor(new DDColor("#dddddd"));
        mStyleConfig.setProgressBarBgCache(new DDColor("#ffac35"));
        mStyleConfig.setProgressBarHeight(4);
        mStyleConfig.setProgressBarMargin(DDMargins.obtain(5, 0, 5, 0));

        // 文件下载详情
        mStyleConfig.setFileTextColor(new DDColor("#666666"));
        mStyleConfig.setFileTextSize(11);
    }
}
