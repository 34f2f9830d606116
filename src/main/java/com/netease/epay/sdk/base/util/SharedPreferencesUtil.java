/*
 * Reads flags from the private preferences file epaysdk, the same file FingerPrintHelper writes
 * its token to; a null context returns the default.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file "epaysdk".
 */
public class SharedPreferencesUtil {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("epaysdk", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return context != null ? prefs(context).getBoolean(key, def) : def;
    }
}
