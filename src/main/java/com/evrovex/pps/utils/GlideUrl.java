/*
 * Extends Glide's URL model. Its String constructor attaches a Referer header taken from
 * Constants.LEKU_REFERER and turns a bare path into an absolute http URL, and the other
 * constructors pass straight through.
 */
package com.evrovex.pps.utils;

import com.bumptech.glide.load.model.Headers;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GlideUrl extends com.bumptech.glide.load.model.GlideUrl {
    public GlideUrl(URL url) {
        super(url);
    }

    public GlideUrl(String url) {
        // The check uses contains, not startsWith, so any string holding either scheme anywhere is
        // kept as given. Any other string, e.g. "a/b.jpg", gets the fixed http host prefix.
        super((url.contains("http://") || url.contains("https://")) ? url : "http://images.example/" + url, new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", Constants.LEKU_REFERER);
                return headers;
            }
        });
    }

    public GlideUrl(URL url, Headers headers) {
        super(url, headers);
    }

    public GlideUrl(String url, Headers headers) {
        super(url, headers);
    }
}
