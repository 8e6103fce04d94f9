/*
 * Manages a queue of file downloads. Each requested bean is recorded both in memory and in a
 * SQLite store, then run as a runnable on a two-thread pool when the network allows. Runnables
 * report back through a callback that updates stored rows and forwards events to per-id listeners
 * on the main thread through a Handler. Three maps keyed by bean id share the state: entityMap
 * holds known unfinished beans, taskMap holds submitted runnables, and listenerMap holds UI
 * listeners. Page-detail beans act as parents: only their children run, and a parent is marked
 * complete once every child row is complete.
 */
package com.alsavo.app.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.callback.DDDownloadCallback;
import com.alsavo.app.download.callback.DDDownloadListener;
import com.alsavo.app.download.callback.DDDownloadTaskCountListener;
import com.alsavo.app.download.callback.DDDownloadTasksStateListener;
import com.alsavo.app.download.runnable.DDDownloadRunnable;
import com.alsavo.app.download.utils.DDDownloadSQLite;
import com.alsavo.base.context.DDApplication;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDFileUtils;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.baseui.context.DDSettingSharePreference;
import com.alsavo.baseui.dialog.DDToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @ClassName: DDDownloadManager
 * @Description: 下载管理类
 * 
 */
public class DDDownloadManager {

	/**
	 * At most two runnables execute at once; further submitted tasks wait in the pool's queue
	 * while already sitting in taskMap.
	 */
	private static final int DEFAULT_DOWNLOAD_TASK_SIZE = 2;
	/**
	 * Values given to the task-list state listener and returned by getTasksCurrentState: 2 if any
	 * entityMap bean is downloading or waiting, 0 if beans exist but none is, 1 if entityMap is
	 * empty.
	 */
	public static final int TASKS_HAVE_DOWNLOADING = 2;
	public static final int TASKS_NO_DOWNLOAD = 1;
	public static final int TASKS_NO_DOWNLOADING = 0;
	// 任务线程池
	private ExecutorService mPool;
	/**
	 * Created lazily by getDownloadManager, which is the only caller of the private constructor.
	 */
	public static DDDownloadManager manager;
	// 存储等待队列的任务
	private Map<String, DDDownloadBean> entityMap;
	// 存储执行队列的任务
	private Map<String, DDDownloadRunnable> taskMap;
	// 存储任务进度的回掉
	private Map<String, DDDownloadListener> listenerMap;
	// 下载的数据列表
	private List<DDDownloadBean> mDownloadBeanList;
	/**
	 * Receives the store's downloading-row count whenever notifyTaskCountChanged runs.
	 */
	private DDDownloadTaskCountListener downloadTaskCountListener;
	private DDDownloadTasksStateListener downloadTasksStateListener;
	private DDDownloadSQLite mDownloadSqlite;
	/**
	 * Bound to the main looper; start, pause, progress, complete and fail events from pool threads
	 * are posted through it, so listeners and completion bookkeeping run on the main thread.
	 */
	private Handler mHandler;

	public static DDDownloadManager getDownloadManager() {
		if (manager == null) {
			manager = new DDDownloadManager();
		}
		return manager;
	}

	private DDDownloadManager() {
		mPool = Executors.newFixedThreadPool(DEFAULT_DOWNLOAD_TASK_SIZE);
		init();
	}

