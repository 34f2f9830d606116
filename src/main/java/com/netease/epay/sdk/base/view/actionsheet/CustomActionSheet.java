/*
 * Shows a given view in a Dialog pinned to the bottom of the screen at full width. Each show
 * replaces the dialog shown before, and dismiss closes the current one.
 */
package com.netease.epay.sdk.base.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet that slides up from the bottom of the screen with the given view.
 */
public class CustomActionSheet {
    private final Context context;
    private Dialog dialog;

    public CustomActionSheet(Context context) {
        this.context = context;
    }

    public void show(View content) {
        // Only one sheet at a time: a sheet that is already open is closed first.
        dismiss();
        // A view can have only one parent, so a view still held by an earlier dialog is taken out
        // first; otherwise setContentView would throw.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Bottom gravity with full width and content height makes the sheet sit against the bottom
        // edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing when no sheet is showing, so it can be called at any time.
        if (isShow()) {
            dialog.dismiss();
        }
    }
}
