/*
 * Turns the game's language code into a language tag and a Locale, and tells whether the device's
 * current locale language is Arabic.
 */
package com.netease.ntunisdk.sharecompat;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The dialog language: the game's LANGUAGE_CODE (such as "zh_CN" or "ar") as a language tag.
 */
public class LanguageUtil {

    /** The language tag of a LANGUAGE_CODE; "" when there is none. */
    public static String languageMap(String languageCode) {
        // Trimming and swapping underscores turns " zh_CN " into "zh-CN".
        return TextUtils.isEmpty(languageCode) ? "" : languageCode.trim().replace('_', '-');
    }

    public static Locale createLocal(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }

    public static boolean isAr(Context context) {
        return "ar".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
