/*
 * Routes a payment to an online bank's page. start opens H5OnLineBankPayActivity with the route's
 * h5BankUrl, or null when that key is absent. deal ends the flow with whatever event the page side
 * sends.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;

/**
 * Pays at an online bank's page ("h5onlinebank"); the page reports with cyberBankPayResult. Route
 * json: bankId, h5BankUrl (the page, else asked for by bankId), isChantEwalletPay (the merchant's
 * wallet pays together with epay: its epay order is asked for first). Result 000000 when paid,
 * FC0000 when the user leaves, FC1003 when the bank refused, FC1004 without a page.
 */
public class H5OnLineBankController extends BaseController {
    public final String bankId;
    public final boolean isChantEwalletPay;

    public H5OnLineBankController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Read with a null default, so a missing bankId stays null; isChantEwalletPay is false
        // when absent.
        bankId = this.json.optString("bankId", null);
        isChantEwalletPay = this.json.optBoolean("isChantEwalletPay");
    }

    @Override
    public void start(Context context) {
        H5OnLineBankPayActivity.Launch(context, json.optString("h5BankUrl", null));
    }

    @Override
    public void deal(BaseEvent event) {
        // The activity that reported is closed before the result goes back to the route's
        // callback.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
