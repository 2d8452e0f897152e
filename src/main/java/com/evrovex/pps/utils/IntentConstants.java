/*
 * Holds two shared string keys for passing an int or a string.
 */
package com.evrovex.pps.utils;

public class IntentConstants {
	public static final String INTENT_KEY_INT = "intent_key_int";
	public static final String INTENT_KEY_STRING = "intent_key_string";
}