	/**
	 * Each call returns a new callback, and doDownLoad gives one to each runnable. Start, pause
	 * and progress check for a listener before posting and again inside the posted Runnable,
	 * because the listener may be removed in between.
	 */
	private DDDownloadCallback getDownloadCallback() {
		return new DDDownloadCallback() {

			@Override
			public void onPre(DDDownloadBean entity, long fileSize) {
				super.onPre(entity, fileSize);
			}

			@Override
			public void onStart(DDDownloadBean entity, long location) {
				super.onStart(entity, location);
				// The bean and its parent are marked downloading in the store before the listener
				// hears of the start.
				startDownload(entity);
				if (listenerMap.containsKey(entity.getId())) {
					final String id = entity.getId();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listenerMap.containsKey(id)) {
								DDDownloadListener downloadListener = listenerMap
										.get(id);
								if (downloadListener != null) {
									downloadListener.onStart(location);
								}
							}
						}
					});
				}
			}

			@Override
			public void onPause(DDDownloadBean entity, long location) {
				super.onPause(entity, location);

				if (listenerMap.containsKey(entity.getId())) {
					final String id = entity.getId();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listenerMap.containsKey(id)) {
								DDDownloadListener downloadListener = listenerMap
										.get(id);
								if (downloadListener != null) {
									downloadListener.onPause(location);
								}
							}
						}
					});
				}
			}

			@Override
			public void onComplete(DDDownloadBean entity) {
				super.onComplete(entity);
				final String id = entity.getId();
				mHandler.post(new Runnable() {
					public void run() {
						// Completion bookkeeping runs on the main thread, so the map removals
						// inside it happen there too.
						completeDownload(id);
					}
				});
			}

			@Override
			public void onFail(DDDownloadBean entity, String error) {
				super.onFail(entity, error);
				final String id = entity.getId();
				mHandler.post(new Runnable() {
					public void run() {
						failDownload(id, error);
					}
				});
			}

			@Override
			public void onProgress(DDDownloadBean entity, long currentSize) {
				super.onProgress(entity, currentSize);
				if (listenerMap.containsKey(entity.getId())) {
					final String id = entity.getId();
					// The total is read on the callback's thread, so the posted call uses the
					// value current at this event.
					final long totalSize = entity.getTotalSize();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (listenerMap.containsKey(id)) {
								DDDownloadListener downloadListener = listenerMap
										.get(id);
								if (downloadListener != null) {
									downloadListener.onProgress(totalSize,
											currentSize);
								}
							}
						}
					});
				}
			}

			@Override
			protected void updateEntity(DDDownloadBean entity) {
				super.updateEntity(entity);
				String id = entity.getId();
				// Only beans still held in entityMap are merged and saved; a deleted or completed
				// bean has already been removed, so a late update from its runnable does not
				// rewrite its row.
				DDDownloadBean held = entityMap.get(id);
				if (held != null) {
					held.update(entity);
					mDownloadSqlite.updateDBData(id, entity);
				}
			}

			@Override
			public void onUpdateSpeed(DDDownloadBean entity, long speed) {
				super.onUpdateSpeed(entity, speed);
				if (listenerMap.containsKey(entity.getId())) {
					DDDownloadListener downloadListener = listenerMap
							.get(entity.getId());
					if (downloadListener != null) {
						// Unlike the other events, speed is passed to the listener directly on the
						// thread that invokes this callback.
						downloadListener.onUpdateSpeed(entity, speed);
					}
				}
			}
		};
	}

	/**
	 * @Title: init
	 * @Description: 初始化
	 * 
	 */
	private void init() {
		mHandler = new Handler(Looper.getMainLooper());
		// Insertion order is kept, so startAllDownloadTask and the state scans visit beans in the
		// order they were added or loaded.
		entityMap = new LinkedHashMap<String, DDDownloadBean>();
		taskMap = new HashMap<String, DDDownloadRunnable>();
		listenerMap = new HashMap<String, DDDownloadListener>();
		mDownloadSqlite = DDDownloadSQLite.getDownloadSqlite();
	}

	/**
	 * 
	 * @Title: getAllSyncDownloadingLists
	 * @Description: 同步获取下载过的全部数据
	 * @return
	 * 
	 */
	public List<DDDownloadBean> getAllSyncDownloadingLists() {
		// The cached list is reloaded from the store only when null or empty; a non-empty list
		// from an earlier call or from doDownLoad is reused as is.
		if (mDownloadBeanList == null || mDownloadBeanList.size() <= 0) {
			mDownloadBeanList = mDownloadSqlite.getAllDownloadDoingList();
		}
		// new map
		entityMap.clear();
		for (int i = 0; i < mDownloadBeanList.size(); i++) {
			DDDownloadBean entity = mDownloadBeanList.get(i);
			// Page-detail parents stay in the returned list but not in entityMap, since only their
			// children are queued and tracked.
			if (!TextUtils.equals(DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL, entity.getDownLoadType())) {
				entityMap.put(entity.getId(), entity);
			}
		}
		// 在正在下载的列表中移除下载完成的单项
		if (mDownloadBeanList != null) {
			// Complete beans are gathered first and removed with removeAll afterwards. For
			// example, [A waiting, B complete, C paused] returns [A, C], and entityMap ends with A
			// and C.
			Iterator<DDDownloadBean> it = mDownloadBeanList.iterator();
			List<DDDownloadBean> cached = new ArrayList<DDDownloadBean>();
			while (it.hasNext()) {
				DDDownloadBean currentEntity = it.next();
				if (currentEntity != null
						&& currentEntity.getState() == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
					cached.add(currentEntity);
					entityMap.remove(currentEntity.getId());
				}
			}
			mDownloadBeanList.removeAll(cached);
		}
		return mDownloadBeanList;
	}

	/**
	 * Reads unfinished top-level rows fresh on each call and attaches children, with back-links,
	 * to page-detail parents. A parent whose children are all complete is promoted to complete in
	 * the store and then dropped from the result. A parent with no children leaves isAllSub true,
	 * so it is promoted too.
	 */
	public List<DDDownloadBean> getSyncDownloadingNoChildLists() {
		List<DDDownloadBean> downloadDoingNoChildList = mDownloadSqlite
				.getDownloadDoingNoChildList();
		for (int i = 0; i < downloadDoingNoChildList.size(); i++) {
			DDDownloadBean entity = downloadDoingNoChildList.get(i);
			if (entity != null
					&& TextUtils.equals(entity.getDownLoadType(),
							DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)) {
				boolean isAllSub = true;
				entity.setChileBeans(mDownloadSqlite
						.getPageDetailDownloadChildList(entity.getId()));
				for (int j = 0; j < entity.getChileBeans().size(); j++) {
					entity.getChileBeans().get(j).setParent(entity);
					if (entity.getChileBeans().get(j).getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
						isAllSub = false;
					}
				}
				if (isAllSub
						&& entity.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
					entity.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
					mDownloadSqlite.updateDBData(
							entity.getId(), entity);
					notifyTaskCountChanged();
				}
			}
		}

		// 在正在下载的列表中移除下载完成的单项
		if (downloadDoingNoChildList != null) {
			Iterator<DDDownloadBean> it = downloadDoingNoChildList.iterator();
			List<DDDownloadBean> cached = new ArrayList<DDDownloadBean>();
			while (it.hasNext()) {
				DDDownloadBean currentEntity = it.next();
				if (currentEntity != null
						&& currentEntity.getState() == DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
					cached.add(currentEntity);
				}
			}
			downloadDoingNoChildList.removeAll(cached);
		}
		return downloadDoingNoChildList;
	}

	/**
	 * Reads finished rows and links page-detail parents to their children; no state is changed.
	 */
	public List<DDDownloadBean> getDownloadFinishNoChildLists() {
		List<DDDownloadBean> downloadFinishList = mDownloadSqlite
				.getDownloadFinishList();
		for (int i = 0; i < downloadFinishList.size(); i++) {
			DDDownloadBean entity = downloadFinishList.get(i);
			if (entity != null
					&& TextUtils.equals(entity.getDownLoadType(),
							DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)) {
				entity.setChileBeans(mDownloadSqlite
						.getPageDetailDownloadChildList(entity.getId()));
				for (int j = 0; j < entity.getChileBeans().size(); j++) {
					entity.getChileBeans().get(j).setParent(entity);
				}
			}
		}
		return downloadFinishList;
	}

	public int getDownloadingCount() {
		return mDownloadSqlite.getDownloadDoingCount();
	}

	/**
	 * 
	 * @Title: setListener
	 * @Description: 通过id 设置任务下载的监听回掉
	 * @param id
	 * @param listener
	 * 
	 */
	public void setListener(String id, DDDownloadListener listener) {
		// A null listener leaves any listener already set for the id in place, so
		// doDownLoad(entity, null) keeps an earlier one.
		if (listener != null) {
			listenerMap.put(id, listener);
		}
	}

	/**
	 * @Title: doDownLoad
	 * @Description: 通过初始化一个DDDownloadBean对象进行下载
	 * @param url
	 * @param basePath
	 * @param path
	 * 
	 */
	public void doDownLoad(String url, String basePath, String path) {
		doDownLoad(DDDownloadBean.buildDownloadEntity(url, basePath, path), null);
	}

	public void doDownLoad(List<String> ids, String packageName, String path,
			String tempName, String iospath, Object ext) {
		doDownLoad(DDDownloadBean.buildDownloadMultiEntity(ids, packageName,
				path, tempName, iospath, ext), null);
	}

	/**
	 * 添加一个下载任务 url不能为null
	 * 
	 * @Title: doDownLoad
	 * @param entity
	 * @param listener
	 * 
	 */
	public void doDownLoad(DDDownloadBean entity,
			DDDownloadListener listener) {
		// A null bean is logged and the method returns without queueing any task.
		if (entity == null) {
			mDownloadSqlite.addDownloadEntityToDB(entity);
			DDLog.e("DDDownloadManager", "doDownLoad(), entity == null");
			return;
		}
		// A page-detail bean with children is stored only as a row, and each child recurses
		// through this method to be queued. A page-detail bean whose child list is null falls
		// through and is queued like an ordinary bean.
		if (TextUtils.equals(entity.getDownLoadType(), DDDownloadBean.DOWNLOAD_TYPE_PAGE_DETAIL)
				&& entity.getChileBeans() != null) {
			// 将主任务添加到数据库
			mDownloadSqlite.addDownloadEntityToDB(entity);
			for (int i = 0; i < entity.getChileBeans().size(); i++) {
				// 将子任务添加到数据库 子任务进行下面的操作
				doDownLoad(entity.getChileBeans().get(i), null);
			}
			return;
		}
		if (mDownloadBeanList == null) {
			mDownloadBeanList = new ArrayList<DDDownloadBean>();
		}
		String id = entity.getId();
		// Waiting is set before the row is written, so the stored state is waiting even if no
		// runnable is started below.
		entity.setState(DDDownloadBean.DOWNLOAD_STATE_WAITING);
		setListener(id, listener);
		// For a known id, the passed bean's data is written to its row, but the runnable below
		// gets the instance already held in entityMap.
		if (!entityMap.containsKey(id)) {
			entityMap.put(id, entity);
			mDownloadBeanList.add(entity);
			mDownloadSqlite.addDownloadEntityToDB(entity);
		} else {
			mDownloadSqlite.updateDBData(id, entity);
		}
		// An id in taskMap already has a submitted runnable, so no second one is made; its state
		// and listener were still updated above.
		if (taskMap.containsKey(id)) {
			return;
		}
		if (DDSystemUtils.isNetworkAvailable(DDApplication.getApp())) {
			// A runnable starts only on Wi-Fi or when the setting allows other networks; otherwise
			// the bean stays waiting, with no task and no toast.
			if ((DDSystemUtils.getNetType().equalsIgnoreCase("WIFI") || DDSettingSharePreference
					.getSp().isDownloadWithoutWifi())) {
				DDDownloadRunnable downloadRunnable = new DDDownloadRunnable(
						entityMap.get(id), getDownloadCallback());
				taskMap.put(id, downloadRunnable);
				mPool.execute(downloadRunnable);
				notifyTaskCountChanged();
				// 通知listener 下载状态
				notifyTaskListState();
			}
		} else {
			DDToast.showToast(DDApplication.getApp().getString(
					R.string.connect_network));
		}
	}

	/**
	 * 将任务及其父任务标记为正在下载
	 * 
	 * @Title: startDownload
	 * @param entity
	 * 
	 */
	public void startDownload(DDDownloadBean entity) {
		// The parent row is written only when the parent is not already downloading, so among
		// several children only the first to start updates it.
		entity.setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
		mDownloadSqlite.updateDBData(entity.getId(), entity);
		if (entity.getParent() != null
				&& entity.getParent().getState() != DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING) {
			entity.getParent().setState(DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING);
			mDownloadSqlite.updateDBData(entity.getParent().getId(),
					entity.getParent());
		}
	}

	/**
	 * 暂停下载
	 * 
	 * @Title: pauseDownload
	 * @param url
	 * 
	 */
	public void pauseDownload(String url) {
		pauseDownload(url, DDDownloadBean.DOWNLOAD_STATE_PAUSE);
	}

	/**
	 * 暂停下载
	 * 
	 * @Title: pauseDownload
	 * @param url
	 * @param state
	 * 
	 */
	public void pauseDownload(String url, int state) {
		// The argument is used as the map key, the same key doDownLoad stores under the bean id.
		if (taskMap.containsKey(url)) {
			// The runnable is flagged to pause and dropped from taskMap, so a later doDownLoad can
			// submit a new one; the bean stays in entityMap with the given state.
			taskMap.get(url).setPause(true);
			taskMap.remove(url);
		}
		if (entityMap.containsKey(url)) {
			DDDownloadBean entity = entityMap.get(url);
			entity.setState(state);
			mDownloadSqlite.updateDBData(url, entity);
		}
		// 通知listener 下载状态
		notifyTaskListState();
	}

	/**
	 * For a child bean (non-empty parent id), its own row is written as complete before sibling
	 * rows are read, so it counts itself. Example: three children with two already complete, the
	 * third finishes, every row reads complete, and the parent row is set to complete.
	 */
	private void completeDownload(String id) {
		if (listenerMap.containsKey(id)) {
			listenerMap.get(id).onComplete();
		}
		// A bean no longer in entityMap, for example one deleted meanwhile, gets no store writes
		// here, only the map cleanup below.
		if (entityMap.containsKey(id)) {
			DDDownloadBean entity = entityMap.get(id);
			if (TextUtils.isEmpty(entity.getParentId())) {
				entity.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
				mDownloadSqlite.updateDBData(id, entity);
			} else {
				entity.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
				DDDownloadSQLite.getDownloadSqlite().updateDBData(
						entity.getId(), entity);
				DDDownloadBean parentEntity = mDownloadSqlite
						.findDBDataById(entity.getParentId());
				List<DDDownloadBean> allChildList = mDownloadSqlite
						.getPageDetailDownloadChildList(entity.getParentId());
				boolean isAllSubFinish = true;
				for (int i = 0; i < allChildList.size(); i++) {
					if (allChildList.get(i).getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE) {
						isAllSubFinish = false;
					}
				}
				if (isAllSubFinish) {
					parentEntity.setState(DDDownloadBean.DOWNLOAD_STATE_COMPLETE);
					DDDownloadSQLite.getDownloadSqlite().updateDBData(
							parentEntity.getId(), parentEntity);
				}
			}
		}
		// 下载结束时，移除监听者和map
		listenerMap.remove(id);
		entityMap.remove(id);
		taskMap.remove(id);
		// Counts and states are reported only after the id has left all three maps.
		notifyTaskCountChanged();
		// 通知下载onComplete
		notifyTaskListState();
	}

	/**
	 * Failure leaves the bean in entityMap with its current state, so continueDownload or
	 * startAllDownloadTask can queue it again; only its listener and runnable entries are dropped.
	 */
	private void failDownload(String id, String err) {
		if (listenerMap.containsKey(id)) {
			DDDownloadListener downloadListener = listenerMap.get(id);
			if (downloadListener != null) {
				downloadListener.onFail(err);
			}
		}
		listenerMap.remove(id);
		taskMap.remove(id);
		notifyTaskListState();
	}

	/**
	 * 删除下载
	 * 
	 * @Title: deleteDownload
	 * @Description: 删除下载
	 * @param entity
	 * 
	 */
	public void deleteDownload(DDDownloadBean entity) {
		// The entity is removed from entityMap before the runnable is paused, so any later
		// updateEntity call for this id no longer writes its row; it leaves the cached list too,
		// which getAllSyncDownloadingLists would otherwise put back into entityMap.
		String id = entity.getId();
		entityMap.remove(id);
		if (mDownloadBeanList != null) {
			mDownloadBeanList.remove(entity);
		}
		if (taskMap.containsKey(id)) {
			taskMap.get(id).setPause(true);
			notifyTaskCountChanged();
		}
		DDFileUtils.deleteFile(entity.getFileAbsolutePath());
		DDDownloadSQLite.getDownloadSqlite().deleteDBDownloadEntity(entity);
		listenerMap.remove(id);
		taskMap.remove(id);
		notifyTaskCountChanged();
		// 通知listener 下载状态
		notifyTaskListState();
	}

	/**
	 * A null array is ignored; each element is deleted in turn with the single-bean overload.
	 */
	public void deleteDownload(DDDownloadBean... deleteEntity) {
		if (deleteEntity == null)
			return;
		for (int i = 0; i < deleteEntity.length; i++) {
			deleteDownload(deleteEntity[i]);
		}
	}

	/**
	 * 
	 * @Title: continueDownload
	 * @Description: 继续下载
	 * @param id
	 * @param listener
	 * 
	 */
	public void continueDownload(String id, DDDownloadListener listener) {
		// Unknown ids are ignored. A known bean goes back through doDownLoad, which updates its
		// existing row and submits a new runnable if none is in taskMap.
		if (entityMap.containsKey(id)) {
			DDDownloadBean entity = entityMap.get(id);
			doDownLoad(entity, listener);
		}
	}

	/**
	 * @Title: pauseAllDownloadTask
	 * 
	 */
	public void pauseAllDownloadTask() {
		// pauseDownload changes taskMap and bean states but not entityMap keys, so iterating the
		// key set here is unaffected. Every bean that is not complete, paused or network-paused
		// gets the plain pause state.
		for (String id : entityMap.keySet()) {
			DDDownloadBean downloadEntity = entityMap.get(id);
			if (downloadEntity != null
					&& downloadEntity.getState() != DDDownloadBean.DOWNLOAD_STATE_COMPLETE
					&& downloadEntity.getState() != DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED
					&& downloadEntity.getState() != DDDownloadBean.DOWNLOAD_STATE_PAUSE) {
				pauseDownload(id);
			}
		}
	}

	/**
	 * Only downloading or waiting beans get the network-paused state, so beans paused by
	 * pauseDownload keep their own state.
	 */
	public void pauseAllDownloadByNetWorkChangedTask() {
		for (String id : entityMap.keySet()) {
			DDDownloadBean downloadEntity = entityMap.get(id);
			if (downloadEntity != null
					&& (downloadEntity.getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING || downloadEntity
							.getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING)) {
				pauseDownload(id, DDDownloadBean.DOWNLOAD_STATE_PAUSE_BY_NETWORK_CHANDED);
			}
		}
	}

	/**
	 * 开始全部任务
	 * 
	 * @Title: startAllDownloadTask
	 * 
	 */
	public void startAllDownloadTask() {
		// An empty entityMap is first filled from the store, so after a fresh start this re-queues
		// every unfinished non-parent bean; doDownLoad adds no new keys for these ids, so
		// iteration continues.
		if (entityMap.size() == 0) {
			getAllSyncDownloadingLists();
		}
		for (String id : entityMap.keySet()) {
			doDownLoad(entityMap.get(id), listenerMap.get(id));
		}
	}

	/**
	 * 设置下载数量监听回调
	 * 
	 * @Title: setDownloadTaskCountListener
	 * @param downloadTaskCountListener
	 * 
	 */
	public void setDownloadTaskCountListener(
			DDDownloadTaskCountListener downloadTaskCountListener) {
		this.downloadTaskCountListener = downloadTaskCountListener;
	}

	/**
	 * 通知下载任务数量的变化
	 * 
	 * @Title: notifyTaskCountChanged
	 * 
	 */
	private void notifyTaskCountChanged() {
		// The reported count comes from the store's downloading rows, not from the in-memory maps.
		if (downloadTaskCountListener != null && entityMap != null) {
			downloadTaskCountListener.onChange(getDownloadingCount());
		}
	}

	/**
	 * 
	 * @Title: setDownloadTasksStateListener
	 * @Description: 设置当任务列表状态的变化监听
	 * @param downloadTasksStateListener
	 * 
	 */
	public void setDownloadTasksStateListener(
			DDDownloadTasksStateListener downloadTasksStateListener) {
		this.downloadTasksStateListener = downloadTasksStateListener;
	}

	/**
	 * The scan stops at the first downloading or waiting bean. For example, [paused, waiting]
	 * reports 2, [paused, complete] reports 0, and an empty map reports 1.
	 */
	private synchronized void notifyTaskListState() {
		if (downloadTasksStateListener != null) {
			if (entityMap != null && entityMap.size() > 0) {
				Iterator<String> iterator = entityMap.keySet().iterator();
				while (iterator.hasNext()) {
					DDDownloadBean downloadBean = entityMap.get(iterator.next());
					if (downloadBean.getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING
							|| downloadBean.getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
						downloadTasksStateListener
								.onStateChange(TASKS_HAVE_DOWNLOADING);
						return;
					}
				}
				downloadTasksStateListener.onStateChange(TASKS_NO_DOWNLOADING);
			} else {
				downloadTasksStateListener.onStateChange(TASKS_NO_DOWNLOAD);
			}
		}
	}

	/**
	 * 
	 * @Title: getTasksCurrentState
	 * @Description: 获取当前任务的状态
	 * @return
	 * 
	 */
	public int getTasksCurrentState() {
		// Uses the same rules as notifyTaskListState but returns the value instead of notifying a
		// listener.
		if (entityMap != null && entityMap.size() > 0) {
			Iterator<String> iterator = entityMap.keySet().iterator();
			while (iterator.hasNext()) {
				DDDownloadBean downloadBean = entityMap.get(iterator.next());
				if (downloadBean.getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING
						|| downloadBean.getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
					return TASKS_HAVE_DOWNLOADING;
				}
			}
			return TASKS_NO_DOWNLOADING;
		} else {
			return TASKS_NO_DOWNLOAD;
		}
	}

}
