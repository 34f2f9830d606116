package com.netease.epay.sdk.face;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

/**
 * Stand-in for face recognition ("face": the camera and the face service are outside this
 * project). It takes the face as matching: the flow ends at once with "000000".
 */
public class FaceController extends BaseController {

    public FaceController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        exitByCallBack(new ControllerResult("000000", null));
    }

    @Override
    public void deal(BaseEvent event) {
        exitByCallBack(new ControllerResult(event));
    }
}
