/*
 * Holds the route json that SetPwdActivity reads through the getters. deal is the flow's only
 * exit: it turns the page's event into a ControllerResult, adds the password when one was handed
 * back, closes that page and reports to the caller.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * A new 6-digit short password, typed twice in SetPwdActivity ("setPwd"). With isNeedReturnPwd it
 * is handed back as otherParams.psw (encoded for the session), else saved with
 * set_short_pay_pwd.htm. Route json: isNeedReturnPwd, isResetPwd, uuid, scene.
 */
public class SetPwdController extends BaseController {

    public SetPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    public boolean isNeedReturnPwd() {
        return json.optBoolean("isNeedReturnPwd");
    }

    public boolean isResetPwd() {
        return json.optBoolean("isResetPwd");
    }

    public String getUuid() {
        // A missing uuid gives null instead of an empty string.
        return json.optString("uuid", null);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, SetPwdActivity.class, null);
    }

    /** The event's obj is the encoded password when it is handed back. */
    @Override
    public void deal(BaseEvent event) {
        ControllerResult result = new ControllerResult(event);
        // Only the handed-back case puts a String in obj. A success after set_short_pay_pwd.htm,
        // or a USER_ABORT from back, carries no obj, so psw is absent from otherParams in those
        // cases.
        if (event.obj instanceof String) {
            LogicUtil.jsonPut(result.otherParams, "psw", event.obj);
        }
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(result);
    }
}
