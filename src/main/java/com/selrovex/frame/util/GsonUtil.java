/*
 * Wraps one shared Gson instance that turns JSON text into typed objects or lists, and objects
 * back into JSON.
 */
package com.selrovex.frame.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON text to objects and back; empty or unreadable text gives null.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T jsonToObject(String json, TypeToken<T> typeToken) {
        // Whitespace-only text also counts as empty, because StringUtil.isEmpty trims.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A JSON array of elementClass.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> jsonToObject(String json, Class<T> elementClass) {
        // Builds the runtime type List<elementClass> so Gson creates elementClass items rather
        // than maps. For example, Item.class reads "[{...}]" as a List<Item>.
        return (List<T>) jsonToObject(json, TypeToken.getParameterized(List.class, elementClass));
    }

    public static String objectToJson(Object o) {
        return gson.toJson(o);
    }
}
