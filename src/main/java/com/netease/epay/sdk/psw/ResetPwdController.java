/*
 * Runs the flow for finding or first setting the short password. start opens ForgetPwdActivity
 * with no extras, and the pages there read this controller's route json. deal is the single exit:
 * it records a success in the shared BaseData, closes the page that sent the event and reports the
 * result to the caller.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;

import org.json.JSONObject;

/**
 * Finding (type 1) or first setting (type 2) the short password ("resetPwd"): the account proves
 * itself in ForgetPwdActivity, then sets a new one. Route json: isFromPay, type.
 */
public class ResetPwdController extends BaseController {

    public ResetPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    /** The business the SMS codes of this flow are sent for. */
    public String getBusinessType() {
        // A missing type or any type other than 2 selects the forget business. For example, type 2
        // yields the request value of BIZ_SET_PWD, and type 1 or 3 yields that of BIZ_FORGET_PWD.
        return (json.optInt("type", 1) == 2 ? BizType.BIZ_SET_PWD : BizType.BIZ_FORGET_PWD).getEpayNetReqVal(false);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, ForgetPwdActivity.class, null);
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.isSuccess()) {
            // A success means the account now owns a short password, so later code that reads this
            // shared flag sees it set.
            BaseData.hasShortPwd = true;
        }
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
