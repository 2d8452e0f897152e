/*
 * Wraps a ready-made string as an OkHttp request body declared as UTF-8 JSON, and create offers a
 * RequestBody-typed shortcut.
 */
package com.evrovex.pps.network.converter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public class HeaderRequestBody extends RequestBody {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Charset charset = StandardCharsets.UTF_8;
    private String content;

    public HeaderRequestBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The null check waits until writing, so a body built with null content fails only when
        // the request is sent.
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        // The bytes are encoded again on each write. contentLength is not overridden, so OkHttp
        // gets the default unknown length of -1.
        byte[] b = content.getBytes(charset);
        Util.checkOffsetAndCount(b.length, 0, b.length);
        sink.write(b, 0, b.length);
    }

    public static RequestBody create(String content) {
        return new HeaderRequestBody(content);
    }
}
