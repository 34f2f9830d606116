/*
 * Both methods only write a line to the SDK log through LogUtil.e; nothing is thrown or sent
 * anywhere.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/**
 * Reports the SDK's own errors by code; with no reporting server they go to the log.
 */
public class ExceptionUtil {

    public static void handleException(Throwable e, String code) {
        // The full stack trace is logged after the code.
        LogUtil.e("exception " + code + ": " + Log.getStackTraceString(e));
    }

    public static void uploadSentry(String code) {
        LogUtil.e("report " + code);
    }
}
