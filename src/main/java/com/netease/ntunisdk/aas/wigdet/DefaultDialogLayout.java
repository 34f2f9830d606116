/*
 * Maps every view of the DialogLayout contract to a fixed resource of the aas module, so a dialog
 * built from it finds its message, content, buttons and divider inside aas_dialog_default.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.aas.R;

/**
 * The layout aas_dialog_default.
 */
public class DefaultDialogLayout implements DialogLayout {
    @Override
    public int getLayoutResId() {
        return R.layout.aas_dialog_default;
    }

    @Override
    public int getMessageViewId() {
        return R.id.aas_dialog_message;
    }

    @Override
    public int getContentViewId() {
        return R.id.aas_dialog_content;
    }

    @Override
    public int getPositiveButtonId() {
        return R.id.aas_dialog_positive;
    }

    @Override
    public int getNegativeButtonId() {
        return R.id.aas_dialog_negative;
    }

    @Override
    public int getDividerId() {
        return R.id.aas_dialog_divider;
    }
}
