/*
 * Turns the online bank page's pay-result message into an event for the h5onlinebank controller.
 * When no such controller is running, the message is ignored.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.H5OnLineBankController;

import org.json.JSONObject;

/**
 * "cyberBankPayResult" from the online bank's page ({payResult: SUCCESS or FAIL, msg}): the
 * online-bank flow ends with it.
 */
public class H5BankPayResultHandler implements Hybrid.Handler {

    @Override
    public void handle(Activity activity, JSONObject data) {
        H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        if (controller != null) {
            // Any payResult other than SUCCESS counts as failed, with FC1003. A missing msg gives
            // null on success and the default failure text otherwise.
            boolean paid = "SUCCESS".equals(data.optString("payResult"));
            controller.deal(new BaseEvent(paid ? "000000" : "FC1003", data.optString("msg", paid ? null : "网银支付失败"), (FragmentActivity) activity));
        }
    }
}
