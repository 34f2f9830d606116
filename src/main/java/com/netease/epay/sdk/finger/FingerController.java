/*
 * Routes the fingerprint flow by the route json's type. Every type except 2 opens
 * FingerprintActivity, which reports back through deal. Type 2 asks the server to close
 * fingerprint pay and ends with the server's answer. deal is the single exit: it finishes a
 * fingerprint screen still on top, then returns the event through exitByCallBack.
 * parseFingerStatus is a standalone check used by pay management.
 */
package com.netease.epay.sdk.finger;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Fingerprint pay ("finger"): type 1 opens it (password, then a finger), 4 verifies a payment
 * with a finger (or the password), both in FingerprintActivity; 2 closes it at the server
 * (close_fingerprint_pay.htm). Route json: type, flag (a finger is set up in the system), uuid.
 * Result "000000", FC0000, or the code of the failure.
 */
public class FingerController extends BaseController {

    public FingerController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    /** Whether pay management shows the fingerprint switch: it is open, or the device has a sensor. */
    public static boolean parseFingerStatus(Context context, boolean isOpen, boolean isCanSet) {
        // The check short-circuits, so the hardware probe runs only when the switch is neither
        // open nor settable; with isOpen false and isCanSet false, a device that has a sensor
        // gives true.
        return isOpen || isCanSet || new FingerPrintHelper(context.getApplicationContext()).isHardwareDetected();
    }

    @Override
    public void start(Context context) {
        int type = json.optInt("type");
        if (type != 2) {
            // flag becomes 1 or 0; uuid is null when the key is absent.
            FingerprintActivity.gotoFingerprintActivity(context, json.optBoolean("flag") ? 1 : 0, type, json.optString("uuid", null));
            return;
        }
        // A context that is not a FragmentActivity passes null as the request's activity.
        HttpClient.startRequest("close_fingerprint_pay.htm", new JsonBuilder().build(), true, context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                deal(new FingerEvent("000000", null));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true handles the failure here, so the flow ends with the server's
                // retcode and retdesc.
                deal(new FingerEvent(response.retcode, response.retdesc));
                return true;
            }
        });
    }

    /** Ends the flow; a fingerprint screen still open (e.g. after a cancel) closes. */
    @Override
    public void deal(BaseEvent event) {
        Activity top = FrameworkActivityManager.getInstance().currentActivity();
        if (top instanceof FingerprintActivity) {
            top.finish();
        }
        exitByCallBack(new ControllerResult(event));
    }
}
