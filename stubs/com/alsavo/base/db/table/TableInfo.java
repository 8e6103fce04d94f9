package com.alsavo.base.db.table;

import com.alsavo.base.db.annotation.Id;
import com.alsavo.base.db.annotation.Transient;
import com.alsavo.base.db.reflect.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework ORM's table description: a column per stored field, named as the
 * field, and the {@link Id} field as the key.
 */
public class TableInfo {
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    public final String tableName;
    public final Field idField;
    public final List<Field> columns = new ArrayList<>();

    private TableInfo(Class<?> cls) {
        tableName = ClassUtils.getTableName(cls);
        Field key = null;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(Id.class)) {
                    key = field;
                } else {
                    columns.add(field);
                }
            }
        }
        idField = key;
    }

    public static synchronized TableInfo get(Class<?> cls) {
        TableInfo info = TABLES.get(cls);
        if (info == null) {
            info = new TableInfo(cls);
            TABLES.put(cls, info);
        }
        return info;
    }

    public static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == boolean.class
                || type == Integer.class || type == Long.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
