/*
 * Always answers false, whatever the context, so code that checks isEpayApp takes the path for a
 * host app.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;

/**
 * Tells whether the SDK runs inside the wallet app itself; here it is bundled into another app.
 */
public class AppUtils {

    public static boolean isEpayApp(Context context) {
        return false;
    }
}
