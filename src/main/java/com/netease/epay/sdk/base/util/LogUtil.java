/*
 * Thin wrappers over android.util.Log that always log under one tag.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * The SDK's log, tag "EpaySdk"; messages with arguments are String.format patterns.
 */
public class LogUtil {
    private static final String TAG = "EpaySdk";

    public static void v(String format, Object... args) {
        // Without arguments the text is logged as it is, so a lone % in a plain message cannot
        // make String.format throw.
        Log.v(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The given tag becomes a prefix of the message; the log tag stays EpaySdk.
        Log.d(TAG, tag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
