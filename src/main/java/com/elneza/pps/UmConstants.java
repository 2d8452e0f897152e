/*
 * Umeng app key and push secret read by UmManager.init.
 */
package com.elneza.pps;

/**
 * 友盟常量
 */

public class UmConstants {
    public final static String APP_KEY = "YOUR_UMENG_APP_KEY";
    public final static String PUSH_SECRET = "YOUR_UMENG_PUSH_SECRET";
}
