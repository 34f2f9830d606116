/*
 * Shows a dialog without a title and with three choices; each one dismisses the dialog and reports
 * IMAGE, VIDEO or CANCEL to the listener. When the dialog is cancelable, the back key also reports
 * CANCEL, through the cancel listener.
 */
package com.netease.ntunisdk.piclib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.piclib.utils.ResUtil;

/**
 * Asks whether the camera is to take a photo or a video.
 */
public class ChooseDialog extends Dialog {

    public interface ChooseClickListener {
        enum ClickType {
            IMAGE, VIDEO, CANCEL
        }

        void onClick(ClickType clickType);
    }

    public ChooseDialog(Context context, boolean cancelable, ChooseClickListener listener) {
        super(context);
        // Must come before setContentView; requesting a window feature after the content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(context, "dialog_us_pic_lib_choose"));
        setCancelable(cancelable);
        // Dismissing through a button does not fire this listener, so each choice is reported only
        // once.
        setOnCancelListener(dialog -> listener.onClick(ChooseClickListener.ClickType.CANCEL));
        choice(context, "tv_us_pic_lib_choose_image", listener, ChooseClickListener.ClickType.IMAGE);
        choice(context, "tv_us_pic_lib_choose_video", listener, ChooseClickListener.ClickType.VIDEO);
        choice(context, "tv_us_pic_lib_choose_cancel", listener, ChooseClickListener.ClickType.CANCEL);
    }

    private void choice(Context context, String id, ChooseClickListener listener, ChooseClickListener.ClickType type) {
        // The layout must contain all three ids; a missing one makes findViewById return null, and
        // setting the listener then throws.
        View view = findViewById(ResUtil.getIdId(context, id));
        view.setOnClickListener(v -> {
            dismiss();
            listener.onClick(type);
        });
    }
}
