/*
 * Turns the route JSON into extras for VerifySmsActivity and opens that screen. When a result
 * event arrives, deal closes the screen and ends the flow with the event's result. The
 * isCbgWalletBalancePay flag is read once in the constructor and kept as a final field.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Checks an SMS or voice code ("verifySms") in VerifySmsActivity. Route json: mobile, quickPayId
 * (a card's phone), isVoice, businessType, isFullPage, title, tips, uuid, isCbgCombinePay,
 * isCbgWalletBalancePay (the code of a wallet-balance payment).
 */
public class VerifySmsController extends BaseController {
    public final boolean isCbgWalletBalancePay;

    public VerifySmsController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Reads the json field set by the super constructor, so it must come after super. A
        // missing key gives false.
        isCbgWalletBalancePay = this.json.optBoolean("isCbgWalletBalancePay");
    }

    @Override
    public void start(Context context) {
        Bundle extras = new Bundle();
        // Missing string keys are stored as null, not as an empty string, because null is the
        // fallback given to optString. Missing boolean keys below become false.
        for (String key : new String[]{"mobile", "quickPayId", "businessType", "title", "tips", "uuid"}) {
            extras.putString(key, json.optString(key, null));
        }
        for (String key : new String[]{"isVoice", "isFullPage", "isCbgCombinePay"}) {
            extras.putBoolean(key, json.optBoolean(key));
        }
        JumpUtil.go2Activity(context, VerifySmsActivity.class, extras);
    }

    @Override
    public void deal(BaseEvent event) {
        // finish is skipped when the event carries no activity, but the flow still ends with the
        // event's result.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
