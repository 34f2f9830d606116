/*
 * Keeps at most one loading dialog for the whole SDK in a static field. Every show first dismisses
 * the previous dialog, and dismissProgressDialog closes the dialog and forgets it. The field holds
 * the dialog, and with it its context, until it is dismissed.
 */
package com.netease.gl.glidentify.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog of the identity check.
 */
public class DialogMaker {
    private static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context) {
        // The dialog gets no message and cannot be cancelled by back or by an outside touch.
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, message, false, false, null);
    }

    /** Replaces a loading dialog that is still shown. */
    public static void showLoadingDialog(Context context, String message, boolean cancelable,
                                         boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first keeps a single dialog on screen and stops the old one from being
        // overwritten in the field while it is still open.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // dismiss can throw once the dialog's window is gone. The field is cleared either
                // way, so the next show starts fresh.
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                // its activity has already gone
            }
            progressDialog = null;
        }
    }
}
