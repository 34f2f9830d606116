/*
 * Drives the SMS proof page. init tells the host where codes go and requests the first code.
 * sendSms asks send_auth_code.htm for a code and updates the page with the outcome, and pay wraps
 * the typed code as authCode for host.onPay. The card is read from Card.cardsToSelect at
 * DepositWithdrawController.lastCheckIndex, so the card list must be loaded first.
 * WithdrawPaySmsPresenter reuses all of this with bankSend false.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.IPaySms;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * A deposit proved with an SMS code that the bank sends to the chosen card's phone
 * (send_auth_code.htm with the card); the first code goes when the page opens.
 */
public class DepositPaySmsPresenter implements PaySmsFragment.IPaySmsPresenter {
    private final IPaySms host;
    /** Whether the code goes to the card's phone (else to the account's). */
    protected boolean bankSend = true;

    public DepositPaySmsPresenter(IPaySms host) {
        this.host = host;
    }

    @Override
    public void init() {
        host.setIsBankSend(bankSend);
        // Pressing the send button from init requests the first code without waiting for a tap.
        host.clickSendSmsButton();
    }

    @Override
    public void sendSms() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "businessType", CoreData.biz.getEpayNetReqVal(false));
        // The card is read up front so the success callback can show that card's phone.
        // lastCheckIndex must lie within cardsToSelect.
        Card card = Card.cardsToSelect.get(DepositWithdrawController.lastCheckIndex);
        if (bankSend) {
            // Without quickPayId the request names no card, which is the account-phone case.
            LogicUtil.jsonPut(json, "quickPayId", card.bankQuickPayId);
        }
        HttpClient.startRequest("send_auth_code.htm", json, false, host.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                // The success text names the card's formatted reserved phone when the bank sends
                // the code, and the user's own phone otherwise.
                host.initSendSmsView(true, "验证码已发送至" + (bankSend ? "银行预留手机 " + LogicUtil.formatPhoneNumber(card.mobilePhone) : "你的手机"));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The base failure handling runs first; then the page is told the send failed so
                // it can request the code again.
                super.onUnhandledFail(activity, response);
                host.initSendSmsView(false, "请重新获取验证码");
            }
        });
    }

    @Override
    public void pay(String sms) {
        JSONObject json = new JSONObject();
        // The json handed on carries only the code; nothing else is added here.
        LogicUtil.jsonPut(json, "authCode", sms);
        host.onPay(json);
    }
}
