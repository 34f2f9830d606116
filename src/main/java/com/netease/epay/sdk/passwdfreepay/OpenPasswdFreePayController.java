/*
 * Fetches the password-free settings with quotaType "passwdFreePay", then opens either the dialog
 * or the full page with the response. A failed request goes straight to deal. deal is the single
 * exit: it finishes the event's page, if there is one, then returns the event through
 * exitByCallBack.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayActivity;
import com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayDialogActivity;

import org.json.JSONObject;

/**
 * Turns on password-free pay ("openPasswdFreePay"): the limits and the order of the ways to pay
 * come from get_passwd_free_pay.htm, the user picks them on a full page or, with route json
 * isDialog, in a dialog. Result 000000 once it is on, FC0000 when the user leaves.
 */
public class OpenPasswdFreePayController extends BaseController {

    public OpenPasswdFreePayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        JSONObject jo = new JsonBuilder().build();
        // Added after the common fields, so the body carries both the session and the quota type.
        LogicUtil.jsonPut(jo, "quotaType", "passwdFreePay");
        // A context that is not a FragmentActivity passes null as the request's activity.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("get_passwd_free_pay.htm", jo, true, activity, new NetCallback<OpenBaseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenBaseInfo info) {
                // Reads the controller's route json, not the response, to choose between dialog
                // and full page; a missing isDialog means the full page.
                if (json.optBoolean("isDialog")) {
                    OpenPasswdFreePayDialogActivity.startActivity(context, info);
                } else {
                    OpenPasswdFreePayActivity.startActivity(context, info);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Ends the flow with the server's failure; returning true keeps the failure from
                // the default handling.
                deal(new BaseEvent(response, null));
                return true;
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
