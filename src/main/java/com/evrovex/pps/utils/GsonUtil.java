/*
 * Static wrappers around one shared Gson instance that turn JSON from strings, trees, readers or
 * an assets file into objects, and objects back into JSON. Each fromJson variant catches any
 * exception, prints it and returns null. A null result can therefore mean a parse failure or input
 * that Gson itself maps to null, such as an empty string.
 */
package com.evrovex.pps.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/* JSON 解析工具 */
public final class GsonUtil {
    /**
     * serializeNulls makes every toJson call here write null fields as explicit JSON nulls instead
     * of leaving them out.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Type fooType) {
        try {
            return gson.fromJson(json, fooType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(JsonReader json, Type fooType) {
        try {
            return gson.fromJson(json, fooType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type fooType) {
        try {
            return gson.fromJson(json, fooType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param context:Context
     * @param jsonFileName：assets目录下jsonFile
     * @param fooType:泛型若为List<Talk> 则 new TypeToken<List<Talk>>(){}.getType()
     */
    public static <T> T fromJsonByAssets(Context context, String jsonFileName, Type fooType) {
        // If the asset cannot be opened, the reader is null, the Gson call then fails inside
        // fromJson, and the caller gets null rather than an exception.
        return fromJson(getJsonReaderFromAssets(context, jsonFileName), fooType);
    }

    /**
     * type must describe the whole list, e.g. a TypeToken for List<Talk>, not just the element
     * class.
     */
    public static <T> List<T> fromJsonToList(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取assets默认目录下json文件
     *
     * @return JsonReader
     */
    public static JsonReader getJsonReaderFromAssets(Context context, String jsonFileName) {
        try {
            // Decodes the asset bytes as UTF-8 whatever the platform default charset is. A missing
            // file or any other open error is printed and turned into a null return.
            return new JsonReader(new InputStreamReader(context.getAssets().open(jsonFileName), Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON 序列化
     */
    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

    /**
     * JSON 序列化
     */
    public static <T> String toJson(List<T> src) {
        return gson.toJson(src);
    }

    public static String toJson(Map<String, ?> src) {
        return gson.toJson(src);
    }
}
