/*
 * Builds the SMS step of a risk check. newInstance packs the phone and the risk type into
 * arguments, and onCreateView reads them back, wires the send and confirm buttons, and asks for a
 * first code at once. The send button leads to sendSms, which posts send_auth_code.htm and resets
 * the button's countdown when the request fails and nothing else handles it. Confirm hands the
 * typed text to verifySms, which wraps it in one of two JSON shapes and passes it to the base
 * class's onVerifyRisk.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

/**
 * The SMS challenge (arguments epaysdk_sms_mobile, epaysdk_sms_isquickpaymobile: a bank card's
 * phone, epaysdk_sms_riskType): a code goes to the phone when the page opens and on each ask; the
 * code typed is the answer.
 */
public class RiskSmsFragment extends RiskFragment implements SendSmsButton.ISendSmsListener {
    /**
     * Set from the arguments in onCreateView. The hint, the send request and the verify body all
     * read it.
     */
    protected String mobile;
    public SendSmsButton btnSendSms;
    public EditText etInputSms;

    /**
     * Puts only the phone and the risk type sms into the arguments. epaysdk_sms_isquickpaymobile
     * is never set here, so getBoolean reads false and the error hint is not the bank-sent one.
     */
    public static RiskSmsFragment newInstance(String mobile) {
        RiskSmsFragment fragment = new RiskSmsFragment();
        Bundle args = new Bundle();
        args.putString("epaysdk_sms_mobile", mobile);
        args.putString("epaysdk_sms_riskType", "sms");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to an empty Bundle for a fragment created without arguments, so the reads
        // below give null or false instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mobile = args.getString("epaysdk_sms_mobile");
        // Inflated with no parent because the view is wrapped in a MockDialogFragmentLayout below
        // rather than attached to container.
        View view = inflater.inflate(R.layout.epaysdk_frag_verify_sms, null);
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setTitle("输入短信验证码");
        setupTitleBarAction(titleBar);
        ((TextView) view.findViewById(R.id.tv_hint)).setText("验证码将发送至 " + LogicUtil.formatPhoneNumber(mobile));
        ((SmsErrorTextView) view.findViewById(R.id.tv_receiving_sms_error)).setIsBankSend(args.getBoolean("epaysdk_sms_isquickpaymobile"));
        etInputSms = view.findViewById(R.id.et_input_sms);
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        // Set before the sendSms(true) call below, so that first call can reach this fragment's
        // sendSms through the listener.
        btnSendSms.setListener(this);
        TextView btnDone = view.findViewById(R.id.btn_done);
        btnDone.setText("确定");
        // Whatever is typed is sent, an empty string included; no length or format check happens
        // here.
        btnDone.setOnClickListener(v -> verifySms(etInputSms.getText().toString()));
        // Asks for the first code as soon as the page is built, before the user touches the
        // button.
        btnSendSms.sendSms(true);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    /** The code typed is the answer of the challenge. */
    protected void verifySms(String smsCode) {
        JSONObject params = new JSONObject();
        // Two body shapes are possible. The security-verify submit sends challengeType sms and a
        // phoneMsgValidItem holding phoneNo and validContent. Otherwise the code goes under
        // challengeInfo, e.g. 123456 gives {"challengeInfo":{"sms":"123456"}}.
        if (shouldUseSecurityVerifySubmit()) {
            LogicUtil.jsonPut(params, "challengeType", "sms");
            JSONObject item = new JSONObject();
            LogicUtil.jsonPut(item, "phoneNo", mobile);
            LogicUtil.jsonPut(item, "validContent", smsCode);
            LogicUtil.jsonPut(params, "phoneMsgValidItem", item);
        } else {
            JSONObject challengeInfo = new JSONObject();
            LogicUtil.jsonPut(challengeInfo, "sms", smsCode);
            LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
        }
        onVerifyRisk(params);
    }

    @Override
    public void sendSms() {
        // Starts from the common body JsonBuilder gives, then adds the phone and businessType
        // risk.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "mobile", mobile);
        LogicUtil.jsonPut(json, "businessType", "risk");
        // Success needs no action here; only the unhandled-failure path does anything.
        HttpClient.startRequest("send_auth_code.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // The default failure handling runs first, then the button's countdown is reset so
                // another code can be asked for.
                btnSendSms.resetColdTime();
            }
        });
    }
}
