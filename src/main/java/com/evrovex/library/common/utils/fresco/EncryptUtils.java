/*
 * Drops the characters at indexes 0, 9 and 21 and Base64-decodes the rest; inputs shorter than 22
 * characters throw StringIndexOutOfBoundsException.
 */
package com.evrovex.library.common.utils.fresco;

import android.util.Base64;

/**
 * 拿到数据后自己拼接得到字符串
 */
public class EncryptUtils {

    public static String getStr(String str) {
        String temp = str.substring(1, 9) + str.substring(10, 21) + str.substring(22, str.length());
        return new String(Base64.decode(temp, Base64.DEFAULT));
    }
}
