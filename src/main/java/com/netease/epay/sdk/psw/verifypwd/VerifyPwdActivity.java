/*
 * Hosts one password fragment, chosen from the intent, on a transparent layout and passes all the
 * intent's extras to it as its arguments.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.psw.R;

/**
 * The host of "verifyPwd": the short (verifyType 1) or long (2) password page as a dialog;
 * validateType (1 SDK, 2 loans, 3 app) picks how it is checked. Its extras are the page's
 * arguments (tips, businessType).
 */
public class VerifyPwdActivity extends SdkActivity {
    int validateType;
    private VerifyPwdBaseFragment fragment;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        validateType = getIntent().getIntExtra("validateType", 1);
        // Only verifyType 2 gives the long page. A value of 1, a missing extra or any other value
        // gives the short one.
        fragment = getIntent().getIntExtra("verifyType", 1) == 2 ? new VerifyLongPwdFragment() : new VerifyShortPwdFragment();
        // An empty Bundle is used when the intent has no extras, so the fragment always has
        // arguments to read.
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        LogicUtil.showFragmentInActivity(fragment, this);
    }

    /** After the password is reset (or not), it is typed afresh. */
    public ControllerCallback getResetPwdCallback() {
        // The result is not inspected: whatever it is, the fragment's input is emptied.
        return result -> fragment.clearPwd();
    }
}
