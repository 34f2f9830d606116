/*
 * Checks the typed number on the presenter side and passes it with the change ticket to the SMS
 * page.
 */
package com.netease.epay.sdk.rephone.presenter;

import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

/**
 * Takes the new phone number: a mobile number goes on to its SMS check.
 */
public class BindNewPhonePresenter extends AbsPresenter<BindNewPhoneActivity> {

    public BindNewPhonePresenter(BindNewPhoneActivity activity) {
        super(activity);
    }

    public void startOperation(String phone, String uuid) {
        // The number must be exactly 11 digits starting with 1. A 10-digit entry, or one starting
        // with 2, fails.
        if (phone == null || !phone.matches("1\\d{10}")) {
            activity.showToast("请输入正确的手机号");
            return;
        }
        VerifyPhoneActivity.start(activity, phone, uuid);
        // The entry page closes once the SMS page is started.
        activity.finish();
    }
}
