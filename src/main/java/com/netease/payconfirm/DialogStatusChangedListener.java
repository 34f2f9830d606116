/*
 * Each call receives the Android Dialog behind the confirm dialog whose button was pressed.
 */
package com.netease.payconfirm;

import android.app.Dialog;

/**
 * Told which button of a confirm dialog was pressed.
 */
public interface DialogStatusChangedListener {
    void onCancel(Dialog dialog);

    void onConfirm(Dialog dialog);
}
