/*
 * Opens the upgrade guide; the guide ends the flow through deal, which finishes its page and
 * returns the event.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;

/**
 * The guide that raises the password-free limit ("passwdFreePayUpgrade"); route json
 * isUpgradeAfterPay when it follows a payment. Result 000000 once raised, FC0000 closed, FC2208
 * skipped, FC2207 when the limit cannot be raised.
 */
public class PasswdFreePayUpgradeController extends BaseController {
    public final boolean isUpgradeAfterPay;

    public PasswdFreePayUpgradeController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Read once at construction so the guide can check whether it follows a payment; an absent
        // key means false.
        isUpgradeAfterPay = this.json.optBoolean("isUpgradeAfterPay");
    }

    @Override
    public void start(Context context) {
        PasswdFreePayUpgradeGuideActivity.startActivity(context);
    }

    @Override
    public void deal(BaseEvent event) {
        // With a null activity, only the callback runs.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
