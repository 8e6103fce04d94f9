package com.alsavo.base.db.reflect;

/**
 * Stand-in for the framework ORM's class helpers.
 */
public class ClassUtils {

    /**
     * The class name with its dots replaced, so the name stays a plain SQL identifier.
     */
    public static String getTableName(Class<?> cls) {
        return cls.getName().replace('.', '_');
    }
}
