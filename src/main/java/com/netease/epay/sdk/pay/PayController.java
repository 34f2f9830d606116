/*
 * Controls the order payment. start opens OrderInfoActivity, and deal is the single exit: it
 * closes every tracked activity and returns the event to the callback. The bank fields are read
 * once from the route json, while autoPopCheckoutPage is read again each time
 * shouldAutoPopCheckoutPage is called.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;

import org.json.JSONObject;

/**
 * Pays the session's order ("pay"): its details (OrderInfoActivity), then the cashier
 * (PayingActivity). Route json: autoPopCheckoutPage (the cashier opens by itself), bankId,
 * bankStyleId and supportGateSign (the bank a card is added for while paying). Result 000000 when
 * paid, FC0000 when the user leaves, 024072 after a failed payment, or the server's code.
 */
public class PayController extends BaseController {
    public boolean isShowPaymentDetail = true;
    public final String bankId;
    public final String bankStyleId;
    public final boolean supportGateSign;

    public PayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Missing keys give null for the two strings and false for supportGateSign.
        bankId = this.json.optString("bankId", null);
        bankStyleId = this.json.optString("bankStyleId", null);
        supportGateSign = this.json.optBoolean("supportGateSign");
    }

    public boolean shouldAutoPopCheckoutPage() {
        return json.optBoolean("autoPopCheckoutPage");
    }

    public void recordOneClickAddCardClick() {
        // Sends one tracking event with the fixed names shown and no extra data.
        DATrackUtil.trackEvent("oneClickAddCardClick", "pay", "addCard", null);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, OrderInfoActivity.class, null);
    }

    /** The payment's screens close and the flow ends with the event. */
    @Override
    public void deal(BaseEvent event) {
        // The framework's tracked screens are closed before the callback, so the caller regains
        // control with none of them left open.
        FrameworkActivityManager.getInstance().finishAll();
        exitByCallBack(new ControllerResult(event));
    }
}
