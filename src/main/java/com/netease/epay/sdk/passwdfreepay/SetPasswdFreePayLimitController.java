/*
 * Fetches the current password-free settings, then opens the limit page with its id, its limits
 * and its quota code. The fetch failure (through deal) and the limit page's own result both end in
 * dealResult. dealResult closes the limit page when it is on top, then calls back the running
 * controller found under "setPasswdFreePayLimit".
 */
package com.netease.epay.sdk.passwdfreepay;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.ui.PayLimitUpdateActivity;

import org.json.JSONObject;

/**
 * Changes the limit of password-free pay that is on ("setPasswdFreePayLimit"): the limits come
 * from get_passwd_free_pay.htm, PayLimitUpdateActivity saves the one picked. Result 000000, FC0000
 * closed, FC2202 with a message.
 */
public class SetPasswdFreePayLimitController extends BaseController {

    public SetPasswdFreePayLimitController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // Unlike the open flow, no quotaType is added; only the common fields are sent.
        HttpClient.startRequest("get_passwd_free_pay.htm", new JsonBuilder().build(), true, context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<OpenBaseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenBaseInfo info) {
                // Hands over the id, the limit list and the quota code rather than the whole
                // response.
                PayLimitUpdateActivity.startWithCloseIcon((Activity) context, info.passwdFreePayId, info.payLimitInfoList, info.quotaCode);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                deal(new BaseEvent(response, null));
                return true;
            }
        });
    }

    /** The result of the limit page: the page closes and the flow ends with it. */
    public static void dealResult(ControllerResult result) {
        Activity top = FrameworkActivityManager.getInstance().currentActivity();
        // Only the top activity is checked, so a limit page lying under another screen stays open.
        if (top instanceof PayLimitUpdateActivity) {
            top.finish();
        }
        BaseController controller = ControllerRouter.getController("setPasswdFreePayLimit");
        // With no running controller, the result is dropped after the page closes.
        if (controller != null) {
            controller.exitByCallBack(result);
        }
    }

    @Override
    public void deal(BaseEvent event) {
        dealResult(new ControllerResult(event));
    }
}
