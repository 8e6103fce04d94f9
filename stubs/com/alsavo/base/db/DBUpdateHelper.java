package com.alsavo.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.alsavo.base.db.table.TableInfo;

import java.lang.reflect.Field;

/**
 * Stand-in for the framework ORM's schema helper.
 */
public class DBUpdateHelper {

    /**
     * Creates the class's table with all its columns when it does not exist yet.
     */
    public static void checkTableExist(SQLiteDatabase db, Class<?> beanClass) {
        TableInfo info = TableInfo.get(beanClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.tableName).append(" (");
        if (info.idField != null) {
            sql.append('"').append(info.idField.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        }
        for (Field field : info.columns) {
            sql.append('"').append(field.getName()).append("\" ").append(TableInfo.columnType(field.getType())).append(", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(')').toString());
    }
}
