/*
 * Base URLs for the user-center server and user endpoints; both hold the same value.
 */
package com.evrovex.library.usercenter;

public class Constants {
    public static final String SERVER_BASE_URL = "https://usercenter.example/";
    public static final String USER_BASE_URL = "https://usercenter.example/";
}
