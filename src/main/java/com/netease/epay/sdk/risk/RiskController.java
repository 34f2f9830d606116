/*
 * Picks and shows the page for one challenge and closes everything when the challenge ends. Given
 * a plain Activity, start routes through CommonEntranceActivity, whose ShowOnEntrance action
 * records that screen in entrance and calls start again. Pages submit their answers themselves and
 * report through deal. deal dismisses every RiskFragment, finishes entrance if it is set, copies
 * the answer into otherParams and exits. switchToFace swaps the challenge for the face flow and
 * reports that flow's success through the same deal.
 */
package com.netease.epay.sdk.risk;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;
import com.netease.epay.sdk.risk.ui.RiskUrsLoginPwdFragment;

import org.json.JSONObject;

/**
 * A risk challenge ("risk") shown over the caller's screen (over a transparent SDK screen when the
 * caller's is a plain Activity): the short password
 * (payShortPassword), a notice to confirm (riskNotice), the account's sign-in password (ursToken)
 * or an SMS code (sms). Route json: challengeType, riskToken, msg (the notice), accountId (an
 * account other than the session's), mobile, isSupportFace, submitUrl (where answers go, default
 * SUBMIT_URL). Success hands the answer that passed back in otherParams.
 */
public class RiskController extends BaseController {
    /**
     * Also the path RiskFragment falls back to when no controller is registered.
     */
    public static final String SUBMIT_URL = "verify_risk_challenge.htm";

    /** The transparent SDK screen the challenge shows over when the caller's is a plain Activity. */
    private Activity entrance;

    public RiskController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    public String getSubmitResultUrl() {
        return json.optString("submitUrl", SUBMIT_URL);
    }

    /**
     * Returns null when accountId is absent. RiskFragment treats null or empty as the session's
     * own account.
     */
    public String getRiskAccountId() {
        return json.optString("accountId", null);
    }

    public String getRiskToken() {
        return json.optString("riskToken", null);
    }

    public String getChallengeType() {
        // A missing challengeType reads as payShortPassword, and start also sends any unknown
        // value to the short password page.
        return json.optString("challengeType", "payShortPassword");
    }

    public boolean isSupportFace() {
        return json.optBoolean("isSupportFace");
    }

    @Override
    public void start(Context context) {
        if (!(context instanceof FragmentActivity)) {
            // A plain Activity (the game's screen) holds no fragments.
            CommonEntranceActivity.start(context, "risk", ShowOnEntrance.class.getName(), null);
            return;
        }
        SdkFragment fragment;
        switch (getChallengeType()) {
            case "riskNotice":
                fragment = RiskTipsFragment.getInstance(getRiskToken(), json.optString("msg"));
                break;
            case "ursToken":
                fragment = RiskUrsLoginPwdFragment.newInstance();
                break;
            case "sms":
                // A mobile in the route json wins; otherwise the session's accountMobile is used.
                fragment = RiskSmsFragment.newInstance(json.optString("mobile", BaseData.accountMobile));
                break;
            default:
                // payShortPassword and any unrecognized type get the short password page.
                fragment = RiskShortPwdFragment.newInstance();
        }
        // The page is added to the given activity under the tag "risk".
        LogicUtil.showFragmentKeepAll(fragment, "risk", (FragmentActivity) context);
    }

    /** Shows the challenge over CommonEntranceActivity, which closes when the challenge ends. */
    public static class ShowOnEntrance extends AbsPreCheckAction {
        public ShowOnEntrance(SdkActivity activity, BaseController controller) {
            super(activity, controller);
        }

        @Override
        public void execute() {
            ((RiskController) controller).entrance = activity;
            // The entrance is stored before start, so deal can finish it when the challenge ends,
            // whichever page ends it.
            controller.start(activity);
        }
    }

    /** The challenge passed by face recognition instead ("face"). */
    public static void switchToFace(Activity activity, String challengeType, String accountId) {
        // The face scene is the challenge type with a risk_ prefix; for example, challengeType sms
        // gives risk_sms.
        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("risk_" + challengeType, accountId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                RiskController controller = (RiskController) ControllerRouter.getController("risk");
                // A face failure does nothing here, so the challenge pages stay open. The
                // controller is looked up again because the flow may have ended meanwhile.
                if (result.isSuccess && controller != null) {
                    // The cast requires the passed activity to be a FragmentActivity. No answer is
                    // put in obj, so otherParams gets no answer fields.
                    controller.deal(new BaseEvent("000000", null, (FragmentActivity) activity));
                }
            }
        });
    }

    /** Closes the challenge's pages and ends with the event (obj: the answer that passed). */
    @Override
    public void deal(BaseEvent event) {
        if (event.activity != null) {
            // Every RiskFragment in the activity is dismissed, not only the one that sent the
            // event.
            for (Fragment f : event.activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RiskFragment) {
                    ((RiskFragment) f).dismissAllowingStateLoss();
                }
            }
        }
        // entrance is set only by ShowOnEntrance, so this step runs only when the caller's screen
        // was a plain Activity.
        if (entrance != null) {
            entrance.finish();
        }
        ControllerResult result = new ControllerResult(event);
        // Each key of a JSONObject obj is copied into otherParams; an obj of any other type is
        // ignored.
        if (event.obj instanceof JSONObject) {
            LogicUtil.jsonPutAll(result.otherParams, (JSONObject) event.obj);
        }
        exitByCallBack(result);
    }
}
