/*
 * Retrofit request-body converter that serialises a value through the type adapter it was given
 * and hands the resulting JSON text to HeaderRequestBody.
 */
package com.evrovex.pps.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 请求体转换：对象经 Gson 写成 JSON，装进 HeaderRequestBody
 */
final class EncryptRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    EncryptRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        StringWriter out = new StringWriter();
        // newJsonWriter applies the Gson instance's own settings, such as null handling and HTML
        // escaping, to the output.
        JsonWriter jsonWriter = gson.newJsonWriter(out);
        adapter.write(jsonWriter, value);
        // Closing throws if the JSON document is incomplete, before the text is read out.
        jsonWriter.close();
        return HeaderRequestBody.create(out.toString());
    }
}
