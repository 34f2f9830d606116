/*
 * Thin wrappers over android.util.Log at info and warn level; the one-argument forms use the fixed
 * tag, so every line of the pay confirmation can be filtered together.
 */
package com.netease.payconfirm.widget.log;

import android.util.Log;

/**
 * Log lines of the pay confirmation, under its own tag unless a tag is given.
 */
public final class LogUtil {
    private static final String TAG = "PayConfirm";

    private LogUtil() {
    }

    public static void info(final String msg) {
        info(TAG, msg);
    }

    public static void info(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    public static void warn(final String msg) {
        warn(TAG, msg);
    }

    public static void warn(final String tag, final String msg) {
        Log.w(tag, msg);
    }
}
