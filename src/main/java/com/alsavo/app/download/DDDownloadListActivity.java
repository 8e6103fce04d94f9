/*
 * Shows finished downloads (files and offline page caches), opens one on tap, or in delete mode
 * lets the user select rows and delete them. init wires the list, the click handlers and the
 * task-count listener, then appendData loads the manager's finished beans into downloadFinishList
 * and finishBeanMap, which is keyed by bean id. selectItems holds the ids of checked rows, and
 * getDownloadView and handlerBottomDelete show that state in the rows and the delete button.
 * Deletion runs on a background thread, and the rows are then removed on the UI thread.
 */
package com.alsavo.app.download;

import android.app.Dialog;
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
import com.alsavo.app.download.callback.DDDownloadTaskCountListener;
import com.alsavo.app.download.item.DDDownloadIPageCacheItemView;
import com.alsavo.app.download.item.DDDownloadItemView;
import com.alsavo.app.download.item.ItemChooseInterface;
import com.alsavo.app.download.utils.DDDownloadFileUtils;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.app.download.utils.DDOpenPageOffLineUtil;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.utils.DDOffLineCacheUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v3.android.Color;
import com.alsavo.dduri.DDUriController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDDownloadListActivity extends DDDownloadBaseActivity implements View.OnClickListener, DDDownloadTaskCountListener {
	@InjectByName
	private RelativeLayout rl_go_download_doing;
	@InjectByName
	private TextView tv_task_num;
	@InjectByName
	private LinearLayout ll_bottom_delete;
	@InjectByName
	private TextView tv_choose_all, tv_delete;
	@InjectByName
	private ListViewLayout lv_download_finish;
	private DataAdapter listAdapter;
	/**
	 * Ids of the rows checked in delete mode; both the toggle and choose-all check contains first,
	 * so an id is held at most once.
	 */
	private List<String> selectItems;
	/**
	 * Replaced by the manager's list on every appendData; item clicks map list position p to index
	 * p-1 here.
	 */
	private ArrayList<DDDownloadBean> downloadFinishList;
	/**
	 * Selection size last shown on the delete button; starting at -1 makes the first row bound in
	 * delete mode refresh the button.
	 */
	private int lastSelectSize = -1;
	/**
	 * Turns selected ids back into beans when deleting; rebuilt by appendData, where a later bean
	 * with a duplicate id wins.
	 */
	private Map<String, DDDownloadBean> finishBeanMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.download_list_activity, null,
				false);
		setContentView(view);
		Injection.init2(mContext, view);
		init();
	}

	private void init() {
		selectItems = new ArrayList<String>();
		downloadFinishList = new ArrayList<DDDownloadBean>();
		finishBeanMap = new HashMap<String, DDDownloadBean>();
		if (!DDSystemUtils.isNetworkAvailable(this)) {
			DDToast.showToast(getString(R.string.alsavo_string_203));
		}
		listAdapter = new DDDownloadBaseActivity.DownloadDataAdapter(null);
		lv_download_finish.removeHeaderView();
		lv_download_finish.getListView().setPullRefreshEnable(false);
		lv_download_finish.getListView().setPullLoadEnable(true);
		lv_download_finish.getListView().stopRefresh();
		lv_download_finish.getListView().setVerticalScrollBarEnabled(true);
		lv_download_finish.getListView().setAdapter(listAdapter);
		lv_download_finish.setEmptyImage(R.drawable.dd_tip_empty_download_2x);
		lv_download_finish.setAllowRefresh(false);
		lv_download_finish.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped, so position p reads index p-1; with 3 items, position 3
				// reads index 2 and position 4 fails the size check.
				if(position==0){
					return;
				}
				if (downloadFinishList == null || downloadFinishList.size() < (position)) {
					DDLog.e("DDDownloadListActivity",
							"downloadFinishList == null || downloadFinishList.size() < (position)");
					return;
				}
				DDDownloadBean bean = downloadFinishList.get(position-1);
				if(bean == null){
					return;
				}
				// In delete mode a tap toggles the id, and rebinding lets getDownloadView redraw
				// the check marks and the delete button.
				if (isDelete) {
					String beanId = bean.getId();
					if (selectItems.contains(beanId)) {
						selectItems.remove(beanId);
					} else {
						selectItems.add(beanId);
					}
					listAdapter.notifyDataSetChanged();
				} else {
					if(TextUtils.equals(bean.getDownLoadType(), DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)){// 页面离线缓存
						DDOpenPageOffLineUtil.openPage(mContext, bean);
					}else{// 文件下载
						// Null here covers both an empty stored path and a file that no longer
						// exists, and both show the same toast.
						File file = getDownloadFile(bean);
						if (file != null) {
							DDDownloadFileUtils.openFile(mContext, file, bean.getTitle());
						} else {
							DDToast.showToast(getString(R.string.no_sd_tip));
						}
					}
				}
			}
		});
		rl_go_download_doing.setOnClickListener(this);
		tv_choose_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		// Lets onChange refresh the count and reload the list when the manager reports a change.
		DDDownloadManager.getDownloadManager().setDownloadTaskCountListener(this);
		// The delete button starts disabled with no count until something is selected.
		handlerBottomDelete(false);
		appendData();
		setDownloadDoingNum(DDDownloadSQLite.getDownloadSqlite().getDownloadDoingCount());
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.download_list));
	}

	/**
	 * Old rows are cleared only when the adapter already holds some; a null or empty result shows
	 * the empty view and leaves finishBeanMap as it was.
	 */
	private void appendData() {
		if(listAdapter != null && listAdapter.getCount()>0){
			downloadFinishList.clear();
			listAdapter.clearData();
		}
		downloadFinishList = (ArrayList<DDDownloadBean>) DDDownloadManager.getDownloadManager()
				.getDownloadFinishNoChildLists();
		if (downloadFinishList == null || downloadFinishList.size() <=0) {
			lv_download_finish.showEmpty();
			return;
		}
		finishBeanMap.clear();
		for (DDDownloadBean bean : downloadFinishList) {
			finishBeanMap.put(bean.getId(), bean);
		}
		lv_download_finish.showData(downloadFinishList, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_go_download_doing) {
			DDUriController.openUri(mContext, "alsavo://download/downloading_list");
		} else if (v.getId() == R.id.tv_choose_all) {
			if (downloadFinishList == null || downloadFinishList.size() <= 0) {
				return;
			}
			// Choose-all toggles: with 5 rows and 2 selected, the 3 missing ids are added; with
			// all 5 selected, the selection is cleared.
			if (downloadFinishList.size() > selectItems.size()) {
				for (DDDownloadBean bean : downloadFinishList) {
					if (!selectItems.contains(bean.getId())) {
						selectItems.add(bean.getId());
					}
				}
			} else {
				selectItems.clear();
			}
			listAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.tv_delete) {
			// Deleting needs confirmation; cancel only dismisses the dialog, and the selection and
			// delete mode stay as they are.
			DDAlert.showAlertDialog(mContext, "", getString(R.string.alsavo_string_204),
					new DDAlert.OnAlertDialogCancelListener() {

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					}, new DDAlert.OnAlertDialogOkListener() {

						@Override
						public void onOK(Dialog dialog) {
							// The bottom bar is hidden and the delete icon restored before the
							// background work starts.
							tv_cancel_delete.setVisibility(View.GONE);
							img_delete_file.setVisibility(View.VISIBLE);
							ll_bottom_delete.setVisibility(View.GONE);
							// Deletes run off the UI thread; list and adapter changes are posted
							// back through runOnUiThread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									if(selectItems!=null&&finishBeanMap!=null){
										for(int i=0;i<selectItems.size();i++){
											DDDownloadBean bean = finishBeanMap.get(selectItems.get(i));
											if(bean!=null){
												// Each selected bean first loses its page cache; a
												// bean with child beans has the parent and then each
												// child deleted, and every bean gets a final
												// deleteDownload call.
												DDOffLineCacheUtils.deleteCache(bean.getPageCacheKey());
												// 删除子task
												if(bean.getChileBeans()!=null&&bean.getChileBeans().size()>0){
													DDDownloadManager.getDownloadManager().deleteDownload(bean);
													for(int j=0;j<bean.getChileBeans().size();j++){
														DDDownloadManager.getDownloadManager().deleteDownload(
																bean.getChileBeans().get(j));
													}
												}
												// 删除父task
												DDDownloadManager.getDownloadManager().deleteDownload(bean);
											}
										}
										
										// Selected beans are removed from both the list and the
										// adapter, then the selection is cleared, the button reset
										// and delete mode ended.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												for (String s : selectItems) {
													if(downloadFinishList!=null){
														DDDownloadBean bean = finishBeanMap.get(s);
														downloadFinishList.remove(bean);
														listAdapter.removeItem(bean);
													}
												}
												selectItems.clear();
												handlerBottomDelete(false);
												listAdapter.notifyDataSetChanged();
												isDelete = false;
											}
										});
										
									}
								}
							}).start();
						}
					});
		}
	}

	private File getDownloadFile(DDDownloadBean bean) {
		// Returns null for a null bean, an empty path or a path with no file behind it.
		if (bean == null || TextUtils.isEmpty(bean.getFileAbsolutePath())) {
			return null;
		}
		File file = new File(bean.getFileAbsolutePath());
		if (!file.exists()) {
			return null;
		}
		return file;
	}

	@Override
	protected void doActionBarCancel() {
		// Leaving delete mode hides the bottom bar and clears the selection; rebinding updates the
		// rows.
		super.doActionBarCancel();
		ll_bottom_delete.setVisibility(View.GONE);
		selectItems.clear();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void doActionBarDelete() {
		// Shows the bottom bar; rebinding lets getDownloadView show the choice boxes.
		super.doActionBarDelete();
		ll_bottom_delete.setVisibility(View.VISIBLE);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onChange(final int count) {
		// The count update and reload run through post rather than directly inside the listener
		// callback.
		post(new Runnable() {

			@Override
			public void run() {
				setDownloadDoingNum(count);
				appendData();
			}
		});

	}

	private void setDownloadDoingNum(int count) {
		// The running-task count is formatted into a string resource.
		tv_task_num.setText(getString(R.string.alsavo_string_205, count));
	}

	@Override
	protected ViewHolder getItemView(int position, Object obj) {
		if (obj == null) {
			return null;
		}
		if(TextUtils.equals(((DDDownloadBean) obj).getDownLoadType(), DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)){
			DDDownloadIPageCacheItemView pageCacheItem = new DDDownloadIPageCacheItemView(mContext, mStyleConfig);
			pageCacheItem.hideLoadingUI(true);
			return pageCacheItem;
		}
		DDDownloadItemView normalItem = new DDDownloadItemView(mContext, mStyleConfig);
		normalItem.hideLoadingUI(true);
		return normalItem;
	}

	@Override
	protected void getDownloadView(int position, ViewHolder holder) {
		if (holder == null) {
			return;
		}
		if (holder instanceof ItemChooseInterface) {
			ItemChooseInterface itemChoose = (ItemChooseInterface) holder;
			if (itemChoose != null) {
				itemChoose.setIsShowItemChoose(isDelete);
				if (downloadFinishList != null && downloadFinishList.size() > 0) {
					DDDownloadBean bean = downloadFinishList.get(position);
					itemChoose.setIsItemChoose(selectItems.contains(bean.getId()));
				}
			}
		}
		// The button is refreshed only when the selection size has changed since the last bind,
		// not on every row.
		if (isDelete && lastSelectSize != selectItems.size()) {
			handlerBottomDelete(selectItems.size() > 0);
			lastSelectSize = selectItems.size();
		}
		
	}

	@Override
	protected int getDownloadViewTypeCount() {
		return 2;
	}
	@Override
	protected int getDownloadItemViewType(int position) {

		if(downloadFinishList!=null && downloadFinishList.size()>0){
			if(!TextUtils.isEmpty(downloadFinishList.get(position).getDownLoadType()) && !downloadFinishList.get(position).getDownLoadType().equals(DDDownloadBean.DOWNLOAD_TYPE_NORMAL)){
				return 1;
			}
		}
		return 0;
	}
	/**
	 * With flag set, the button becomes clickable, uses the active color and shows the count, e.g.
	 * "(3)"; otherwise it is unclickable, uses the inactive color and shows only the label.
	 */
	private void handlerBottomDelete(boolean flag) {
		tv_delete.setClickable(flag);
		tv_delete.setTextColor(Color.parseColor(flag ? "#333333" : "#bababa"));
		tv_delete.setText(flag ? getString(R.string.alsavo_string_100) + "(" + selectItems.size() + ")" : getString(R.string.alsavo_string_100));
	}
}
