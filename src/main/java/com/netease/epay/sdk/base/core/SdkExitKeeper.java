/*
 * Forwards a failure code and message to ExitUtil, which closes the screens and reports the
 * failure.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.ExitUtil;

/**
 * Ends the whole SDK with a failure (the same as ExitUtil.failCallback).
 */
public class SdkExitKeeper {

    public static void callExitFailed(String code, String msg) {
        ExitUtil.failCallback(code, msg);
    }
}
