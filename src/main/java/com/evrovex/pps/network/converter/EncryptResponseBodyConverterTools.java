/*
 * Turns a Retrofit response body into T in three steps. It reads the whole body into one string,
 * inspects it as a JSON object with encode, data, reCode and reMsg keys, and then hands one chosen
 * string to the Gson adapter. On reCode "0" that string is either the data field decrypted with
 * AesUtils or, when encode is not "true", the entire raw text. On any other code it is a small
 * JSON object repeating the code and message under both reCode/reMsg and busCode/busMsg, so entity
 * classes with busCode and busMsg fields receive them. Text that is not a JSON object goes to the
 * adapter unchanged.
 */
package com.evrovex.pps.network.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.pps.utils.AesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class EncryptResponseBodyConverterTools<T> implements Converter<ResponseBody, T> {

    /**
     * 适配器
     */
    private final TypeAdapter<T> adapter;

    /**
     * 构造
     * @param adapter 类型适配器
     */
    EncryptResponseBodyConverterTools(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * 响应结果转换
     * @param value value
     * @return T
     * @throws IOException ioexception
     */
    @Override
    public T convert(final ResponseBody value) throws IOException {
        // The finally block closes the body on every path, including when the adapter throws.
        try {
            // 数据解密
            String result = reader2String(value.charStream());
            try {
                JSONObject json = new JSONObject(result);
                // Only the exact string "true" enables decryption; a missing encode key defaults
                // to "" and is treated as plain.
                boolean encodeResponse = "true".equals(JsonUtils.getString(json, "encode", ""));
                String data = JsonUtils.getString(json, "data", "");
                String reCode = JsonUtils.getString(json, "reCode", "");
                String reMsg = JsonUtils.getString(json, "reMsg", "");
                if ("0".equals(reCode)) {
                    if (encodeResponse) {
                        try {
                            // The decrypted bytes become a String in the platform default charset.
                            // If decryption throws, the error is only printed and data keeps its
                            // undecrypted text, which the adapter then parses.
                            data = new String(AesUtils.decrypt(data, "dG9vbGFwcHMyMDIyMDkwMQ==",
                                    "NDM0NTYzOTk4NDEwNzQ4OA=="));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the response is not encoded, the adapter sees the whole response
                        // text, not just the data field, so T must model the full envelope.
                        data = result;
                    }
                } else {
                    // For example, reCode "1001" with reMsg "busy" yields
                    // {"reCode":"1001","reMsg":"busy","busCode":"1001","busMsg":"busy"}, in
                    // HashMap key order.
                    Map<String, String> maps = new HashMap();
                    maps.put("reCode", reCode);
                    maps.put("reMsg", reMsg);
                    maps.put("busCode", reCode);
                    maps.put("busMsg", reMsg);
                    data = new Gson().toJson(maps);
                }
                // A payload that is exactly {} is replaced the same way, so such a result still
                // carries the code and message.
                if (TextUtils.equals(data, "{}")) {
                    Map<String, String> maps = new HashMap();
                    maps.put("reCode", reCode);
                    maps.put("reMsg", reMsg);
                    maps.put("busCode", reCode);
                    maps.put("busMsg", reMsg);
                    data = new Gson().toJson(maps);
                }
                return adapter.fromJson(data);
            } catch (JSONException e) {
                e.printStackTrace();
                return adapter.fromJson(result);
            }
        } finally {
            value.close();
        }
    }

    /**
     * 读取字符流为字符串
     */
    private String reader2String(Reader reader) {
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
