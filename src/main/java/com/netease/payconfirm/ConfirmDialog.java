/*
 * Puts an AlertDialog behind ConfirmDialogInterface. The setters fill in the message and the
 * button texts, and show displays the dialog and then routes each button press to the listener.
 * The dialog closes only when dismiss is called, so whoever handles the listener decides when it
 * goes away.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The default confirm dialog: an AlertDialog that only its two buttons close, through the listener.
 */
public class ConfirmDialog implements ConfirmDialogInterface {
    private final AlertDialog dialog;
    private DialogStatusChangedListener listener;

    public ConfirmDialog(final Activity activity) {
        // setCancelable(false) stops the back key and touches outside the dialog from closing it.
        dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
    }

    @Override
    public void setMessage(final String message) {
        dialog.setMessage(message);
    }

    @Override
    public void setConfirmText(final String text) {
        // A null listener only adds the button; AlertDialog's own handler would still dismiss the
        // dialog on a press, and show replaces that handler.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void setCancelText(final String text) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void setDialogStatusChangedListener(final DialogStatusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        dialog.show();
        // Set after show, so that a press reaches the listener and does not dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener is read at press time, so it must be set before the first press; a
                // later call to the setter still takes effect.
                listener.onConfirm(dialog);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onCancel(dialog);
            }
        });
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
