/*
 * Closes every SDK screen, drops the running controllers and reports one result, success or
 * failure. The result goes to the first controller the router returns. Both public entry points
 * build a ControllerResult and share the same exit path.
 */
package com.netease.epay.sdk;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.List;

/**
 * Ends the business the user is in: its screens close and its flows stop, and the callback of the
 * flow that started it gets the result. That is the caller outside the SDK, unless a kept screen
 * (the wallet's home) stays open: then the wallet's flow stays and the flow it started ends.
 */
public class ExitUtil {

    public static void failCallback(String code, String msg) {
        exit(new ControllerResult(code, msg));
    }

    public static void successCallback() {
        // "000000" is the success code that BaseEvent and NewBaseResponse test for.
        exit(new ControllerResult("000000", null));
    }

    private static void exit(ControllerResult result) {
        // finishAll must run before removeAll, because its return value (whether a kept screen
        // survived) tells the router which controllers to keep.
        boolean kept = FrameworkActivityManager.getInstance().finishAll();
        List<BaseController> running = ControllerRouter.removeAll(kept);
        // When no controller is running, nothing is reported; otherwise only the first
        // controller's callback fires.
        if (!running.isEmpty()) {
            running.get(0).exitByCallBack(result);
        }
    }
}
