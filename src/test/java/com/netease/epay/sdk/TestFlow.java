/*
 * A test-only BaseController registered under NAME, plus idleUntil, which EpayRun uses to wait for
 * work that other threads post to the main looper. DEALT is static and shared by all tests, so
 * reset clears it along with the router's flows.
 */
package com.netease.epay.sdk;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A test-only flow "testFlow": start opens the web page of its json "url", deal keeps the event
 * and ends the flow with it.
 */
public class TestFlow extends BaseController {
    public static final String NAME = "testFlow";
    public static final List<BaseEvent> DEALT = new ArrayList<>();

    public TestFlow(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    /** Registers the flow and forgets earlier runs. */
    public static void reset() {
        ControllerRouter.register(NAME, TestFlow.class.getName());
        ControllerRouter.removeAll(false);
        DEALT.clear();
    }

    @Override
    public void start(Context context) {
        // The url comes from the routed json, which EpayRun.route also stamps with sessionId.
        WebViewActivity.launch(context, json.optString("url"));
    }

    @Override
    public void deal(BaseEvent event) {
        DEALT.add(event);
        // The event is recorded before exitByCallBack ends the flow with a ControllerResult
        // wrapping it.
        exitByCallBack(new ControllerResult(event));
    }

    /** Idles the main looper until done (work of other threads posts to it), 5 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s; done is checked
        // before each round, so a condition already met returns at once, and a timeout returns
        // quietly without failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
