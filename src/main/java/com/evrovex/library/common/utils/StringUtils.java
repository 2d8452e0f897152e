/*
 * URL-encodes strings as UTF-8 form data, where a space becomes "+".
 */
package com.evrovex.library.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 按UTF-8做URL编码，如 "a b/c" -> "a+b%2Fc"
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this checked exception is only wrapped.
            throw new RuntimeException(e);
        }
    }
}
