/*
 * Runs the close_risk flow: start opens CloseRiskTransparentActivity with the route json's type.
 * Whatever that screen reports through deal closes the screen and ends the flow with the event's
 * code and message.
 */
package com.netease.epay.sdk.closeRisk;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Turns password protection off (type 2) or on (any other type) at the server ("close_risk") in
 * CloseRiskTransparentActivity. Route json: type. Result "000000" or the server's code.
 */
public class CloseRiskController extends BaseController {

    public CloseRiskController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // A route json without a usable type opens the screen with type 2.
        CloseRiskTransparentActivity.startActivity(context, json.optInt("type", 2));
    }

    @Override
    public void deal(BaseEvent event) {
        // The reporting screen is finished before the callback runs, so the caller regains control
        // with the screen gone. An event without an activity only ends the flow.
        if (event.activity != null) {
            event.activity.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
