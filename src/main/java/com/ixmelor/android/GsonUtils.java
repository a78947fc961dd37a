package com.ixmelor.android;

import com.google.gson.Gson;

/**
 * json与对象转换
 */
public abstract class GsonUtils {

    public static final Gson gson = new Gson();

    /** The object that the JSON text describes, or null when the text is not JSON of that form (callers check for null). */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Null or empty json also gives null, because Gson returns null for it instead of
            // throwing.
            return gson.fromJson(json, type);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
