/*
 * Produces Base64 text on one line with no line breaks; a null array gives null instead of
 * throwing.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

public class SdkBase64 {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
