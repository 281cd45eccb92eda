package com.selrovex.frame.util.savadata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's key/value store: each value is kept in preferences as JSON, after the name of its class
 * (and of a list's element class) so that it comes back with its type.
 */
public class Hawk {
    private static final Gson gson = new Gson();
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("Hawk", Context.MODE_PRIVATE);
    }

    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return delete(key);
        }
        String type = value.getClass().getName();
        // The element class is taken from the first item only. An empty list, or one led by null,
        // stores the list class alone.
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) != null) {
            type += "," + ((List<?>) value).get(0).getClass().getName();
        }
        // commit writes before returning and reports whether it succeeded.
        return prefs.edit().putString(key, type + "@" + gson.toJson(value)).commit();
    }

    /**
     * The stored value, or defaultValue when there is none (or it cannot be read back).
     */
    public static <T> T get(String key, T defaultValue) {
        // init must run before any call here, because prefs is null until then.
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            // Class names hold no '@', so the first '@' splits the type from the JSON, which may
            // itself contain '@'.
            int at = stored.indexOf('@');
            String[] classes = stored.substring(0, at).split(",");
            Type type = Class.forName(classes[0]);
            if (classes.length > 1) {
                type = TypeToken.getParameterized(type, Class.forName(classes[1])).getType();
            }
            return gson.fromJson(stored.substring(at + 1), type);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean delete(String key) {
        return prefs.edit().remove(key).commit();
    }

    public static boolean clear() {
        return prefs.edit().clear().commit();
    }
}
