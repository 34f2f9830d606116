/*
 * Base class for the challenge pages. It looks up the "risk" controller through ControllerRouter
 * on every call, so each helper copes with a null controller. It gives subclasses the submit and
 * close behaviour. Subclasses build their answer JSON and call onVerifyRisk, and they override the
 * hooks to claim input, keep the page on a refusal or handle a forgotten password.
 */
package com.netease.epay.sdk.risk.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

import java.util.Map;

/**
 * A page of a risk challenge: its answer goes to getSubmitResultUrl() with the risk token, and
 * the "risk" flow ends with what passed. A refused answer ends it with the server's code, unless
 * interceptRiskError keeps the page for another try.
 */
public class RiskFragment extends SdkFragment {

    protected RiskController controller() {
        // Returns null when no risk flow is registered. The helpers below fall back instead of
        // failing.
        return (RiskController) ControllerRouter.getController("risk");
    }

    protected String getChallengeType() {
        return controller() != null ? controller().getChallengeType() : null;
    }

    protected String getSubmitResultUrl() {
        // Without a controller, answers still go to SUBMIT_URL.
        return controller() != null ? controller().getSubmitResultUrl() : RiskController.SUBMIT_URL;
    }

    /** The security check (security_validate.htm) takes its items in its own shape. */
    protected boolean shouldUseSecurityVerifySubmit() {
        // The check uses the effective url, so a route json whose submitUrl is
        // security_validate.htm switches the shape.
        return "security_validate.htm".equals(getSubmitResultUrl());
    }

    /** Whether the account checked is another than the session's (route json accountId). */
    protected boolean isVerifyOtherAccount() {
        // An empty accountId counts as the session's own account.
        return controller() != null && !TextUtils.isEmpty(controller().getRiskAccountId());
    }

    protected boolean allowSwitchVerifyItem2FaceDetect() {
        // Without a controller, switching to face is never offered.
        return controller() != null && controller().isSupportFace();
    }

    protected void switchToFace() {
        RiskController.switchToFace(getActivity(), getChallengeType(), controller() != null ? controller().getRiskAccountId() : null);
    }

    /** Returns true when the page takes a completed password itself. */
    protected boolean handleInputCompleted(String input) {
        // The base claims no input; subclasses return true to take it themselves.
        return false;
    }

    /**
     * Empty here. Pages that offer password recovery override it.
     */
    protected void handleNormalForgetPassword() {
    }

    /** Whether a refused answer keeps the page (the message shows) instead of ending the flow. */
    public boolean interceptRiskError() {
        return false;
    }

    /** Names the account checked when it is another than the session's. */
    protected void setupRiskOtherAccount(View view) {
        // The title changes only when accountId is set. controller() is non-null inside, because
        // isVerifyOtherAccount has already checked it.
        if (isVerifyOtherAccount()) {
            ((FragmentTitleBar) view.findViewById(R.id.ftb)).setTitle("验证账号 " + controller().getRiskAccountId());
        }
    }

    /** Closing gives up the challenge (USER_ABORT), or leaves the SDK screen it is shown in. */
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        titleBar.setCloseListener(v -> {
            // The page is dismissed first; deal then dismisses any other RiskFragment still shown.
            dismissAllowingStateLoss();
            if (controller() != null) {
                // Without a controller the abort has no flow to end. A hosting SdkActivity is
                // backed out of; under any other host only this page goes.
                controller().deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            } else if (getActivity() instanceof SdkActivity) {
                ((SdkActivity) getActivity()).back(v);
            }
        });
    }

    /** Sends the answer with the risk token; the flow ends with it once the server accepts it. */
    protected void onVerifyRisk(JSONObject params) {
        JSONObject json = new JsonBuilder().build();
        // The answer's keys are merged over the JsonBuilder base. riskToken is put last, so it
        // overrides any riskToken in params.
        LogicUtil.jsonPutAll(json, params);
        if (controller() != null) {
            LogicUtil.jsonPut(json, "riskToken", controller().getRiskToken());
        }
        HttpClient.startRequest(getSubmitResultUrl(), json, true, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                if (controller() != null) {
                    BaseEvent event = new BaseEvent("000000", null, activity);
                    // The params that were sent become the event's obj, and deal copies them into
                    // otherParams. riskToken was added only to the request copy, not to params.
                    event.obj = params;
                    controller().deal(event);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning false lets the default failure handling show the message while an
                // intercepting page stays for another try. With no controller, there is no flow to
                // end.
                if (interceptRiskError() || controller() == null) {
                    return false;
                }
                // The server's response becomes the failure event, so the caller receives the
                // server's code.
                controller().deal(new BaseEvent(response, getActivity()));
                return true;
            }
        });
    }

    /** A proof got outside the SDK (the sign-in service's token) is sent like an answer. */
    protected void onVerifySuccess(JSONObject proof) {
        // The proof takes the same submit path, so the server checks it before the flow ends.
        onVerifyRisk(proof);
    }

    public void trackData(String eventName, String eventCode, String actionCode, Map<String, String> attrs) {
        // Events are tagged with the module "risk" and the current challenge type, which is null
        // without a controller.
        EpayDaTrackUtil.trackEvent("risk", getChallengeType(), eventName, eventCode, actionCode, attrs);
    }
}
