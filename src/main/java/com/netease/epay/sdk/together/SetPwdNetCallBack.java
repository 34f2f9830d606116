/*
 * Subclasses supply goNextStep. The activity given at construction is kept for them, apart from
 * the one each callback receives.
 */
package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * The callback of set_short_pay_pwd.htm: the flow goes on either way, told whether the password
 * is set.
 */
public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    protected final FragmentActivity activity;

    public SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract void goNextStep(boolean isSetPsw);

    @Override
    public void success(FragmentActivity activity, Object o) {
        // Records in BaseData that the account now has a short password before the next step runs,
        // so that step already sees it.
        BaseData.hasShortPwd = true;
        goNextStep(true);
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // The default failure handling runs before the flow moves on with false.
        super.onUnhandledFail(activity, response);
        goNextStep(false);
    }
}
