/*
 * Changes the short password by routing two flows in order, "verifyPwd" and then "setPwd". The
 * flow that ends it supplies the result.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Changing the short password ("modifyPwd"): the old one is checked ("verifyPwd"), then a new one
 * is set ("setPwd"). Result that of the step that ends it.
 */
public class ModifyPwdController extends BaseController {

    public ModifyPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(final Context context) {
        // If verifying fails, the flow ends with that result; if it succeeds, setPwd runs and its
        // result ends the flow.
        ControllerRouter.route("verifyPwd", context, ControllerJsonBuilder.getVerifyPwdJson(1, 1, null), result -> {
            if (result.isSuccess) {
                ControllerRouter.route("setPwd", context, ControllerJsonBuilder.getSetPwdJson(false, true), this::exitByCallBack);
            } else {
                exitByCallBack(result);
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        // Any event reaching this controller ends the flow with a result made from it.
        exitByCallBack(new ControllerResult(event));
    }
}
