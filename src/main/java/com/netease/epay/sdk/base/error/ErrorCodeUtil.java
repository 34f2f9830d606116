/*
 * Formats error messages for display.
 */
package com.netease.epay.sdk.base.error;

import android.text.TextUtils;

/**
 * Shows an error code beside its message.
 */
public class ErrorCodeUtil {

    /** "msg" becomes "msg(code)" for a failure code the message does not name yet. */
    public static String appendStdCodeIfNeed(String code, String msg) {
        // Example: code "E1" with msg "Timeout" gives "Timeout(E1)", while "Timeout E1" stays as
        // it is. Empty input and the success code also return msg unchanged.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(msg) || "000000".equals(code) || msg.contains(code)) {
            return msg;
        }
        return msg + "(" + code + ")";
    }
}
