/*
 * Runs the SMS check for a wallet balance payment. sendSms asks the server for a code,
 * onSendSmsSuccess keeps the schemaId that comes back, and verifySms posts that schemaId with the
 * typed code. sendSms therefore has to succeed before verifySms, or schemaId is sent as null.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class VerifyECardPayPresenter extends VerifySmsPresenter {

    public VerifyECardPayPresenter(VerifySmsFragment frag) {
        super(frag);
    }

    public String schemaId;

    @Override
    protected void onSendSmsSuccess(SmsCode smsCode) {
        if (smsCode != null) {
            this.schemaId = smsCode.schemaId;
        }
    }

    @Override
    public void sendSms() {
        HttpClient.startRequest("send_mWallet_balancePay_authcode.htm", new JsonBuilder().build(), false, frag.getActivity(), smsCallback);
    }

    @Override
    public void verifySms(String verifyCode) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "schemaId", schemaId);
        LogicUtil.jsonPut(json, "authCode", verifyCode);
        HttpClient.startRequest("finish_auth_pay.htm", json, false, frag.getActivity(), listener);
    }

}
