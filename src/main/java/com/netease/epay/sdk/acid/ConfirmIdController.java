/*
 * Controller for real-name activation. The router builds it from route json, start opens the
 * preparation screen, and deal receives the outcome event from the flow's screens. On success it
 * records in BaseData that the account is real-name and has a short password. It then closes the
 * screen that reported and exits with the event's code and message.
 */
package com.netease.epay.sdk.acid;

import android.content.Context;

import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Real-name activation ("confirmID"): PrepareActivity, the new short password, then name, ID and
 * phone in ConfirmIDActivity. Route json: uuid, btnString (the text of the button that activates).
 */
public class ConfirmIdController extends BaseController {

    public ConfirmIdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    public static ConfirmIdController getInstance() {
        // The cast throws ClassCastException if the object registered under "confirmID" is some
        // other controller type.
        return (ConfirmIdController) ControllerRouter.getController("confirmID");
    }

    public String getUuid() {
        // The explicit null fallback means a missing key gives null, not an empty string.
        return json.optString("uuid", null);
    }

    public String getBtnString() {
        return json.optString("btnString", null);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, PrepareActivity.class, null);
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.isSuccess()) {
            // These flags are set only on success; a failure leaves whatever BaseData held before.
            BaseData.realName = true;
            BaseData.hasShortPwd = true;
        }
        // The event may carry no activity, so the finish is guarded.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
