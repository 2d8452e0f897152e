/*
 * Stores and reads preferences in one private SharedPreferences file, using the application
 * context from ContextUtils. put picks the typed setter from the runtime class of the value. get
 * picks the typed getter from the class of the default, so a key should be read with a default of
 * the type it was stored with.
 */
package com.evrovex.library.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，用ContextUtils里的application context，所有值存在同一个文件里
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp() {
        return ContextUtils.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存；null会删掉这个key，其他类型存它的toString
     */
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object == null || object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types, such as Double, are stored as text, so reading them back needs a String
            // default.
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 按默认值的类型读取，返回值需要调用者强转，如 (String) get("user_id", "")
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        // Reading a key stored under another type throws ClassCastException, for example put("n",
        // 5) followed by get("n", "").
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unsupported type returns the default without reading anything.
        return defaultObject;
    }

    public static String getString(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSp().getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getSp().contains(key);
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * 登录用户的id，未登录时为""
     */
    public static String getUserId() {
        return getString("user_id", "");
    }
}
