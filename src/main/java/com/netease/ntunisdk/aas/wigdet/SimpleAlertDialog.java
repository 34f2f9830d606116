/*
 * Adds nothing to android.app.Dialog; the context is handed straight to it, with the default
 * theme.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that Alerter fills with its layout.
 */
public class SimpleAlertDialog extends Dialog {
    public SimpleAlertDialog(Context context) {
        super(context);
    }
}
