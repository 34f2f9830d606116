/*
 * Shows the short grid password screen and sends the code as soon as the grid reports it complete,
 * after passing it through DigestUtil.encode with the top bus. It also offers a forgot-password
 * link that routes to resetPwd and an optional change-method action in the title bar. It logs
 * screen events under validateShortPassword with the current biz type.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证短密码
 */
public class VerifyShortPwdFragment extends VerifyPwdBaseFragment implements IFullScreenDialogFragment, View.OnClickListener {

    GridPasswordView gpvShortInput;
    TextView tvTips;

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wallet_check_shorty;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the base call so that the title bar from the inflated layout can be found.
        setVerifyChangeVisible(view.findViewById(R.id.ftb));

        gpvShortInput = view.findViewById(R.id.et_payshorty_pwd);
        tvTips = view.findViewById(R.id.tv);

        // pwdListener is a field initializer, so it is already set when this runs even though it
        // is declared further down.
        gpvShortInput.setOnPasswordChangedListener(pwdListener);

        // The keyboard is opened automatically only in portrait; in landscape it is left closed.
        if (!UiUtil.isLandScape(getResources())) {
            gpvShortInput.showKeyBoard();
        }

        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
        TextView tvForgetPwd = view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void clearPwd() {
        gpvShortInput.clearPassword();
    }

    /**
     * Fires on every digit change but acts only when complete is true, so a partial code never
     * triggers a request. Each completion logs inputFinished and starts one check.
     */
    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean complete, String passwordStr) {
            if (complete) {
                trackData("inputFinished");
                startCheck(DigestUtil.encode(passwordStr, ControllerRouter.getTopBus()));
            }
        }
    };

    /**
     * Returns early if the title bar or its right text slot is missing. The action is shown only
     * when a verifyPwd controller exists and allows switching. Tapping it sends that controller an
     * event with code FC2603 and the label shown.
     */
    private void setVerifyChangeVisible(FragmentTitleBar ftb) {
        if (ftb == null || ftb.getRightText() == null) {
            return;
        }
        VerifyPwdController controller;
        if ((controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd")) != null && controller.isSupportChangeWay) {
            ftb.getRightText().show()
                    .setText("更换验证方式")
                    .setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setOnClickListener(v -> {
                        controller.deal(new BaseEvent("FC2603", "更换验证方式", getActivity()));
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked");
            ControllerRouter.route("resetPwd", getActivity(),
                    ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs enter each time the fragment is created, including a re-creation from saved state.
        trackData("enter");
    }

    /**
     * Every event carries bizType from CoreData.biz.getEpayNetReqVal(false) alongside the action
     * id.
     */
    private void trackData(String actionId) {
        Map<String, String> map = new HashMap<>();
        map.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(actionId, "validateShortPassword", "validateShortPassword", map);
    }
}
