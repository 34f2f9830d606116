package com.netease.epay.sdk.verifyurs;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Stand-in for the account-password check of the sign-in service ("verifyUrs"; the service is
 * outside this project). It ends at once with "000000" and a sign-in token made from the password
 * (its MD5) as otherParams loginId (route json accountId) and loginToken; the epay server checks
 * the token (security_validate.htm, challengeType ursToken).
 */
public class VerifyUrsController extends BaseController {

    public VerifyUrsController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        ControllerResult result = new ControllerResult("000000", null);
        LogicUtil.jsonPut(result.otherParams, "loginId", json.optString("accountId", null));
        LogicUtil.jsonPut(result.otherParams, "loginToken", DigestUtil.getMD5(json.optString("pwd")));
        exitByCallBack(result);
    }

    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event));
    }
}
