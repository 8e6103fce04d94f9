/*
 * Checks that the download storage upgrades a database left at schema version 1: a row written in
 * the old layout is still listed as finished, and the file ends at version 3 with the later
 * columns added.
 */
package com.alsavo.app.download;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.app.download.utils.DDDownloadSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void versionOneDatabaseIsUpgraded() {
        TestHost host = new TestHost();
        // TestHost clears the storage singleton, so the module's next call opens this file afresh
        // rather than a database already open from another test.
        File path = host.app.getDatabasePath(DDDownloadBean.class.getName());
        path.getParentFile().mkdirs();
        String table = "com_alsavo_app_download_bean_DDDownloadBean";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, indexPic TEXT,"
                + " title TEXT, filePath TEXT, downLoadUrl TEXT, speed INTEGER, currentLocation INTEGER,"
                + " totalSize INTEGER, state INTEGER, fileAbsolutePath TEXT)");
        old.execSQL("INSERT INTO " + table + " (id, title, downLoadUrl, state) VALUES (?, ?, ?, ?)",
                new Object[]{"abc123", "Old", "http://127.0.0.1/old.pdf", 3});
        // With version 1 recorded in the file, the module's helper sees an older version on its
        // next open and upgrades it.
        old.setVersion(1);
        old.close();

        // This first storage call opens the file, so the upgrade runs here; the inserted row has
        // state 3 and is expected among the finished downloads.
        List<DDDownloadBean> finished = DDDownloadSQLite.getDownloadSqlite().getDownloadFinishList();
        assertEquals(1, finished.size());
        // The username column did not exist in version 1, yet the upgraded row reads back as an
        // empty string, not null.
        assertEquals("", finished.get(0).getUsername());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        // LIMIT 0 returns no rows but still gives the table's full column set.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        for (String column : new String[]{"pageCacheKey", "downLoadType", "parentId", "pageUri", "option", "username"}) {
            assertEquals(column, true, cursor.getColumnIndex(column) >= 0);
        }
        cursor.close();
        db.close();
    }
}
