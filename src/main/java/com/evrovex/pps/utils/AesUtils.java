/*
 * Decrypts Base64 AES-CBC ciphertext using a Base64 key and IV; every failure reaches the caller
 * as an exception.
 */
package com.evrovex.pps.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * AES/CBC/PKCS5Padding 解密。data、key、iv 都是 Base64 文本，返回明文字节。
     */
    public static byte[] decrypt(String data, String key, String iv) throws Exception {
        // The decoded key must be 16, 24 or 32 bytes and the IV 16 bytes, or cipher.init throws.
        SecretKeySpec keySpec = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }
}
