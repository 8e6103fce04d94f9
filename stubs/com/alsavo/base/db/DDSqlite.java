package com.alsavo.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsavo.base.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the framework's SQLite ORM: a table per class, a column per stored field named as
 * the field, the {@link com.alsavo.base.db.annotation.Id} field as the autoincrement key. Values
 * go in as parameters; where clauses are the callers' own.
 */
public class DDSqlite {
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> checkedTables = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private DDSqlite(Context ctx, String dbName, int version, final DbUpdateListener listener) {
        helper = new SQLiteOpenHelper(ctx, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of their class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static DDSqlite create(Context ctx, String dbName, boolean debug, int version, DbUpdateListener listener) {
        return new DDSqlite(ctx, dbName, version, listener);
    }

    private synchronized SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (checkedTables.add(cls)) {
            DBUpdateHelper.checkTableExist(db, cls);
        }
        return db;
    }

    public void save(Object entity) {
        TableInfo info = TableInfo.get(entity.getClass());
        long rowId = db(entity.getClass()).insert(info.tableName, null, toValues(info, entity));
        try {
            if (info.idField != null && rowId != -1) {
                info.idField.set(entity, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteByWhere(Class<?> cls, String where) {
        db(cls).delete(TableInfo.get(cls).tableName, where, null);
    }

    public void update(Object entity, String where) {
        TableInfo info = TableInfo.get(entity.getClass());
        db(entity.getClass()).update(info.tableName, toValues(info, entity), where, null);
    }

    /**
     * Finds the row whose id column holds the key.
     */
    public <T> T findById(Object id, Class<T> cls) {
        ArrayList<T> list = query(cls, "\"id\"=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findByWhere(Class<T> cls, String where) {
        ArrayList<T> list = query(cls, where, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> ArrayList<T> findAllByWhere(Class<T> cls, String where) {
        return query(cls, where, null, null);
    }

    public <T> ArrayList<T> findAllByWhere(Class<T> cls, String where, String orderBy, String order) {
        return query(cls, where, null, "\"" + orderBy + "\" " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"));
    }

    private <T> ArrayList<T> query(Class<T> cls, String where, String[] args, String orderBy) {
        TableInfo info = TableInfo.get(cls);
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db(cls).query(info.tableName, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T item = cls.getDeclaredConstructor().newInstance();
                if (info.idField != null) {
                    read(cursor, info.idField, item);
                }
                for (Field field : info.columns) {
                    read(cursor, field, item);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void read(Cursor cursor, Field field, Object item) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(item, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(item, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(item, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(item, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(item, cursor.getDouble(index));
        } else if (type == String.class) {
            field.set(item, cursor.getString(index));
        }
    }

    private static ContentValues toValues(TableInfo info, Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.columns) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(name, value instanceof Float || value instanceof Double
                            ? ((Number) value).doubleValue() : ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
