/*
 * Shows a risk notice that the user either declines or confirms. getInstance stores the token and
 * message in the fragment arguments, and onCreate reads them back before onCreateView displays the
 * message. The left button dismisses the dialog and reports a user abort to the risk controller.
 * Any other click submits {"challengeInfo":{"riskNotice":token}} through onVerifyRisk.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskTipsFragment extends RiskFragment implements View.OnClickListener {
    private static final String KEY_RISK_TOKEN = "riskToken";
    private static final String KEY_RISK_NOTICE_MSG = "riskNoticeMsg";
    private String riskToken;
    private String riskNoticeMsg;

    /**
     * Values go through arguments so they are restored when the system recreates the fragment with
     * its no-argument constructor.
     */
    public static RiskTipsFragment getInstance(String riskToken, String msg) {
        RiskTipsFragment fragment = new RiskTipsFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_RISK_TOKEN, riskToken);
        arg.putString(KEY_RISK_NOTICE_MSG, msg);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(riskNoticeMsg);
        Button btnLeft = view.findViewById(R.id.btn_left);
        Button btnRight = view.findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            // The dialog is dismissed even when no risk controller is registered; in that case no
            // abort event is sent.
            dismissAllowingStateLoss();
            RiskController controller = (RiskController) ControllerRouter.getController("risk");
            if (controller != null) controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
        } else {
            try {
                JSONObject params = new JSONObject();
                JSONObject challengeInfo = new JSONObject();
                // putOpt skips a null token, so challengeInfo may go out empty.
                challengeInfo.putOpt("riskNotice", riskToken);
                params.put("challengeInfo", challengeInfo);
                onVerifyRisk(params);
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP0303");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            riskToken = bundle.getString(KEY_RISK_TOKEN);
            riskNoticeMsg = bundle.getString(KEY_RISK_NOTICE_MSG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is fixed at 300dp, converted to pixels, and height wraps the content; the null
        // checks cover the case where no dialog window exists.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
