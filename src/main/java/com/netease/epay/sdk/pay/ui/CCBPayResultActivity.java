/*
 * Closes itself as soon as the SDK activity is created, and reports any exception thrown by finish
 * through ExceptionUtil under a fixed code.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;

public class CCBPayResultActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        try {
            finish();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP1958");
        }
    }
}
