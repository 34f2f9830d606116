/*
 * Holds the logic shared by the SMS code page. It reads the card, phone and signing data from the
 * page's arguments, shows where the code went, and hooks up the send button. It also posts resend
 * requests and writes each new chargeId back into those same arguments. Subclasses choose the
 * request behind sendSms and clickDone. getExDatasBeforeView must run before initViews or any
 * request, because args stays null until then.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import org.json.JSONObject;

/**
 * The SMS step of the card flow (OnlyAddCard3Fragment); the page's arguments, as newInstance
 * writes them, are the card and holder the code is for. The step before has sent the first code.
 */
public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    protected final OnlyAddCard3Fragment host;
    /**
     * The same Bundle the page holds; resend writes addcard_chargeId into it, so a later confirm
     * reads the latest charge.
     */
    protected Bundle args;
    public String bankId;
    public String quickPayId;
    protected String phone;

    protected AddCard3SmsBasePresenter(OnlyAddCard3Fragment host) {
        this.host = host;
    }

    public void getExDatasBeforeView(Bundle args) {
        this.args = args;
        bankId = args.getString("addcard_bank_id");
        quickPayId = args.getString("addcard_quickPayId");
        phone = args.getString("addcard_phone");
    }

    public void initViews() {
        host.tvHint.setText("短信验证码已发送至 " + LogicUtil.formatPhoneNumber(phone));
        // When the user asks for another code, the button calls back into this presenter's
        // sendSms, which each subclass supplies.
        host.btnSendSms.setListener(this);
        host.btnSendSms.sendSms(false);
    }

    public abstract void clickDone(String smsCode);

    /** A request body of this step: each json key given with the argument it comes from. */
    protected static JSONObject argsJson(Bundle args, String... keyAndArgKey) {
        JSONObject jo = AddOrVerifyCardController.getJsonObjForCard();
        // Arguments come in pairs of json key and argument key, so the count must be even. For
        // example, ("cardNo", "addcard_card_number") puts the card number under cardNo.
        for (int i = 0; i < keyAndArgKey.length; i += 2) {
            LogicUtil.jsonPut(jo, keyAndArgKey[i], args.getString(keyAndArgKey[i + 1]));
        }
        return jo;
    }

    /** Asks for a new code; a refusal lets the user ask again at once. */
    protected void resend(String path, JSONObject json) {
        HttpClient.startRequest(path, json, false, host.getActivity(), new NetCallback<SignCard>() {
            @Override
            public void success(FragmentActivity activity, SignCard signCard) {
                // Replaces the stored chargeId, so the confirm request goes with the charge of the
                // code sent last.
                args.putString("addcard_chargeId", signCard.chargeId);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // Ends the countdown, so the button can be pressed again at once.
                host.btnSendSms.resetColdTime();
            }
        });
    }

    /** The answer of signing a card: the signing waiting for its code, then the card. */
    public static class SignCard {
        public String chargeId;
        public String quickPayId;
        public String mobilePhone;
    }
}
