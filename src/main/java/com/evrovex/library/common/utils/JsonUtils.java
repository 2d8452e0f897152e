/*
 * Reads typed values from a possibly null JSONObject and falls back to a caller default. All
 * methods except getString rely on the opt methods for missing keys and type coercion.
 */
package com.evrovex.library.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从JSONObject取值的工具类：json为null、没有这个key或类型不对时返回默认值
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String defaultValue) {
        // The has and isNull checks make a JSON null give defaultValue, where optString would
        // return text for it.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // optInt coerces values: the number 3.7 gives 3 and the string "12" gives 12. Anything
        // else gives the default.
        return json.optInt(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optDouble(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        // The strings "true" and "false" are accepted as well as real booleans.
        return json.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        JSONObject value = json.optJSONObject(key);
        // A value of another type, such as an array under this key, also gives the default.
        return value == null ? defaultValue : value;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        JSONArray value = json.optJSONArray(key);
        return value == null ? defaultValue : value;
    }
}
