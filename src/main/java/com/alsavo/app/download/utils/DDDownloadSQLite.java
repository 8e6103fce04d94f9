/*
 * Persists download records (DDDownloadBean rows) in a DDSqlite database reached through one
 * lazily created shared instance, and answers queries about them for the current member. Opening
 * the database at DB_VERSION_3 passes UPDATE_LISTENER, whose upgrade steps add any missing columns
 * and stamp existing rows with the member id. Every list query filters on username built from
 * getMemberId, and many also use parentId: null to keep only top-level tasks, or a given value to
 * fetch a parent's children. String values go through escapeSql before they are spliced into WHERE
 * clauses.
 */
package com.alsavo.app.download.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.base.DDBuildConfig;
import com.alsavo.base.context.DDApplication;
import com.alsavo.base.db.DBUpdateHelper;
import com.alsavo.base.db.DDSqlite;
import com.alsavo.base.db.reflect.ClassUtils;
import com.alsavo.base.db.table.TableInfo;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.user.DDMemberManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DDDownloadSQLite {

    /**
     * Filled lazily by getDownloadSqlite; the constructor is private, so that method is the only
     * place in this class that creates an instance.
     */
    public static DDDownloadSQLite mDownloadSQLite;

    // DB版本2, 新增的列: pageCacheKey, downLoadType, parentId, pageUri, option
    private static final int DB_VERSION_2 = 2;

    private static final int DB_VERSION_3 = 3;// 添加用户信息做区分

    private DDSqlite mSQLite;

    /**
     * The version checks are cumulative: a version 1 file runs both blocks and a version 2 file
     * runs only the username block. Each ALTER runs only when checkColumnExist reports the column
     * absent, so a column that already exists is left alone.
     */
    private static final DDSqlite.DbUpdateListener UPDATE_LISTENER = new DDSqlite.DbUpdateListener() {
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DDLog.e("DDDownloadSQLite", "update_db, 需要更新DDDownloadBean表");
            // Called first so the DDDownloadBean table is checked before any ALTER TABLE runs
            // against it.
            DBUpdateHelper.checkTableExist(db, DDDownloadBean.class);
            TableInfo tableInfo = TableInfo.get(DDDownloadBean.class);
            String tableName = ClassUtils.getTableName(DDDownloadBean.class);
            if (oldVersion < DB_VERSION_2) {
                // Column changes are skipped when TableInfo.get returns null, yet the success log
                // below still runs.
                if (tableInfo != null) {
                    if (!checkColumnExist(db, tableName, "pageCacheKey")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'pageCacheKey' TEXT");
                    }
                    if (!checkColumnExist(db, tableName, "downLoadType")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'downLoadType' TEXT");
                    }
                    if (!checkColumnExist(db, tableName, "parentId")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'parentId' TEXT");
                    }
                    if (!checkColumnExist(db, tableName, "pageUri")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'pageUri' TEXT");
                    }
                    if (!checkColumnExist(db, tableName, "option")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'option' TEXT");
                    }
                }
                DDLog.e("DDDownloadSQLite", "update_db, success");
            }
            if (oldVersion < DB_VERSION_3) {
                if (tableInfo != null) {
                    if (!checkColumnExist(db, tableName, "username")) {
                        db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN 'username' TEXT");
                    }
                    // Every existing row, including rows written before users were separated, is
                    // assigned to whichever member is signed in during the upgrade; with no member
                    // the value is an empty string, so rows get username=''.
                    db.execSQL("UPDATE " + tableName + " SET username='" + escapeSql(getMemberId()) + "'");
                }
            }
        }
    };

    /**
     * 检查数据库中某个表是否包含某个字段
     *
     * @param tableName  表名
     * @param columnName 列名
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // Returns false both when the column is missing and when the probe query throws, because
        // the exception is only logged.
        boolean result = false;
        Cursor cursor = null;
        try {
            // 只取列信息, 不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // getColumnIndex can answer without reading any data.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            DDLog.e("DDDownloadSQLite", "checkColumnExists..." + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when rawQuery or getColumnIndex threw.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside one SQL string literal, e.g. O'Neil
        // becomes O''Neil. A null passes through, and Java string concatenation then writes the
        // text null into the clause, as in id='null'.
        return value == null ? null : value.replace("'", "''");
    }

    private DDDownloadSQLite() {
        // Passes DDDownloadBean's fully qualified class name and DB_VERSION_3, together with
        // UPDATE_LISTENER for the column upgrades.
        mSQLite = DDSqlite.create(DDApplication.getApp(), DDDownloadBean.class.getName(),
                DDBuildConfig.DEBUG, DB_VERSION_3, UPDATE_LISTENER);

    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized DDDownloadSQLite getDownloadSqlite() {
        if (mDownloadSQLite == null) {
            mDownloadSQLite = new DDDownloadSQLite();
        }
        return mDownloadSQLite;
    }

    /**
     * 添加下载实体到DB数据库
     *
     * @param entityBean 下载实体
     */
    public void addDownloadEntityToDB(final DDDownloadBean entityBean) {
        if (entityBean == null) {
            return;
        }
        // Acts as an upsert: a record already found by its id is rewritten through updateDBData,
        // otherwise the bean is inserted.
        DDDownloadBean entity = findDBData(entityBean.getId());
        if (entity != null) {
            updateDBData(entityBean.getId(), entityBean);// 如果存在实体则更新
        } else {
            mSQLite.save(entityBean);// 不存在保存的DB数据库
        }
    }

    /**
     * 删除下载实体
     *
     * @param entity 下载实体
     */
    public void deleteDBDownloadEntity(DDDownloadBean entity) {
        // Deletes every row whose id column matches. A null entity skips the delete, but the
        // counts below are still queried and logged.
        if (entity != null) {
            mSQLite.deleteByWhere(DDDownloadBean.class, "id='" + escapeSql(entity.getId()) + "'");
        }
        // These queries only log how many top-level tasks and normal files remain for the current
        // member.
        List<DDDownloadBean> downloadMissionEnities = getAllDownloadMissionList();
        List<DDDownloadBean> downloadFileEnities = getAllDownloadFileList();
        if (downloadMissionEnities != null) {
            DDLog.d("数据库下载任务数量: " + downloadMissionEnities.size());
        }
        if (downloadFileEnities != null) {
            DDLog.d("数据库下载条目数量: " + downloadFileEnities.size());
        }
    }

    /**
     * 更新下载信息到DB数据库
     *
     * @param key    id值
     * @param entity 下载实体
     */
    public void updateDBData(String key, DDDownloadBean entity) {
        // Matches on the id column, so every row carrying that id is overwritten with entity's
        // values.
        mSQLite.update(entity, "id='" + escapeSql(key) + "'");
    }

    /**
     * 获取下载实体对象
     *
     * @param key id值
     * @return 下载实体
     */
    public DDDownloadBean findDBData(String key) {
        // Looks up through DDSqlite.findById, whereas findDBDataById below filters on the id
        // column with an explicit WHERE clause.
        return mSQLite.findById(key, DDDownloadBean.class);
    }

    /**
     * 查找id为key的实体
     *
     * @param key id值
     * @return 下载实体
     */
    public DDDownloadBean findDBDataById(String key) {
        String where = "id='" + escapeSql(key) + "'";
        return mSQLite.findByWhere(DDDownloadBean.class, where);
    }

    /**
     * 获取支持已经下载完成的实体列表
     * state =3 代表已经下载成功
     * parentId == null 排除子项DDUnit
     *
     * @return 已下载完成的任务
     */
    public List<DDDownloadBean> getDownloadFinishList() {
        // Finished tasks for the current member; rows with a non-null parentId are left out.
        String where = "state =3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        return mSQLite.findAllByWhere(DDDownloadBean.class, where);
    }

    /**
     * 获取支持中的任务数量
     *
     * @return 下载中的任务数量
     */
    public int getDownloadDoingCount() {
        // Counts by loading the full matching list; a null result counts as 0.
        String where = "state!=3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where);
        return list == null ? 0 : list.size();
    }

    /**
     * 获取支持中的任务
     *
     * @return 下载中的任务
     */
    public List<DDDownloadBean> getStaticDownloadDoingList() {
        String where = "state!=3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        //对数据进行预处理
        return filterEntitiesList(list);
    }

    public List<DDDownloadBean> getAllDownloadDoingList() {
        // Has no parentId filter, so child items are returned alongside their parents.
        String where = "state!=3 and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 获取支持中的任务
     *
     * @return 下载中的任务
     */
    public List<DDDownloadBean> getDownloadDoingNoChildList() {
        String where = "state!=3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    //对数据进行预处理: 状态为1或2的任务重置为0
    private List<DDDownloadBean> filterEntitiesList(List<DDDownloadBean> downedEntities) {
        // Mutates the passed list in place. Each entry in the downloading or waiting state is
        // switched to paused and written back by id; other states pass through unchanged.
        DDDownloadSQLite downloadSqlite = null;
        for (int i = 0; i < downedEntities.size(); i++) {
            DDDownloadBean en = downedEntities.get(i);
            if (en.getState() == DDDownloadBean.DOWNLOAD_STATE_DOWNLOADING || en.getState() == DDDownloadBean.DOWNLOAD_STATE_WAITING) {
                en.setState(DDDownloadBean.DOWNLOAD_STATE_PAUSE);
                // The shared instance is fetched once, on the first entry that needs a write.
                if (downloadSqlite == null) {
                    downloadSqlite = getDownloadSqlite();
                }
                downloadSqlite.updateDBData(en.getId(), en);//更新DB状态
            }
        }
        return downedEntities;
    }

    /**
     * 获取所有的下载任务列表
     */
    public List<DDDownloadBean> getAllDownloadMissionList() {
        // All top-level tasks for the member, whatever their state.
        String where = "parentId is null and username='" + escapeSql(getMemberId()) + "'";
        return mSQLite.findAllByWhere(DDDownloadBean.class, where);
    }

    public List<DDDownloadBean> getAllDownloadFileList() {
        // Matches only downLoadType 'normal'. parentId is not checked, so children with that type
        // are counted too.
        String where = "downLoadType='normal' and username='" + escapeSql(getMemberId()) + "'";
        return mSQLite.findAllByWhere(DDDownloadBean.class, where);
    }

    /**
     * 根据下载地址获取已下载完成的列表
     *
     * @param downloadUrl 下载地址
     * @return 已下载完成的任务
     */
    public List<DDDownloadBean> getDownloadedListByUrl(String downloadUrl) {
        // Exact URL match on finished rows, child rows included, in _id order.
        String where = "downLoadUrl='" + escapeSql(downloadUrl) + "' and " + "state=3 and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 获取正在下载的列表
     *
     * @param downloadUrl 下载地址
     * @return 下载中的任务
     */
    public List<DDDownloadBean> getDownloadingListByUrl(String downloadUrl) {
        String where = "downLoadUrl='" + escapeSql(downloadUrl) + "' and " + "state!=3 and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public List<DDDownloadBean> getDownloadingNormalListByUrl(String downloadUrl) {
        // Same as getDownloadingListByUrl, but limited to top-level rows.
        String where = "downLoadUrl='" + escapeSql(downloadUrl) + "' and state!=3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public List<DDDownloadBean> getDownloadedNormalListByUrl(String downloadUrl) {
        // Same as getDownloadedListByUrl, but limited to top-level rows.
        String where = "downLoadUrl='" + escapeSql(downloadUrl) + "' and state=3 and parentId is null and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据下载地址获取已下载文件的本地路径
     *
     * @param downloadUrl 下载地址
     * @return 存在的本地文件路径, 没有则为空字符串
     */
    public String getLocalPathByUrl(String downloadUrl) {
        // Walks finished rows for the URL in _id order and returns the first path whose file still
        // exists, so a deleted earlier file falls through to a later record.
        List<DDDownloadBean> filelist = getDownloadedListByUrl(downloadUrl);
        if (!filelist.isEmpty()) {
            for (DDDownloadBean file : filelist) {
                String path = file.getFileAbsolutePath();
                File f = new File(path);
                if (f.exists()) {
                    return path;
                }
            }
        }
        return "";
    }

    public List<DDDownloadBean> getPageDetailDownloadChildList(String parentId) {
        // Children of the given parent for the current member, in _id order.
        String where = "parentId='" + escapeSql(parentId) + "' and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public List<DDDownloadBean> getPageOffLineCacheListByUrl(String pageCacheKey) {
        // Filters on the pageCacheKey column, not on a download URL.
        String where = "pageCacheKey='" + escapeSql(pageCacheKey) + "' and username='" + escapeSql(getMemberId()) + "'";
        List<DDDownloadBean> list = mSQLite.findAllByWhere(DDDownloadBean.class, where, "_id", "ASC");
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static String getMemberId() {
        // A null member id becomes an empty string, so queries then match rows stored with
        // username=''.
        String memberId = DDMemberManager.getMemberId();
        return memberId == null ? "" : memberId;
    }
}
