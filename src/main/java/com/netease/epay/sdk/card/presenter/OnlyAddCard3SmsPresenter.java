/*
 * Runs the SMS step of adding a card. Resending repeats sign_card.htm with the same card and
 * holder fields. Confirming posts the chargeId of the latest signing, with the entered code, to
 * sign_card_confirm.htm. On success it records the event, stores the card's bank phone on the card
 * controller and, if the activity takes a short password, hands it the new card's quickPayId.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The code of a card being signed (sign_card.htm sends it again): sign_card_confirm.htm adds the
 * card, then the screen goes on to the short password (IShortPwdConfig).
 */
public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {

    public OnlyAddCard3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    /** The body of sign_card.htm from the SMS page's arguments. */
    public static JSONObject signJson(Bundle args) {
        // Key pairs for sign_card.htm, each a request field followed by the argument key it reads.
        JSONObject jo = argsJson(args, "bankId", "addcard_bank_id", "cardNo", "addcard_card_number", "certNo", "forget_pwdsms_certNum",
                "accountName", "addcard_account_name", "validDate", "addcard_creditExpire", "cvv2", "addcard_cvv2", "quickPayId", "addcard_quickPayId");
        String prefillType = args.getString("prefill_mobile_phonetype");
        // Exactly one phone form is sent: the prefill type and its card when a prefill type is in
        // the arguments, otherwise the plain number.
        if (prefillType != null) {
            LogicUtil.jsonPut(jo, "prefillMobilePhoneType", prefillType);
            LogicUtil.jsonPut(jo, "prefillMobileQuickPayId", args.getString("prefill_mobile_quickpayid"));
        } else {
            LogicUtil.jsonPut(jo, "mobilePhone", args.getString("addcard_phone"));
        }
        return jo;
    }

    @Override
    public void sendSms() {
        // Rebuilds the signing body from the arguments, so the new code goes to the same card and
        // phone; resend then stores the new chargeId.
        resend("sign_card.htm", signJson(args));
    }

    @Override
    public void clickDone(String smsCode) {
        JSONObject jo = AddOrVerifyCardController.getJsonObjForCard();
        // Read at click time, so it is the chargeId of the most recent sign_card.htm answer,
        // whether from the holder step or a resend.
        LogicUtil.jsonPut(jo, "chargeId", args.getString("addcard_chargeId"));
        LogicUtil.jsonPut(jo, "authCode", smsCode);
        HttpClient.startRequest("sign_card_confirm.htm", jo, false, host.getActivity(), new NetCallback<SignCard>() {
            @Override
            public void success(FragmentActivity activity, SignCard card) {
                host.trackData(null, null, "success");
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    // Stored only when a card controller is registered; otherwise the returned
                    // phone is not kept.
                    controller.mobilePhone = card.mobilePhone;
                }
                // Only an activity that takes a short password moves on; on any other activity the
                // page stays as it is.
                if (activity instanceof IShortPwdConfig) {
                    ((IShortPwdConfig) activity).setShortPwd(card.quickPayId);
                }
            }
        });
    }
}
