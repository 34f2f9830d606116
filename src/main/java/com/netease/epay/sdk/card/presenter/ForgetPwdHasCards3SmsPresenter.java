/*
 * Runs the SMS step of the forgotten-password card check. Resending and confirming both post
 * check_card_info.htm with the same card fields taken from the page's arguments: the resend adds
 * sendSms, and the confirm adds the entered code as authCode. A confirmed code hands a success
 * event to the card controller.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The code sent to the bank phone of a card checked to find the password: check_card_info.htm with
 * the card's data and the code ends the card check.
 */
public class ForgetPwdHasCards3SmsPresenter extends AddCard3SmsBasePresenter {

    public ForgetPwdHasCards3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    /** The body of check_card_info.htm from the SMS page's arguments. */
    public static JSONObject checkJson(Bundle args) {
        // Key pairs for check_card_info.htm, each a request field followed by the argument key it
        // reads; the holder's ID comes from forget_pwdsms_certNum.
        return argsJson(args, "quickPayId", "addcard_quickPayId", "cardNo", "addcard_card_number", "certNo", "forget_pwdsms_certNum",
                "mobilePhone", "addcard_phone", "cvv2", "addcard_cvv2", "validDate", "addcard_creditExpire");
    }

    @Override
    public void sendSms() {
        JSONObject jo = checkJson(args);
        LogicUtil.jsonPut(jo, "sendSms", true);
        resend("check_card_info.htm", jo);
    }

    @Override
    public void clickDone(String smsCode) {
        JSONObject jo = checkJson(args);
        LogicUtil.jsonPut(jo, "authCode", smsCode);
        HttpClient.startRequest("check_card_info.htm", jo, false, host.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                // The controller is looked up by name, and with none registered the success is not
                // passed on.
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    controller.deal(new BaseEvent("000000", null, activity));
                }
            }
        });
    }
}
