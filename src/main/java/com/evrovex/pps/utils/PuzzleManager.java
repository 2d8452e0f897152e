/*
 * Holds one shared static background URL, and release() resets it to null.
 */
package com.evrovex.pps.utils;

public class PuzzleManager {
    public static String mUseBgUrl;

    public static void release() {
        mUseBgUrl = null;
    }
}
