/*
 * Shows the download tasks that are still in progress and lets the user resume, pause, bulk start
 * or pause, and delete them. init loads the rows from DDDownloadManager and pauses everything when
 * there is no network, or when on a non-WiFi network that the settings do not allow. Each row gets
 * a DDDownloadListener from setListener, so manager callbacks update the bean and redraw its row,
 * and finished tasks are removed. A grouped row holds child beans that are driven one by one.
 * Delete mode, using the inherited isDelete flag, collects beans in selectItems and swaps the
 * bottom bar from the all start or pause button to choose-all and delete.
 */
package com.alsavo.app.download;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.download.base.DDDownloadBaseActivity;
import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.callback.DDDownloadListener;
import com.alsavo.app.download.callback.DDDownloadTasksStateListener;
import com.alsavo.app.download.item.DDDownloadIPageCacheItemView;
import com.alsavo.app.download.item.DDDownloadItemView;
import com.alsavo.app.download.item.ItemChooseInterface;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.baseui.context.DDSettingSharePreference;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDOffLineCacheUtils;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v3.android.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载
 */
public class DDDownloadDoingActivity extends DDDownloadBaseActivity implements View.OnClickListener, DDDownloadTasksStateListener {
    /**
     * Injected views are filled by Injection.init2 in onCreate, matched to layout ids by field
     * name, so init and every handler must run after that call.
     */
    @InjectByName
    private ListViewLayout lv_download_doing;
    @InjectByName
    private LinearLayout ll_bottom_delete;
    @InjectByName
    private TextView tv_choose_all, tv_delete, tv_all_operate;
    @InjectByName
    private RelativeLayout rl_all_operate;
    /**
     * Rows shown by the list, replaced wholesale by appendData; getItemView,
     * getDownloadItemViewType and getDownloadView index it directly with the adapter position.
     */
    private ArrayList<DDDownloadBean> downloadDoingList;
    private DataAdapter listAdapter;
    /**
     * Written only by handleAllOperation; when the all-operate button is tapped it decides between
     * pausing everything and starting everything.
     */
    private boolean hasDownloadDoingTasks;// 当前页面是否有正在执行的下载任务
    private View rootView;
    /**
     * Beans picked while in delete mode; contains and remove rely on DDDownloadBean equality, and
     * the count is shown on the delete button.
     */
    private List<DDDownloadBean> selectItems;
    /**
     * Starts at -1 so that the first getDownloadView in delete mode always refreshes the delete
     * button, because a real selection size is never negative.
     */
    private int lastSelectSize = -1;
    private Drawable allPauseDrawable, allStartDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated and injected once per activity instance; init runs after it
        // because it uses the injected views.
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.download_doing_activity, null, false);
            setContentView(rootView);
            // 一行代码搞定注解实例化
            Injection.init2(mContext, rootView);
        }
        init();
    }

    private void init() {
        // Both lists start empty so handlers that touch them before data arrives do not hit null;
        // appendData then swaps in the manager's list.
        downloadDoingList = new ArrayList<DDDownloadBean>();
        selectItems = new ArrayList<>();
        allPauseDrawable = mContext.getResources().getDrawable(R.drawable.download_suspend);
        allStartDrawable = mContext.getResources().getDrawable(R.drawable.down);
        tv_all_operate.setCompoundDrawablePadding(DDScreenUtils.dpToPx(6.0f));

        // The adapter starts with no data; rows reach it later through showData in appendData.
        listAdapter = new DownloadDataAdapter(null);
        // The list is a plain list here: no header view, pull to load and pull to refresh are off,
        // and an empty-state image is set for when no task is in progress.
        lv_download_doing.removeHeaderView();
        lv_download_doing.getListView().setPullLoadEnable(false);
        lv_download_doing.getListView().setPullRefreshEnable(false);
        lv_download_doing.getListView().stopRefresh();
        lv_download_doing.getListView().setVerticalScrollBarEnabled(true);
        lv_download_doing.getListView().setAdapter(listAdapter);
        lv_download_doing.setEmptyImage(R.drawable.dd_tip_empty_downloading_2x);
        lv_download_doing.setAllowRefresh(false);
        lv_download_doing.getListView().setFocusable(true);
        lv_download_doing.getListView().setFocusableInTouchMode(true);
        lv_download_doing.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 因为有头和尾 所以用这样的方法获得对象
                if (position == 0) {
                    return;
                }
                if (downloadDoingList == null || downloadDoingList.size() <= 0) {
                    return;
                }
                // Position 0 is the header, so adapter positions are shifted by one; tapping
                // position 3 reads index 2 of downloadDoingList.
                final DDDownloadBean bean = downloadDoingList.get(position - 1);
                if (bean == null) {
                    return;
                }
                // In delete mode a tap only toggles the bean in or out of the selection and
                // redraws, so the check boxes and the delete count follow.
                if (isDelete) {
                    if (selectItems.contains(bean)) {
                        selectItems.remove(bean);
                    } else {
                        selectItems.add(bean);
                    }
                    listAdapter.notifyDataSetChanged();
                } else {
                    // Paused, network-paused and failed tasks are resumed, running and waiting
                    // tasks are paused, and a tap on any other state does nothing.
                    int state = bean.getState();
                    // 进行下载任务
                    if (state == DDDownloadBean.DOWNLOAD_STATE_PAUSE || state == DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED || state == DDDownloadBean.DOWNLOAD_STATE_FAIL) {
                        if (DDSystemUtils.isNetworkAvailable(mContext)) {
                            // On WiFi the download resumes at once; on any other network the user
                            // must first confirm the no-WiFi prompt.
                            if (DDSystemUtils.getNetType().equalsIgnoreCase("WIFI")) {
                                doDownload(bean);
                            } else {
                                DDAlert.showAlertDialog(mContext, "", getString(R.string.no_wifi_status_tip), new DDAlert.OnAlertDialogCancelListener() {
                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }, new DDAlert.OnAlertDialogOkListener() {
                                    @Override
                                    public void onOK(Dialog dialog) {
                                        // Confirming saves the download preference through
                                        // enableDownload(true) before resuming, so the choice is
                                        // stored, not just applied to this task.
                                        DDSettingSharePreference.getSp().enableDownload(true);
                                        doDownload(bean);
                                    }
                                });
                            }
                        } else {
                            DDToast.showToast(getString(R.string.alsavo_string_203));
                        }
                    } else if (state == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING || state == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
                        doPauseDownload(bean);
                    }
                }
            }
        });
        // The bottom bar first shows only the all start or pause button; choose-all and delete
        // appear when doActionBarDelete enters delete mode.
        ll_bottom_delete.setVisibility(View.VISIBLE);

        rl_all_operate.setVisibility(View.VISIBLE);
        tv_choose_all.setVisibility(View.GONE);
        tv_delete.setVisibility(View.GONE);

        tv_choose_all.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        rl_all_operate.setOnClickListener(this);
        // 设置正在下载任务状态监听
        DDDownloadManager.getDownloadManager().setDownloadTasksStateListener(this);
        // Rows are loaded before the network checks so that pauseDownloadAll below updates the
        // states of beans that are really shown.
        appendData();
        // 检测网络状态，如果没有网络就停止所有下载
        if (!DDSystemUtils.isNetworkAvailable(this)) {
            DDToast.showToast(getString(R.string.alsavo_string_203));
            pauseDownloadAll();
        } else {
            // 非wifi且不允许非wifi下载时，暂停所有下载
            if (DDSystemUtils.isNetworkAvailable(mContext) && !DDSystemUtils.getNetType().equalsIgnoreCase("WIFI")) {
                if (!DDSettingSharePreference.getSp().isDownloadWithoutWifi()) {
                    if (DDDownloadManager.getDownloadManager().getDownloadingCount() > 0) {
                        DDToast.showToast(getString(R.string.pause_without_wifi));
                        pauseDownloadAll();
                    }
                }
            }
        }
        // The delete button starts disabled and grey, with no count, until something is selected.
        handlerBottomDelete(false);
        boolean isCurrent = DDDownloadManager.getDownloadManager().getTasksCurrentState() == DDDownloadManager.TASKS_HAVE_DOWNLOADING;
        // The button label is taken from the manager's own state rather than the rows, so it is
        // right even before any callback arrives.
        handleAllOperation(isCurrent);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.download_doing));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_choose_all) {
            if (downloadDoingList == null || downloadDoingList.size() <= 0) {
                return;
            }
            // Select all adds only missing beans, so nothing is duplicated; with 3 rows and 1
            // selected, a tap adds 2 to reach 3, and the next tap clears all.
            if (downloadDoingList.size() > selectItems.size()) {
                // 全选
                for (DDDownloadBean item : downloadDoingList) {
                    if (!selectItems.contains(item)) {
                        selectItems.add(item);
                    }

                }
            } else {
                // 取消全选
                selectItems.clear();
            }
            listAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tv_delete) {
            // After the user confirms, the bar returns to its normal layout at once, while the
            // deletion itself runs in the background.
            DDAlert.showAlertDialog(mContext, "", getString(R.string.alsavo_string_204), new DDAlert.OnAlertDialogCancelListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            }, new DDAlert.OnAlertDialogOkListener() {
                @Override
                public void onOK(Dialog dialog) {
                    tv_cancel_delete.setVisibility(View.GONE);
                    img_delete_file.setVisibility(View.VISIBLE);
                    rl_all_operate.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                    tv_choose_all.setVisibility(View.GONE);
                    // Cache, database and download removal run on a worker thread; the list is
                    // updated later on the UI thread once all of it has finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < selectItems.size(); i++) {
                                DDOffLineCacheUtils.deleteCache(selectItems.get(i).getPageCacheKey());
                                // A grouped row has its own database entry deleted and then each
                                // child download; a single row is deleted directly through the
                                // manager.
                                if (selectItems.get(i).getChileBeans() != null) {
                                    DDDownloadSQLite.getDownloadSqlite().deleteDBDownloadEntity(selectItems.get(i));
                                    for (int j = 0; j < selectItems.get(i).getChileBeans().size(); j++) {
                                        DDDownloadManager.getDownloadManager().deleteDownload(selectItems.get(i).getChileBeans().get(j));
                                    }
                                } else {
                                    DDDownloadManager.getDownloadManager().deleteDownload(selectItems.get(i));
                                }
                            }
                            // Back on the UI thread the deleted beans leave both the backing list
                            // and the adapter, the selection is emptied and the delete button
                            // reset.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (DDDownloadBean item : selectItems) {
                                        if (downloadDoingList != null && item != null) {
                                            downloadDoingList.remove(item);
                                            listAdapter.removeItem(item);
                                        }
                                    }
                                    selectItems.clear();
                                    handlerBottomDelete(false);
                                    // With no rows left the bottom bar is hidden and the empty
                                    // state shown; isDelete is cleared last so later taps act on
                                    // downloads again.
                                    if (downloadDoingList == null || downloadDoingList.size() < 1) {
                                        showBottomBar(false);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                    isDelete = false;
                                }
                            });
                        }
                    }).start();
                }
            });
        } else if (v.getId() == R.id.rl_all_operate) {
            // With nothing listed there is nothing to start or pause, so the user only gets a
            // toast.
            if (downloadDoingList == null || downloadDoingList.size() < 1) {
                DDToast.showToast(getString(R.string.no_file_download_tip));
                return;
            }
            // The choice follows the label last set by handleAllOperation, not a fresh scan of the
            // rows.
            if (hasDownloadDoingTasks) {
                // 全部暂停
                pauseDownloadAll();
            } else {
                // 全部开始
                if (DDSystemUtils.isNetworkAvailable(mContext)) {
                    if (DDSystemUtils.getNetType().equalsIgnoreCase("WIFI")) {
                        startDownloadAll();
                    } else {
                        DDAlert.showAlertDialog(mContext, "", getString(R.string.no_wifi_status_tip), new DDAlert.OnAlertDialogCancelListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, new DDAlert.OnAlertDialogOkListener() {
                            @Override
                            public void onOK(Dialog dialog) {
                                DDSettingSharePreference.getSp().enableDownload(true);
                                startDownloadAll();
                            }
                        });
                    }
                } else {
                    DDToast.showToast(getString(R.string.alsavo_string_203));
                }
            }
        }
    }

    /**
     * Registers a manager callback for one bean that mutates the bean and redraws its row holder;
     * position is what setData receives for that holder.
     */
    private void setListener(final DDDownloadBean bean, final int position, final ViewHolder holder) {
        if (bean == null) {
            return;
        }
        // Finished tasks get no listener, since they receive no further progress.
        if (bean.getState() == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
            return;
        }
        DDDownloadManager.getDownloadManager().setListener(bean.getId(), new DDDownloadListener() {

            @Override
            public void onPre(long startPostion) {
                super.onPre(startPostion);

            }

            @Override
            public void onStart(long curSize) {
                super.onStart(curSize);
                // Every callback first checks the activity, so late callbacks after it is gone
                // change nothing.
                if (activityIsNULL()) {
                    return;
                }
                // A child that starts also marks its grouped parent as downloading, so the parent
                // row shows as running.
                if (bean.getParent() != null) {
                    bean.getParent().setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
                }
                bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
                holder.setData(position, bean);
            }

            @Override
            public void onProgress(long totalSize, long currentLocation) {
                super.onProgress(totalSize, currentLocation);
                if (activityIsNULL()) {
                    return;
                }
                // Progress only updates the bean's sizes; the row picks them up on its next
                // redraw, such as from onUpdateSpeed.
                bean.setTotalSize(totalSize);
                bean.setCurrentLocation(currentLocation);
            }

            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
                if (activityIsNULL()) {
                    return;
                }
                bean.setState(DDDownloadBean.DOWNLOAD_STATE_FAIL);
                if (holder != null) {
                    holder.setData(position, bean);
                }
            }

            @Override
            public void onPause(long curSize) {
                super.onPause(curSize);
                if (activityIsNULL()) {
                    return;
                }
                bean.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
                if (holder != null) {
                    holder.setData(position, bean);
                }
            }

            @Override
            public void onUpdateSpeed(DDDownloadBean bean, long netSpeed) {
                // The bean parameter here hides the captured one, so the redraw uses the bean
                // supplied by the manager with this callback.
                super.onUpdateSpeed(bean, netSpeed);
                if (activityIsNULL()) {
                    return;
                }
                if (holder != null) {
                    holder.setData(position, bean);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (activityIsNULL()) {
                    return;
                }
                // Completion goes through setState, which removes the row or, for a child,
                // completes the parent once every child is done.
                setState(bean, DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
                if (holder != null) {
                    holder.setData(position, bean);
                }
            }

        });
    }

    /**
     * Handles a state change that affects the row set; only completion changes anything, and
     * nothing happens while the list is empty.
     */
    private void setState(DDDownloadBean bean, int state) {
        if (downloadDoingList != null && downloadDoingList.size() > 0) {
            // A child bean, which has a parentId, is looked up through its parent, because only
            // parent rows are in downloadDoingList.
            int index = downloadDoingList.indexOf(TextUtils.isEmpty(bean.getParentId()) ? bean : bean.getParent());
            if (state == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                // 如果没有parentId 说明非套图任务
                if (TextUtils.isEmpty(bean.getParentId())) {
                    downloadDoingList.remove(bean);
                    listAdapter.removeItem(bean);
                } else {
                    // 如果是套图任务 判断所有子任务是否都完成
                    boolean allComplete = true;
                    DDDownloadBean parentBean = downloadDoingList.get(index);
                    for (int i = 0; i < parentBean.getChileBeans().size(); i++) {
                        DDDownloadBean child = parentBean.getChileBeans().get(i);
                        if (TextUtils.equals(child.getId(), bean.getId())) {
                            child.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
                        }
                        if (child.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                            allComplete = false;
                        }

                    }
                    // 全部完成 才把该项目移除
                    if (allComplete) {
                        parentBean.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
                        downloadDoingList.remove(parentBean);
                        listAdapter.removeItem(parentBean);

                    }
                    // The parent is written to the database whether or not the group finished, so
                    // partial child completion is stored too.
                    DDDownloadSQLite.getDownloadSqlite().updateDBData(parentBean.getId(), parentBean);

                }

                // When the last row has gone, the bottom bar is hidden and the empty state shown.
                if (downloadDoingList.size() <= 0) {
                    showBottomBar(false);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 获取下载列表
     */
    private void appendData() {
        // Old rows are cleared from both the list and the adapter before the new list replaces the
        // field.
        if (downloadDoingList != null && downloadDoingList.size() > 0) {
            downloadDoingList.clear();
            listAdapter.clearData();
        }
        // 获取正在下载的任务列表
        downloadDoingList = (ArrayList<DDDownloadBean>) DDDownloadManager.getDownloadManager().getSyncDownloadingNoChildLists();
        if (downloadDoingList != null && downloadDoingList.size() > 0) {
            ll_bottom_delete.setVisibility(View.VISIBLE);
            lv_download_doing.showData(downloadDoingList, false);
        } else {
            ll_bottom_delete.setVisibility(View.GONE);
            lv_download_doing.showEmpty();
        }
    }

    /**
     * 全部暂停
     */
    private void pauseDownloadAll() {
        // The manager pauses every task; the beans are then set to paused by hand so the rows
        // update without waiting for callbacks.
        DDDownloadManager.getDownloadManager().pauseAllDownloadTask();
        for (int i = 0; i < downloadDoingList.size(); i++) {
            DDDownloadBean bean = downloadDoingList.get(i);
            bean.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
            // Completed children keep their state; every other child, including a failed one, is
            // shown as paused.
            if (bean.getChileBeans() != null) {
                for (int k = 0; k < bean.getChileBeans().size(); k++) {
                    DDDownloadBean child = bean.getChileBeans().get(k);
                    if (child.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                        child.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
                    }
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 全部暂停
     */
    private void pauseAllDownloadByNetWorkChanged() {
        // Same as pauseDownloadAll but through the manager's network-change pause, and only
        // running or waiting children are set to paused, so failed children keep their state.
        DDDownloadManager.getDownloadManager().pauseAllDownloadByNetWorkChangedTask();
        for (int i = 0; i < downloadDoingList.size(); i++) {
            final DDDownloadBean bean = downloadDoingList.get(i);
            bean.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
            if (bean.getChileBeans() != null) {
                for (int k = 0; k < bean.getChileBeans().size(); k++) {
                    DDDownloadBean child = bean.getChileBeans().get(k);
                    if (child.getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING || child.getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
                        child.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
                    }
                }
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * 全部开始
     */
    private void startDownloadAll() {
        // Rows are shown as downloading and unfinished children as waiting, since the manager runs
        // them in turn rather than all at once.
        DDDownloadManager.getDownloadManager().startAllDownloadTask();
        for (int j = 0; j < downloadDoingList.size(); j++) {
            DDDownloadBean bean = downloadDoingList.get(j);
            bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
            if (bean.getChileBeans() != null) {
                for (int k = 0; k < bean.getChileBeans().size(); k++) {
                    DDDownloadBean child = bean.getChileBeans().get(k);
                    if (child.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                        child.setState(DDDownloadBean.DOWNLOAD_STATE_WAITING);
                    }
                }
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * 下载
     */
    private void doDownload(final DDDownloadBean bean) {
        if (bean == null) {
            return;
        }
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
        if (bean.getChileBeans() != null) {
            for (int i = 0; i < bean.getChileBeans().size(); i++) {
                if (bean.getChileBeans().get(i).getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                    bean.getChileBeans().get(i).setState(DDDownloadBean.DOWNLOAD_STATE_WAITING);
                }
                // continueDownload is called with a null listener, so the per-bean listeners set
                // by setListener keep reporting progress.
                DDDownloadManager.getDownloadManager().continueDownload(bean.getChileBeans().get(i).getId(), null);
            }
        } else {
            DDDownloadManager.getDownloadManager().continueDownload(bean.getId(), null);// listener
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 暂停下载
     */
    private void doPauseDownload(final DDDownloadBean bean) {
        if (bean == null) {
            return;
        }
        DDDownloadBean child;
        bean.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
        if (bean.getChileBeans() != null) {
            for (int j = 0; j < bean.getChileBeans().size(); j++) {
                child = bean.getChileBeans().get(j);
                DDDownloadManager.getDownloadManager().pauseDownload(child.getId());
                if (child.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
                    child.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
                }
            }
        } else {
            DDDownloadManager.getDownloadManager().pauseDownload(bean.getId());
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChange(final int curState) {
        // The state callback may arrive off the UI thread, so the button update is posted.
        post(new Runnable() {
            @Override
            public void run() {
                handleAllOperation(curState == DDDownloadManager.TASKS_HAVE_DOWNLOADING);
            }
        });
    }

    /**
     * 修改全部开始和全部暂停的显示和状态
     */
    public void handleAllOperation(boolean isHasDownloadTasks) {
        // Switches the icon and label of the all-operate button and records which action its next
        // tap will do.
        if (isHasDownloadTasks) {
            // 有正在下载的任务
            tv_all_operate.setCompoundDrawablesWithIntrinsicBounds(allPauseDrawable, null, null, null);

            tv_all_operate.setText(R.string.all_pause);
            hasDownloadDoingTasks = true;
        } else {
            // 当前页面没有正在下载的任务
            tv_all_operate.setCompoundDrawablesWithIntrinsicBounds(allStartDrawable, null, null, null);
            tv_all_operate.setText(R.string.all_start);
            hasDownloadDoingTasks = false;
        }
    }

    @Override
    protected ViewHolder getItemView(int position, Object obj) {
        if (obj != null) {
            DDDownloadBean tempBean = (DDDownloadBean) obj;
            // Page-detail rows use a grouped item view that gets the child beans; every other type
            // uses the single item view.
            if (TextUtils.equals(tempBean.getDownLoadType(), DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)) {
                DDDownloadIPageCacheItemView pageView = new DDDownloadIPageCacheItemView(mContext, mStyleConfig);
                pageView.hideLoadingUI(false);
                pageView.setChildren(tempBean.getChileBeans());
                // Listeners are attached when the holder is created, so each new holder is bound
                // to the callbacks of the bean at this position.
                setItemListener(position, pageView);
                return pageView;
            } else {
                DDDownloadItemView itemView = new DDDownloadItemView(mContext, mStyleConfig);
                itemView.hideLoadingUI(false);
                setItemListener(position, itemView);
                return itemView;
            }
        } else {
            return null;
        }

    }

    private void setItemListener(int position, ViewHolder holder) {
        if (downloadDoingList != null && downloadDoingList.size() > 0) {
            // A grouped row registers every child against its own child item view, passing the
            // child index, not the row position, as the position.
            if (downloadDoingList.get(position).getChileBeans() != null) {
                for (int i = 0; i < downloadDoingList.get(position).getChileBeans().size(); i++) {
                    setListener(downloadDoingList.get(position).getChileBeans().get(i), i, ((DDDownloadIPageCacheItemView) holder).getChildItem(i));
                }
            } else {
                setListener(downloadDoingList.get(position), position, holder);
            }
        }
    }

    @Override
    protected int getDownloadViewTypeCount() {

        // Two kinds of item view exist: the grouped page-detail view and the single download view.
        return 2;
    }

    @Override
    protected int getDownloadItemViewType(int position) {
        if (downloadDoingList != null && downloadDoingList.size() > 0) {
            // The view type is the hash code of the row's download-type string, and 0 when the
            // list is empty.
            return downloadDoingList.get(position).getDownLoadType().hashCode();
        } else {
            return 0;
        }

    }

    @Override
    protected void getDownloadView(int position, ViewHolder holder) {
        // Refreshes the check box of each row on every bind: shown only in delete mode, ticked
        // when the row's bean is selected.
        if (holder == null) {
            return;
        }
        if (holder instanceof ItemChooseInterface) {
            ItemChooseInterface itemChoose = (ItemChooseInterface) holder;
            if (itemChoose == null) {
                return;
            }
            itemChoose.setIsShowItemChoose(isDelete);
            if (downloadDoingList != null && downloadDoingList.size() > 0) {
                DDDownloadBean item = downloadDoingList.get(position);
                itemChoose.setIsItemChoose(selectItems.contains(item));
            }
        }

        // The delete button is redrawn only when the selection size has changed since the last
        // bind, not on every row bind.
        if (isDelete && lastSelectSize != selectItems.size()) {
            handlerBottomDelete(selectItems.size() > 0);
            lastSelectSize = selectItems.size();
        }

    }

    private void handlerBottomDelete(boolean isEnabled) {
        tv_delete.setClickable(isEnabled);
        // With 2 selected the button reads the delete label plus "(2)" in dark grey and is
        // clickable; with none it is light grey, has no count and is not clickable.
        tv_delete.setTextColor(Color.parseColor(isEnabled ? "#333333" : "#bababa"));
        tv_delete.setText(isEnabled ? (getString(R.string.alsavo_string_100) + "(" + selectItems.size() + ")") : getString(R.string.alsavo_string_100));
    }

    @Override
    protected void doActionBarCancel() {
        // Leaving delete mode brings back the all-operate button and drops the selection, so no
        // row keeps a tick.
        super.doActionBarCancel();
        showAllOperate(true);
        selectItems.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doActionBarDelete() {
        // Entering delete mode swaps the bar to choose-all and delete, and redraws so check boxes
        // appear on every row.
        super.doActionBarDelete();
        showAllOperate(false);
        listAdapter.notifyDataSetChanged();
    }

    public void showAllOperate(boolean isAllOperate) {
        // The all-operate button and the delete-mode pair are never visible at the same time.
        rl_all_operate.setVisibility(isAllOperate ? View.VISIBLE : View.GONE);
        tv_choose_all.setVisibility(isAllOperate ? View.GONE : View.VISIBLE);
        tv_delete.setVisibility(isAllOperate ? View.GONE : View.VISIBLE);
    }

    public void showBottomBar(boolean isShow) {
        // Hiding the bar also shows the list's empty state, since it is only hidden once no rows
        // remain.
        ll_bottom_delete.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            lv_download_doing.showEmpty();
        }
    }
}
