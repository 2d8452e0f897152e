/*
 * Hashes a string's UTF-8 bytes with SHA-256 or SHA-1 through MessageDigest and returns the digest
 * as lowercase hex from Commons Codec: 64 characters for SHA-256 and 40 for SHA-1. A null input
 * throws a NullPointerException.
 */
package com.evrovex.pps.utils;

import org.apache.commons.codec.binary.Hex;

import java.security.MessageDigest;

public class ShaUtils {

    public static String getSha256(String str) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(str.getBytes("UTF-8"));
        return Hex.encodeHexString(messageDigest.digest());
    }

    public static String getSha1(String str) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.update(str.getBytes("UTF-8"));
        return Hex.encodeHexString(messageDigest.digest());
    }

}
