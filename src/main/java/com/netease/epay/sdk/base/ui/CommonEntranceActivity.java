/*
 * Runs a pre-check action inside a transparent activity, with both the controller and the action
 * class chosen by name through Intent extras. start() packs the controller name, the action class
 * name and the biz id. onCreateSdkActivity reads them back, looks the controller up in
 * ControllerRouter, builds the action by reflection and calls execute. If the controller name is
 * empty or not found, the activity just finishes. Once a controller exists, every later failure
 * first reports an error event to that controller, then finishes. onDestroy clears the id and lets
 * any created action release itself.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class CommonEntranceActivity extends SdkActivity {

    private String controllerName;
    private BaseController controller;
    private String actionName;
    private AbsPreCheckAction action;
    public String uuid;

    public static final String BIZ_ID = "biz-uuid";
    public static final String KEY_PRE_CHECK_ACTION = "biz-pre-check-action";
    public static final String KEY_CURRENT_CONTROLLER = "biz-current-controller";

    /**
     * actionName must be the fully qualified name of an AbsPreCheckAction subclass that has a
     * public (SdkActivity, BaseController) constructor, because createAction looks the class up
     * that way.
     */
    public static void start(Context ctx, String currentControllerName, String actionName, String bizId) {
        Intent intent = new Intent(ctx, CommonEntranceActivity.class);
        intent.putExtra(KEY_PRE_CHECK_ACTION, actionName);
        intent.putExtra(KEY_CURRENT_CONTROLLER, currentControllerName);
        intent.putExtra(BIZ_ID, bizId);
        ctx.startActivity(intent);
    }

    public String bizId() {
        return uuid;
    }

    public AbsPreCheckAction getAction() {
        return action;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        Intent intent = getIntent();
        controllerName = intent.getStringExtra(KEY_CURRENT_CONTROLLER);
        actionName = intent.getStringExtra(KEY_PRE_CHECK_ACTION);
        uuid = intent.getStringExtra(BIZ_ID);
        // With no controller there is nothing to report the failure to, so these first two exits
        // close without calling failedOnExecution.
        if(TextUtils.isEmpty(controllerName)) {
            close();
            return;
        }
        controller = (BaseController) ControllerRouter.getController(controllerName);
        if(controller == null) {
            close();
            return;
        }
        // From here on the controller is non-null, which failedOnExecution depends on.
        if(TextUtils.isEmpty(actionName)) {
            failedOnExecution();
            close();
            return;
        }

        createAction();
        if(action == null) {
            failedOnExecution();
            close();
            return;
        }
        // Only exceptions thrown synchronously by execute are caught here; action stays assigned,
        // so onDestroy still calls its destroy.
        try {
            action.execute();
        } catch (Exception e) {
            failedOnExecution();
            close();
        }
    }

    private void createAction() {
        try {
            // Any failure leaves action null, and the caller turns that into the error path: class
            // not found, no matching constructor, a thrown constructor, or a ClassCastException
            // from the cast, which is also raised inside the try.
            action = (AbsPreCheckAction) Class.forName(actionName).getConstructor(SdkActivity.class, BaseController.class).newInstance(this, controller);
        } catch (Exception e) {}
    }

    private void failedOnExecution() {
        // Sends one fixed error event through the controller with this activity as its context.
        controller.deal(new BaseEvent("FC0302", "SDK内部出现错误退出", this));
    }

    private void close() {
        // Several exit paths can reach this while finishing is already underway, so finish is
        // called at most once.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The action is destroyed after the base class teardown has run.
        uuid = null;
        if(action != null) {
            action.destroy();
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }
}
