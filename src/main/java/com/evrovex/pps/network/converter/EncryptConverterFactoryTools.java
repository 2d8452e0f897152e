/*
 * Supplies Retrofit with Gson-backed body converters. Responses go to
 * EncryptResponseBodyConverterTools, which unwraps the server's reCode/data envelope. Request
 * bodies go to EncryptRequestBodyConverter. Both receive the Gson TypeAdapter resolved for the
 * declared method type, so the one Gson instance fixed at creation governs every conversion.
 */
package com.evrovex.pps.network.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EncryptConverterFactoryTools extends Converter.Factory {

    /**
     * The default factory registers GsonStringConverter for String, so String values pass through
     * that adapter instead of Gson's built-in one.
     */
    public static EncryptConverterFactoryTools create() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(String.class, new GsonStringConverter());
        return create(builder.create());
    }

    public static EncryptConverterFactoryTools create(Gson gson) {
        return new EncryptConverterFactoryTools(gson);
    }

    private final Gson gson;

    /**
     * Rejecting null here lets both converter methods use gson without further checks.
     */
    private EncryptConverterFactoryTools(Gson gson) {
        if (gson == null)
            throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new EncryptResponseBodyConverterTools<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new EncryptRequestBodyConverter<>(gson, adapter);
    }
}
