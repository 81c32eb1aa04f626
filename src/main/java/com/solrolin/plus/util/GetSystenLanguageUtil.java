package com.solrolin.plus.util;

import android.content.Context;

import java.util.Locale;

/**
 * The language of the configuration, e.g. "zh-CN", "zh-TW" or "en-US".
 */
public class GetSystenLanguageUtil {

    public static String getSysytemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
