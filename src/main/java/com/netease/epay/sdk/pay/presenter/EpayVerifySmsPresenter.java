/*
 * Sends and checks the SMS code for a payment from VerifySmsFragment. sendSms asks
 * send_auth_code.htm for a code with businessType pay. verifySms wraps the typed code as the
 * payment proof and hands it to PayingActivity.pay, which does the paying.
 */
package com.netease.epay.sdk.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;

import org.json.JSONObject;

/**
 * A payment proved with an SMS code: sent to the chosen card's phone (else the account's), and
 * the code typed pays the order.
 */
public class EpayVerifySmsPresenter {
    private final VerifySmsFragment host;

    public EpayVerifySmsPresenter(VerifySmsFragment host) {
        this.host = host;
    }

    public void sendSms() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "businessType", "pay");
        // Only a card choice adds its quickPayId; with the balance or any other choice, the
        // request carries none.
        if (PayData.nowPayChooser instanceof PayCard) {
            LogicUtil.jsonPut(json, "quickPayId", ((PayCard) PayData.nowPayChooser).getBankQuickPayId());
        }
        HttpClient.startRequest("send_auth_code.htm", json, false, host.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // After the default failure handling, the send button's cool-down is reset so the
                // user can ask again at once.
                host.btnSendSms.resetColdTime();
            }
        });
    }

    public void verifySms(String smsCode) {
        // The proof holds only authCode, and the host must sit in PayingActivity for the cast
        // below to hold.
        JSONObject proof = new JSONObject();
        LogicUtil.jsonPut(proof, "authCode", smsCode);
        ((PayingActivity) host.getActivity()).pay(proof);
    }
}
