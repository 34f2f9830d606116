/*
 * Host-side hooks that the pay confirmation calls; only obtainConfirmDialog has a default.
 */
package com.netease.payconfirm;

import android.app.Activity;

/**
 * What the host (the game) gives the pay confirmation: toasts, its top activity, the notice of a
 * new event in notify-game mode and, if it wants its own, the confirm dialog.
 */
public interface ConfirmCallback {
    void showToast(Activity activity, String message);

    void notifyGameEventReached();

    Activity getTopActivity();

    /**
     * The dialog for one event; a host that gives none gets the default ConfirmDialog.
     */
    default ConfirmDialogInterface obtainConfirmDialog(Activity activity) {
        return new ConfirmDialog(activity);
    }
}
