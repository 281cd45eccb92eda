/*
 * Saves a bean's public fields to SharedPreferences through reflection and restores them, using
 * one file per bean class; single-key long and boolean helpers use the same file. save writes each
 * non-static, non-final field by its type, and loadData reads it back by the same rules. Fields
 * that are not primitives or strings, boxed types such as Integer included, go through Gson as
 * JSON.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps a bean's public fields in a preferences file named after the bean's class: primitives and
 * strings as themselves, other objects as JSON. The key/value helpers use the same file.
 */
public class PreferencesUtil {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Object bean, Context ctx) {
        // The file name is the bean's fully qualified class name. So all instances of a class
        // share one file, and each subclass gets its own.
        return ctx.getSharedPreferences(bean.getClass().getName(), Context.MODE_PRIVATE);
    }

    public static void save(Object bean, Context ctx) {
        SharedPreferences.Editor editor = prefs(bean, ctx).edit();
        try {
            // getFields lists only public fields, inherited ones included.
            for (Field field : bean.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                String key = field.getName();
                Object value = field.get(bean);
                Class<?> type = field.getType();
                // A null value removes the key, so loadData then leaves that field at whatever
                // value it already holds.
                if (value == null) {
                    editor.remove(key);
                } else if (type == boolean.class) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (type == int.class) {
                    editor.putInt(key, (Integer) value);
                } else if (type == long.class) {
                    editor.putLong(key, (Long) value);
                } else if (type == float.class) {
                    editor.putFloat(key, (Float) value);
                } else if (type == String.class) {
                    editor.putString(key, (String) value);
                } else {
                    // The generic type is passed so that, for example, a List<String> field is
                    // stored as a JSON array and read back as a List<String>.
                    editor.putString(key, gson.toJson(value, field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // apply writes in the background. Fields handled before an exception are still written.
        editor.apply();
    }

    public static void loadData(Object bean, Context ctx) {
        SharedPreferences sp = prefs(bean, ctx);
        try {
            for (Field field : bean.getClass().getFields()) {
                String key = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                        || !sp.contains(key)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    field.setBoolean(bean, sp.getBoolean(key, false));
                } else if (type == int.class) {
                    field.setInt(bean, sp.getInt(key, 0));
                } else if (type == long.class) {
                    field.setLong(bean, sp.getLong(key, 0));
                } else if (type == float.class) {
                    field.setFloat(bean, sp.getFloat(key, 0));
                } else if (type == String.class) {
                    field.set(bean, sp.getString(key, null));
                } else {
                    field.set(bean, gson.fromJson(sp.getString(key, null), field.getGenericType()));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a key stored with another type, stops the loop: earlier fields
            // are already set and later ones are not. The key/value helpers share this file, so
            // their keys should not match a field name.
            e.printStackTrace();
        }
    }

    public static void clear(Object bean, Context ctx) {
        // Removes every key in the class's file, including those written by the key/value helpers.
        prefs(bean, ctx).edit().clear().apply();
    }

    public static void putLong(Object bean, Context ctx, String key, long value) {
        prefs(bean, ctx).edit().putLong(key, value).apply();
    }

    public static long getLong(Object bean, Context ctx, String key, long defValue) {
        return prefs(bean, ctx).getLong(key, defValue);
    }

    public static void putBoolean(Object bean, Context ctx, String key, boolean value) {
        prefs(bean, ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Object bean, Context ctx, String key, boolean defValue) {
        return prefs(bean, ctx).getBoolean(key, defValue);
    }
}
