/*
 * Caches one SharedPreferences instance per topic in static fields so repeated lookups reuse the
 * same object. Each getter checks its own field and, on the first call, opens a private-mode file
 * named after the app package plus a topic suffix, then keeps it for later calls. The string
 * constants are key names that callers use inside those files. File names are built once, when the
 * class loads, from ContextUtils.getContext(), so that context must already be available before
 * any member here is touched.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.library.common.utils.ContextUtils;

public class PrefUtils {
    /**
     * Cache fields are public and non-final, so any code can replace them; setting one to null
     * makes the next getter call reopen its file.
     */
    public static SharedPreferences mFontPrefs;
    public static SharedPreferences mVersionPrefs;
    public static SharedPreferences mHaopingPrefs;
    public static SharedPreferences mShareResPrefs;
    public static SharedPreferences mLacePrefs;
    public static SharedPreferences mUpdatePrefs;
    public static SharedPreferences mLanguagePrefs;
    public static SharedPreferences mFirstPrefs;
    public static SharedPreferences mInitResPrefs;
    public static SharedPreferences mLastLoginPrefs;
    public static SharedPreferences mLastUseStickerPrefs;
    public static SharedPreferences mPrintModePrefs;
    /**
     * Evaluated during class initialization; if ContextUtils.getContext() returned null here,
     * loading the class would fail with a NullPointerException.
     */
    public static String PREFS_NAME = ContextUtils.getContext().getPackageName();
    /**
     * Each file name is the package name plus a suffix, e.g. package "a.b" gives the font file
     * "a.b_font".
     */
    public static String PREFS_NAME_FONT = PREFS_NAME + "_font";
    public static String PREFS_NAME_VERSION = PREFS_NAME + "_version";
    public static String PREFS_NAME_HAOPING = PREFS_NAME + "_haoping";
    public static String PREFS_NAME_SHARERES = PREFS_NAME + "_shareres";
    public static String PREFS_NAME_LACE = PREFS_NAME + "_lace";
    public static String PREFS_NAME_UPDATE = PREFS_NAME + "_update";
    public static String PREFS_NAME_LANGUAGE = PREFS_NAME + "_language";
    public static String PREFS_NAME_FIRST_INSTALLAPP = PREFS_NAME + "_first_install";
    public static String PREFS_NAME_INITRES = PREFS_NAME + "_initres";
    public static String PREFS_NAME_LAST_LOGIN = PREFS_NAME + "_lastlogin";
    public static String PREFS_NAME_LAST_USE_STICKER = PREFS_NAME + "_last_use_sticker";
    public static String PREFS_NAME_PRINT_MODE = PREFS_NAME + "_printmode";
    /**
     * Key names are independent of the file names above; nothing here ties a key to a particular
     * preferences file.
     */
    public static final String FONT_STRING = "font";
    public static final String VERSION_STRING = "version";
    public static final String HAOPING_STRING = "haoping";
    public static final String HOME_TAG_NAME_STRING = "home_tag_name";
    public static final String HOME_TAG_TYPE_STRING = "home_tag_type";
    /**
     * The five update-time keys have no file of their own in this class.
     */
    public static final String UPDATE_BG_TIME_STRING = "update_bg_time";
    public static final String UPDATE_TEMPLATE_TIME_STRING = "update_template_time";
    public static final String UPDATE_STICKER_TIME_STRING = "update_sticker_time";
    public static final String UPDATE_TAPE_TIME_STRING = "update_tape_time";
    public static final String UPDATE_LACE_TIME_STRING = "update_lace_time";
    public static final String LANGUAGE_STRING = "language";
    public static final String LACE_STRING = "lace";
    public static final String UPDATE_STRING = "update";
    public static final String FIRST_INSTALL_STRING = "first_install";
    public static final String LAST_LOGIN_TYPE_STRING = "last_login_type";
    public static final String LAST_LOGIN_USERIMG_STRING = "last_login_userimg";
    public static final String LAST_USE_STICKER_STRING = "last_use_sticker";
    public static final String PRINT_MODE_STRING = "print_mode";

    /**
     * The context is used only on the first call; later calls return the cached instance and
     * ignore whatever context is passed, so a null context is harmless after the first call. Mode
     * 0 equals Context.MODE_PRIVATE.
     */
    public static SharedPreferences getFontPrefs(Context context) {
        // The check and assignment are not synchronized, so simultaneous first calls may each open
        // the file, and the field keeps whichever assignment runs last.
        mFontPrefs = mFontPrefs == null ? context.getSharedPreferences(PREFS_NAME_FONT, 0) : mFontPrefs;
        return mFontPrefs;
    }

    public static SharedPreferences getVersionPrefs(Context context) {
        mVersionPrefs = mVersionPrefs == null ? context.getSharedPreferences(PREFS_NAME_VERSION, 0) : mVersionPrefs;
        return mVersionPrefs;
    }

    /**
     * Same lazy pattern, backed by the "_haoping" file.
     */
    public static SharedPreferences getHaopingPrefs(Context context) {
        mHaopingPrefs = mHaopingPrefs == null ? context.getSharedPreferences(PREFS_NAME_HAOPING, 0) : mHaopingPrefs;
        return mHaopingPrefs;
    }

    public static SharedPreferences getShareResPrefs(Context context) {
        mShareResPrefs = mShareResPrefs == null ? context.getSharedPreferences(PREFS_NAME_SHARERES, 0) : mShareResPrefs;
        return mShareResPrefs;
    }

    public static SharedPreferences getLacePrefs(Context context) {
        mLacePrefs = mLacePrefs == null ? context.getSharedPreferences(PREFS_NAME_LACE, 0) : mLacePrefs;
        return mLacePrefs;
    }

    /**
     * Same lazy pattern, backed by the "_update" file.
     */
    public static SharedPreferences getUpdatePrefs(Context context) {
        mUpdatePrefs = mUpdatePrefs == null ? context.getSharedPreferences(PREFS_NAME_UPDATE, 0) : mUpdatePrefs;
        return mUpdatePrefs;
    }

    public static SharedPreferences getLanguagePrefs(Context context) {
        mLanguagePrefs = mLanguagePrefs == null ? context.getSharedPreferences(PREFS_NAME_LANGUAGE, 0) : mLanguagePrefs;
        return mLanguagePrefs;
    }

    /**
     * The cache field is named mFirstPrefs while the file suffix is "_first_install"; these names
     * have to be matched by hand when changing either.
     */
    public static SharedPreferences getFirstInstallPrefs(Context context) {
        mFirstPrefs = mFirstPrefs == null ? context.getSharedPreferences(PREFS_NAME_FIRST_INSTALLAPP, 0) : mFirstPrefs;
        return mFirstPrefs;
    }

    public static SharedPreferences getInitResPrefs(Context context) {
        mInitResPrefs = mInitResPrefs == null ? context.getSharedPreferences(PREFS_NAME_INITRES, 0) : mInitResPrefs;
        return mInitResPrefs;
    }

    /**
     * Same lazy pattern, backed by the "_lastlogin" file.
     */
    public static SharedPreferences getLastLoginPrefs(Context context) {
        mLastLoginPrefs = mLastLoginPrefs == null ? context.getSharedPreferences(PREFS_NAME_LAST_LOGIN, 0) : mLastLoginPrefs;
        return mLastLoginPrefs;
    }

    public static SharedPreferences getLastUseStickerPrefs(Context context) {
        mLastUseStickerPrefs = mLastUseStickerPrefs == null ? context.getSharedPreferences(PREFS_NAME_LAST_USE_STICKER, 0) : mLastUseStickerPrefs;
        return mLastUseStickerPrefs;
    }

    /**
     * Same lazy pattern, backed by the "_printmode" file.
     */
    public static SharedPreferences getPrintModePrefs(Context context) {
        mPrintModePrefs = mPrintModePrefs == null ? context.getSharedPreferences(PREFS_NAME_PRINT_MODE, 0) : mPrintModePrefs;
        return mPrintModePrefs;
    }
}
