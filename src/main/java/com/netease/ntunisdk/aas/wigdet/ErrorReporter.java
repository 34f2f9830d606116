/*
 * Writes the full stack trace at error level under the tag ErrorReporter; nothing is rethrown.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.util.Log;

/**
 * Logs the errors of the aas dialogs.
 */
public class ErrorReporter {
    public static void report(Throwable e) {
        Log.e("ErrorReporter", Log.getStackTraceString(e));
    }
}
