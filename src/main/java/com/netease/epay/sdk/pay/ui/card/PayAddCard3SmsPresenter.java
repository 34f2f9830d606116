/*
 * Handles the SMS code of a card signed while paying. The phone, quickPayId and chargeId come from
 * the arguments the holder step built. A resend signs again and replaces the chargeId. Done
 * confirms the code against the latest chargeId. A confirmed card is broadcast to the cashier and
 * the add-card screen finishes.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter.SignCard;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The code of a card signed while paying (sign_card.htm sends it again): sign_card_confirm.htm
 * adds the card, which goes to the cashier as the way to pay.
 */
public class PayAddCard3SmsPresenter extends AddCard3SmsBasePresenter {

    public PayAddCard3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
        Bundle args = host.getArguments();
        // These keys come from the holder step's bundle, and chargeId is the one from its
        // sign_card.htm.
        phone = args.getString("addcard_phone");
        quickPayId = args.getString("addcard_quickPayId");
        chargeId = args.getString("addcard_chargeId");
    }

    @Override
    public void initViews() {
        etInputSms = (SmsAuthCodeEditText) host.etInputSms;
        host.tvHint.setText("短信验证码已发送至 " + LogicUtil.formatPhoneNumber(phone));
        host.btnSendSms.setListener(this);
        host.btnSendSms.sendSms(false);
    }

    @Override
    public void sendSms() {
        // Signs again with the same arguments; the new chargeId replaces the old one, so the
        // confirm uses the charge of the latest code.
        HttpClient.startRequest("sign_card.htm", OnlyAddCard3SmsPresenter.signJson(host.getArguments()), false, activity, new NetCallback<SignCard>() {
            @Override
            public void success(FragmentActivity activity, SignCard signCard) {
                chargeId = signCard.chargeId;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // A failed resend resets the cooldown so the user can ask again at once.
                host.btnSendSms.resetColdTime();
            }
        });
    }

    @Override
    public void clickDone(String smsCode) {
        JSONObject jo = new JsonBuilder().build();
        // Confirmation needs the chargeId of the latest sign plus the typed code.
        LogicUtil.jsonPut(jo, "chargeId", chargeId);
        LogicUtil.jsonPut(jo, "authCode", smsCode);
        HttpClient.startRequest("sign_card_confirm.htm", jo, false, activity, new NetCallback<SignCard>() {
            @Override
            public void success(FragmentActivity activity, SignCard card) {
                // PayingActivity's receiver reloads the methods with this quickPayId chosen.
                // Finishing closes the add-card screen back to the cashier.
                Intent added = new Intent("com.netease.epay.sdk.add.card.suc");
                added.putExtra("quickPayId", card.quickPayId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(added);
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the view reference when the page is destroyed.
        etInputSms = null;
    }
}
