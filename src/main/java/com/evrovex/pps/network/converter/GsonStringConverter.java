/*
 * Gson deserializer that lets String fields accept any JSON value.
 */
package com.evrovex.pps.network.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * String 字段的解析：基础类型取其文本，对象或数组取其 JSON 文本，
 * 这样服务器把某个字段下发成 JSON 对象时（如模板 content）实体里仍拿到字符串。
 * JSON null 由 Gson 先行处理，字段保持 null。
 */
public class GsonStringConverter implements JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        // Objects and arrays become their compact JSON text, so {"w": 2} arrives as {"w":2}.
        // Primitives took the branch above, where 5 gives "5" and true gives "true".
        return json.toString();
    }
}
