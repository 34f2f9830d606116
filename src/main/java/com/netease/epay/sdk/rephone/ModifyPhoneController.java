/*
 * Entry and exit of the phone-change flow. start opens ChangePhoneEntranceActivity, and the
 * presenters share the uuid field through ControllerRouter. deal passes the final event to the
 * caller unchanged and closes no page itself.
 */
package com.netease.epay.sdk.rephone;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

/**
 * Changes (or, in cbgCustom mode, binds) the account's secure phone ("modifyPhone"): the ways to
 * prove the account, then the new phone and its SMS code. Route json: verifyPhone (the masked
 * phone now), cbgCustom. Result "000000" with the new masked phone as obj, or the failure's code.
 */
public class ModifyPhoneController extends BaseController {
    /** The change ticket the server gave (query_biz_precheck.htm). */
    public String uuid;

    public ModifyPhoneController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // A missing cbgCustom is read as false.
        ChangePhoneEntranceActivity.start(context, json.optBoolean("cbgCustom"));
    }

    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event));
    }
}
