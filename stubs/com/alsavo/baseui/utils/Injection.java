package com.alsavo.baseui.utils;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Stand-in for the app framework's view injection.
 */
public class Injection {

    /**
     * Binds each {@link InjectByName} field of the target to the view under root whose id has the
     * field's name.
     */
    public static void init2(Object target, View root) {
        String packageName = root.getContext().getPackageName();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectByName.class)) {
                    continue;
                }
                int id = root.getResources().getIdentifier(field.getName(), "id", packageName);
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
