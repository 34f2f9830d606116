/*
 * Shows short toasts from text or from a string resource.
 */
package com.netease.gl.glidentify.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the identity check.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // Resolves the resource through the given context.
        showToast(context, context.getString(resId));
    }
}
