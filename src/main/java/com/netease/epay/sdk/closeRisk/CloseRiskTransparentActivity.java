/*
 * Shows a transparent screen that sends one request to turn password protection off or on, picked
 * by an integer extra, and passes the outcome to the controller registered under "close_risk".
 * startActivity stores the type in the intent, and onCreateSdkActivity reads it back to choose the
 * endpoint and its listener. Each listener turns success into an event with code "000000" and an
 * unhandled failure into an event wrapping the server response, handing this activity along with
 * it.
 */
package com.netease.epay.sdk.closeRisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

public class CloseRiskTransparentActivity extends SdkActivity {
    /**
     * Handles the shutdown request; if no "close_risk" controller is registered, nothing is
     * forwarded.
     */
    private NetCallback closeListener = new NetCallback<Object>() {
        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            // The base failure handling runs before the controller receives the event.
            super.onUnhandledFail(activity, response);
            CloseRiskController controller = (CloseRiskController) ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(response, CloseRiskTransparentActivity.this));
            }
        }

        @Override
        public void success(FragmentActivity activity, Object o) {
            CloseRiskController controller = (CloseRiskController) ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, CloseRiskTransparentActivity.this));
            }
        }
    };
    /**
     * Mirrors closeListener for the open request, forwarding the same kinds of events.
     */
    private NetCallback openListener = new NetCallback<Object>() {
        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            super.onUnhandledFail(activity, response);
            CloseRiskController controller = (CloseRiskController) ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent(response, CloseRiskTransparentActivity.this));
            }
        }

        @Override
        public void success(FragmentActivity activity, Object o) {
            CloseRiskController controller = (CloseRiskController) ControllerRouter.getController("close_risk");
            if (controller != null) {
                controller.deal(new BaseEvent("000000", null, CloseRiskTransparentActivity.this));
            }
        }
    };

    public static void startActivity(Context activity, int type) {
        Intent intent = new Intent(activity, CloseRiskTransparentActivity.class);
        // If an instance is already in the task, the activities above it are cleared instead of
        // stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // The default of 2 means a missing intent or missing extra leads to the shutdown request.
        // For example, startActivity(ctx, 1) opens protection, while a launch without "type"
        // closes it.
        int type = 2;
        Intent intent;
        if ((intent = getIntent()) != null) {
            type = intent.getIntExtra("type", 2);
        }

        // type 2 shuts password protection down, any other value opens it
        if (type == 2) {
            // Both requests send an empty JSON body.
            HttpClient.startRequest("shutdown_pwd_protect_status.htm", new JsonBuilder().build(), true, this, closeListener);
        } else {
            HttpClient.startRequest("open_pwd_protect_status.htm", new JsonBuilder().build(), true, this, openListener);
        }
    }
}
