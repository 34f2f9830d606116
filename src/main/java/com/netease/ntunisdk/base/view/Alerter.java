/*
 * Shows an Android alert dialog built from the given texts and listeners, and keeps the latest one
 * so that dismiss can close it. Once setRTL has been called, every dialog shown afterwards is laid
 * out right to left.
 */
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain alert dialog with a title, a message and up to two buttons; a null text leaves its
 * part out.
 */
public class Alerter {
    private final Context context;
    /**
     * Never cleared, so once set, every later showDialog is right to left.
     */
    private boolean rtl;
    /**
     * Holds only the latest dialog; an earlier one that is still showing can no longer be closed
     * through dismiss.
     */
    private AlertDialog dialog;

    public Alerter(Context context) {
        this.context = context;
    }

    /** Lays the next dialog out right to left. */
    public void setRTL() {
        rtl = true;
    }

    public void showDialog(String title, String message,
                           String positiveText, DialogInterface.OnClickListener onPositive,
                           String negativeText, DialogInterface.OnClickListener onNegative,
                           DialogInterface.OnCancelListener onCancel) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .setOnCancelListener(onCancel)
                .create();
        if (rtl) {
            // The window exists once create has run, so the direction is set between create and
            // show.
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
