/*
 * Static wrappers over android.util.Log plus a connectivity check. The log methods pass msg
 * through String.valueOf, so a null message prints as "null" instead of throwing.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logging and device helpers shared by the framework and the plug-ins.
 */
public class UniSdkUtils {
    /** Set by SdkBase.setDebugMode; plug-ins print stack traces only while it is on. */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only an active network that reports itself connected gives true; no manager or no active
        // network gives false.
        return info != null && info.isConnected();
    }
}
