/*
 * Maps the route json onto an H5cPageConfig and opens the first page. The flow ends exactly once,
 * guarded by ended. It ends either through dealResult with an explicit result, or through
 * handlePageFinish when the last H5C page closes. dealResult finds the running controller through
 * the router under "h5c", so any page can call it.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;

import org.json.JSONObject;

/**
 * The H5C web container ("h5c"): opens the page of json "url" in H5CWebViewActivity; the other
 * route json keys are the page's H5cPageConfig (title, titleVisible, showBack, showClose, html,
 * pageInitDta, jsCallbackId). The flow ends when its last page closes ("000000"), the user leaves
 * it (FC0000) or the page fails (FC1503, FC2701).
 */
public class H5CController extends BaseController {
    /**
     * Set on the first exit, so a later page close or result never calls back a second time.
     */
    private boolean ended;

    public H5CController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(Context context) {
        // The whole route json is mapped onto the config; keys the config lacks are ignored, and
        // fields with no key keep their initial values.
        H5cPageConfig config = SdkGson.getGson().fromJson(json.toString(), H5cPageConfig.class);
        H5CWebViewActivity.launch("h5c", context, json.optString("url", null), config);
    }

    @Override
    public void deal(BaseEvent event) {
        dealResult(new ControllerResult(event));
    }

    /** Ends the running H5C flow with the result and closes the result's page. */
    public static void dealResult(ControllerResult result) {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null && !controller.ended) {
            controller.ended = true;
            controller.exitByCallBack(result);
        }
        // The result's page closes even when the flow had already ended.
        if (result.activity != null) {
            result.activity.finish();
        }
    }

    /** A page closed: when it was the last one, the flow ends with "000000". */
    public void handlePageFinish(H5CWebViewActivity activity) {
        // With two H5C pages open, closing the top one leaves the flow running; when one is left,
        // closing it ends the flow.
        if (!ended && FrameworkActivityManager.getInstance().sizeOfActivity(H5CWebViewActivity.class) <= 1) {
            ended = true;
            ControllerResult result = new ControllerResult("000000", null);
            result.activity = activity;
            exitByCallBack(result);
        }
    }
}
