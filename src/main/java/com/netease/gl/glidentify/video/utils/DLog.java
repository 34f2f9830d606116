/*
 * Wraps android.util.Log behind a volatile switch, so enableLog on any thread turns logging on for
 * all; no method turns it off again.
 */
package com.netease.gl.glidentify.video.utils;

import android.util.Log;

/**
 * The identity check's debug log: silent until enableLog.
 */
public class DLog {
    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
