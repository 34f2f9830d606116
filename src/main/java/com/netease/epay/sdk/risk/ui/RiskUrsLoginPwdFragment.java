/*
 * Shows a page where the user types a login password to pass a risk check. The password goes out
 * through the "verifyUrs" route together with the account id taken from the "risk" controller. On
 * success, a ursToken challenge built from the returned login id and token is handed to
 * onVerifySuccess. onCreateView inflates the view, setupView wires it up, and the result is
 * wrapped in a MockDialogFragmentLayout. A forgot-password link opens a recovery page in a web
 * view.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

/**
 * @desc 验证登录密码的页面
 */
public class RiskUrsLoginPwdFragment extends RiskFragment implements IFullScreenDialogFragment {

    /**
     * Assigned in setupView and read only when the verify button is clicked, so the text sent is
     * whatever the field holds at that moment.
     */
    private EditText etLongPwd;

    private String getUrsRetrievePwdUrl() {
        SwitchAccountConfig config = SwitchAccountConfig.query();
        String url = config.getMailUrl();
        // When the switch-account config has no mail URL, the fixed recovery address below is used
        // instead.
        if (url == null) {
            url = "https://account.example/getpasswd/RetakePassword.jsp";
        }
        return url;
    }

    public static RiskUrsLoginPwdFragment newInstance() {
        return new RiskUrsLoginPwdFragment();
    }

    private void riskVerify(String ursPwd) {

        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        ControllerRouter.route("verifyUrs", getActivity(), ControllerJsonBuilder.getUrsVerifyPwdJson(controller.getRiskAccountId(), ursPwd), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only a successful result is acted on; on failure this callback does nothing, so
                // the page stays open for another try.
                if (result.isSuccess) {
                    JSONObject json = new JSONObject();
                    // The challenge carries three keys: the type ursToken, plus loginId and
                    // loginToken from the result's otherParams. These are read with opt, so an
                    // absent key gives null rather than an exception.
                    LogicUtil.jsonPut(json, "challengeType", "ursToken");
                    LogicUtil.jsonPut(json, "loginId", result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(json, "loginToken", result.otherParams.opt("loginToken"));
                    onVerifySuccess(json);
                }
            }
        });
    }

    private void setupView(View view) {
        setupTitleBarAction(view.findViewById(R.id.ftb));

        etLongPwd = view.findViewById(R.id.et_token);

        Button btn = view.findViewById(R.id.btn_riskverify_token_c);
        // The field text is read inside the click handler, not when the listener is set up.
        btn.setOnClickListener(v -> riskVerify(etLongPwd.getText().toString()));

        View tvForgetPwd = view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(v -> {
            String url = getUrsRetrievePwdUrl();
            WebViewActivity.launch(getContext(), url);
        });

        forceShowKeyboard(etLongPwd);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mockedView = inflater.inflate(R.layout.epaysdk_frag_risk_urs_pwd, container, false);
        // Both helpers work on the same inflated view, and the view is wrapped in the mock dialog
        // layout only after both have run.
        setupRiskOtherAccount(mockedView);
        setupView(mockedView);
        return new MockDialogFragmentLayout(getActivity(), mockedView);
    }

    @Override
    protected String getSubmitResultUrl() {
        return "security_validate.htm";
    }
}
