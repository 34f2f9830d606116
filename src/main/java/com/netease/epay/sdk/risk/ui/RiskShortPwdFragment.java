/*
 * Shows a grid short-password screen as one risk-verification challenge and submits the entry for
 * checking. When the grid is full, the listener digests the digits with DigestUtil and the top
 * bus, puts the digest into one of two JSON shapes, and passes it to onVerifyRisk from the base
 * class. Tapping the forget link opens either a switch-to-face dialog or the resetPwd controller,
 * and both reset paths clear the grid. gpvShortInput is assigned only in onCreateView, so the
 * listener, reset and error paths depend on the view having been built.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskShortPwdFragment extends RiskFragment implements IFullScreenDialogFragment, View.OnClickListener {
    private GridPasswordView gpvShortInput;
    /**
     * Default text for the switch-verification dialog; handleForgetPassword replaces it with the
     * front-config value whenever that value is non-empty.
     */
    private String tips = "1. 若忘记支付密码，请登录网易支付APP找回支付密码；\n2. 如果对支付账号身份信息存在疑问请登录网易支付APP自动申诉，或者联系电话客服400-0000000。";

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean isFinished, String text) {
            // Tracking fires when the text length reaches one, so it fires on the first digit of
            // each attempt, including after the grid is cleared.
            if (text != null && text.length() == 1) {
                trackData(null, "payPasswordInput", "input", null);
            }
            if (isFinished) {
                // Only the digest leaves this method; the raw digits are never put into the
                // request.
                String shortPwd = DigestUtil.encode(text, ControllerRouter.getTopBus());
                // When the base class reports that it handled the completed input, no request is
                // built here.
                if (handleInputCompleted(shortPwd)) return;

                JSONObject params = new JSONObject();
                // Two payload shapes, for example
                // {"challengeType":"payShortPassword","shortPwdValidItem":{"validContent":digest}}
                // for the security-verify submit, otherwise
                // {"challengeInfo":{"payShortPassword":digest}}.
                if (shouldUseSecurityVerifySubmit()) {
                    LogicUtil.jsonPut(params, "challengeType", "payShortPassword");
                    JSONObject shortPwdValidItem = new JSONObject();
                    LogicUtil.jsonPut(shortPwdValidItem, "validContent", shortPwd);
                    LogicUtil.jsonPut(params, "shortPwdValidItem", shortPwdValidItem);
                } else {
                    JSONObject challengeInfo = new JSONObject();
                    LogicUtil.jsonPut(challengeInfo, "payShortPassword", shortPwd);
                    LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
                }

                onVerifyRisk(params);
            }
        }
    };

    public static RiskShortPwdFragment newInstance() {
        return new RiskShortPwdFragment();
    }

    @Override
    protected void handleNormalForgetPassword() {
        // The grid is cleared whatever result the reset flow returns, so the user types the
        // password again afresh.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                gpvShortInput.clearPassword();
            }
        });
    }

    @Override
    public boolean interceptRiskError() {
        // Clears the entered digits before deciding, so a failed attempt always leaves an empty
        // grid; the error is taken over when the base class does so or when another account is
        // being verified.
        gpvShortInput.clearPassword();
        return super.interceptRiskError() || isVerifyOtherAccount();
    }

    @Override
    protected String getChallengeType() {
        return "payShortPassword";
    }

    @Override
    protected String getSubmitResultUrl() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // Uses the base URL when no risk controller is registered.
        if (controller == null) return super.getSubmitResultUrl();
        return controller.getSubmitResultUrl();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvForgetPwd) {
            trackData(null, "passwordForget", "click", null);
            handleForgetPassword();
        }
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar fragmentTitleBar) {
        super.setupTitleBarAction(fragmentTitleBar);
        // The face-verification link in the title bar appears only when switching to face
        // detection is allowed.
        if (allowSwitchVerifyItem2FaceDetect()) {
            fragmentTitleBar.getRightText().show().setText("人脸验证")
                    .setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setOnClickListener(view -> switchToFace());
        }
    }

    private void handleForgetPassword() {
        if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.FORGET_SHORT_PWD_KEY)) {
            tips = BaseData.frontConfigMap.FORGET_SHORT_PWD_KEY;
        }
        // The switch dialog needs both conditions; otherwise the normal reset-password route is
        // taken.
        if (isVerifyOtherAccount() && allowSwitchVerifyItem2FaceDetect()) {
            showSwitchVerifyDialog();
        } else {
            handleNormalForgetPassword();
        }
    }

    protected void showSwitchVerifyDialog() {
        TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return tips;
            }

            @Override
            public String getRight() {
                return "切换人脸验证";
            }

            @Override
            public void rightClick() {
                RiskController riskController = (RiskController) ControllerRouter.getController("risk");
                if (riskController != null) {
                    // Nothing happens when no risk controller is registered; otherwise face
                    // verification starts with this challenge type and the controller's account
                    // id.
                    RiskController.switchToFace(getActivity(), getChallengeType(), riskController.getRiskAccountId());
                }
            }
        });
        LogicUtil.showFragmentKeepAll(twoButtonMessageFragment, "forgetPassword", getActivity());
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_short_pwd, null);
        FragmentTitleBar fragmentTitleBar = view.findViewById(R.id.ftb);
        setupTitleBarAction(fragmentTitleBar);
        gpvShortInput = view.findViewById(R.id.et_payshorty_pwd);
        gpvShortInput.setOnPasswordChangedListener(pwdListener);
        // The keyboard opens automatically only in portrait.
        if (!UiUtil.isLandScape(getResources())) {
            gpvShortInput.showKeyBoard();
        }
        TextView tvForgetPwd = view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);
        setupRiskOtherAccount(view);
        // For another account the same link is relabelled, but a tap still goes through
        // handleForgetPassword, which then prefers the switch dialog.
        if (isVerifyOtherAccount()) {
            tvForgetPwd.setText("遇到问题?");
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
