/*
 * Reads and writes typed values in the same preferences file that SpUtils uses. It takes a Context
 * on every call instead of holding one, so it works before SpUtils.init has run. Each write opens
 * an editor and applies it in the background, yet a read right after it already sees the new
 * value, because apply updates the in-memory copy at once.
 */
package com.solrolin.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences read and written with a given Context, in the file "solrolin_plus".
 */
public class SharePreferenceUtil {
    private static final String FILE_NAME = "solrolin_plus";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
