/*
 * The contract for a confirm dialog, which lets a host supply its own dialog through
 * ConfirmCallback.obtainConfirmDialog; getDialog exposes the Android Dialog that the listener
 * callbacks pass back.
 */
package com.netease.payconfirm;

import android.app.Dialog;

/**
 * A confirm dialog: a message with a confirm and a cancel button, whose presses go to the
 * listener. The buttons leave the dialog open; EventManager closes it.
 */
public interface ConfirmDialogInterface {
    void setMessage(String message);

    void setConfirmText(String text);

    void setCancelText(String text);

    void setDialogStatusChangedListener(DialogStatusChangedListener listener);

    void show();

    boolean isShowing();

    void dismiss();

    Dialog getDialog();
}
