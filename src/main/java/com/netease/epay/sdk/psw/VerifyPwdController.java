/*
 * Turns the route json into VerifyPwdActivity extras and serves as the flow's exit. The presenter
 * later reads uuid and getVerifyUrl from this controller through ControllerRouter. deal closes
 * whichever page sent the event and reports that event's result unchanged.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.json.JSONObject;

/**
 * Checks the pay password ("verifyPwd") in VerifyPwdActivity: verifyType 1 the short one, 2 the
 * long one; validateType 1 (SDK), 2 (loans) or 3 (app) picks the request. Route json: verifyType,
 * validateType, uuid, verify_url_choose (the path, default security_validate.htm), tips,
 * businessType, isSupportChangeWay (FC2603 asks the caller for another way).
 */
public class VerifyPwdController extends BaseController {
    public final String uuid;
    public final boolean isSupportChangeWay;

    public VerifyPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Both fields are read once, at construction. A missing uuid is null, and a missing
        // isSupportChangeWay is false.
        uuid = this.json.optString("uuid", null);
        isSupportChangeWay = this.json.optBoolean("isSupportChangeWay");
    }

    public String getVerifyUrl() {
        return json.optString("verify_url_choose", "security_validate.htm");
    }

    @Override
    public void start(Context context) {
        Bundle extras = new Bundle();
        // Both types default to 1 when the json lacks them, which gives the short password checked
        // by the SDK itself.
        extras.putInt("verifyType", json.optInt("verifyType", 1));
        extras.putInt("validateType", json.optInt("validateType", 1));
        extras.putString("tips", json.optString("tips", null));
        // businessType is put only when the key exists, so otherwise the extra is absent rather
        // than empty.
        if (json.has("businessType")) {
            extras.putString("businessType", json.optString("businessType"));
        }
        JumpUtil.go2Activity(context, VerifyPwdActivity.class, extras);
    }

    @Override
    public void deal(BaseEvent event) {
        // The page is closed before the caller hears the result, on success and failure alike.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
