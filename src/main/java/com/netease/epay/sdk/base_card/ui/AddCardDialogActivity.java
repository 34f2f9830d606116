/*
 * A transparent screen that shows one DialogFragment over the add-card page. startActivity stores
 * the fragment in a static field and launches the screen, and onCreateSdkActivity shows it once
 * and clears the field.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.R;

/**
 * A transparent screen over the add-card page that shows one dialog page.
 */
public class AddCardDialogActivity extends SdkActivity {
    /**
     * Static because a fragment object cannot be carried in the launch Intent.
     */
    private static DialogFragment pending;

    public static void startActivity(Context context, DialogFragment fragment) {
        pending = fragment;
        JumpUtil.go2Activity(context, AddCardDialogActivity.class, null);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // With nothing pending, for example when the screen is created a second time, it closes at
        // once.
        if (pending == null) {
            finish();
            return;
        }
        LogicUtil.showFragmentInActivity(pending, this);
        // Cleared once shown, so the fragment is shown only once and is not kept alive by this
        // class.
        pending = null;
    }
}
