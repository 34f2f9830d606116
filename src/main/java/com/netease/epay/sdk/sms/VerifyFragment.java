/*
 * Gives code-checking pages two hooks that do nothing by default, so a subclass overrides only the
 * outcome it cares about.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * Base of the dialog pages that check a code: told when the check passes or is refused.
 */
public abstract class VerifyFragment extends SdkFragment {

    public void verifySucc() {
    }

    public void verifyFail(NewBaseResponse response) {
    }
}
