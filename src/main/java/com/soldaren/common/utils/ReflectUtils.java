/*
 * Reads and writes fields by name through reflection. The object's class is searched first, then
 * each superclass, and the first declared field with that name is made accessible. A null object,
 * a missing field or an IllegalAccessException makes getFieldValue return null and setFieldValue
 * return false.
 */
package com.soldaren.common.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    /**
     * 读取对象(含父类)的字段值, 失败返回 null
     */
    public static Object getFieldValue(Object object, String name) {
        Field field = findField(object, name);
        try {
            // A null result does not tell a missing field apart from a field that holds null.
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static boolean setFieldValue(Object object, String name, Object value) {
        Field field = findField(object, name);
        try {
            if (field != null) {
                field.set(object, value);
                return true;
            }
        } catch (IllegalAccessException e) {
            // 设置失败
        }
        return false;
    }

    private static Field findField(Object object, String name) {
        // A null object skips the loop. Searching upward means a subclass field wins over a
        // same-named superclass field.
        for (Class<?> c = object == null ? null : object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException | RuntimeException e) {
                // 继续找父类
            }
        }
        return null;
    }
}
