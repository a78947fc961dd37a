/*
 * Wraps one shared Gson instance. fromJson returns null for empty input, a null class or any parse
 * failure, and toJson returns an empty string for null.
 */
package com.zaltavio.hbzy.group;

import android.text.TextUtils;

import com.google.gson.Gson;

public abstract class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }

        try {
            // Catching Throwable turns every failure, errors included, into a null result.
            return gson.fromJson(json, clazz);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return obj != null ? gson.toJson(obj) : "";
    }
}
