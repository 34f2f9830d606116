/*
 * Wraps the value the long-password page passes as pwdValidItem.validContent and hands it to
 * host.onPay. Unlike the short-password path, it does no encoding of its own.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.ui.IPayLong;
import com.netease.epay.sdk.depositwithdraw.ui.PayPwdFragment;

import org.json.JSONObject;

/**
 * A withdrawal proved with the long password (its MD5).
 */
public class WithdrawPayPwdPresenter implements PayPwdFragment.IPayPwdPresenter {
    private final IPayLong host;

    public WithdrawPayPwdPresenter(IPayLong host) {
        this.host = host;
    }

    @Override
    public void pay(String pwdMd5) {
        JSONObject item = new JSONObject();
        LogicUtil.jsonPut(item, "validContent", pwdMd5);
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "pwdValidItem", item);
        host.onPay(json);
    }
}
