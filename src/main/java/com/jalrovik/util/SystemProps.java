/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get through
 * reflection, with helpers that fall back to a default.
 */
package com.jalrovik.util;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProps {

    private SystemProps() {
    }

    public static int getIntProperty(String property, int defaultValue) {
        String value = getProperty(property);
        // Null and empty both give the default, and so does text that is not a base-10 int: "42"
        // gives 42, while "abc" or "3.5" give defaultValue.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static String getProperty(String property) {
        try {
            // Any class-loading or invocation failure, such as when that class is absent, is
            // swallowed and yields null.
            ClassLoader cl = SystemProps.class.getClassLoader();
            // call SystemProperties.get() through reflection
            Class<?> systemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object value = get.invoke(null, property);
            return value == null ? null : value.toString();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
        }
        return null;
    }

    public static String getPropertyOrDefault(String property, String defaultValue) {
        String value = getProperty(property);
        // An empty value is treated like a missing one.
        if(TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }
}
