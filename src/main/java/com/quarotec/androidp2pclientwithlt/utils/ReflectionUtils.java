/*
 * Sets a field by name on the target's own runtime class, skipping access checks. getDeclaredField
 * does not search superclasses, so an inherited field raises NoSuchFieldException.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import java.lang.reflect.Field;

public class ReflectionUtils {

    // 设置对象的私有字段
    public static void setPrivateField(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field f = target.getClass().getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(target, value);
    }
}
