/*
 * Shows an SMS code entry screen for the activation flow and checks the entered code with
 * security_validate.htm. newInstance stores the phone, hadProtect and button label in the
 * arguments, and onCreateView reads them back before the views are bound. onViewCreated wires the
 * listeners and asks the send button to send once. The sendSms callback posts
 * send_phone_auth_code.htm for the stored phone. When validation succeeds, the hosting
 * ConfirmIDActivity is told to run realNameId and the fragment dismisses itself.
 */
package com.netease.epay.sdk.acid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

public class ConfirmIdSmsFragment extends SdkFragment implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    /**
     * Business type sent with every validation request from this screen.
     */
    private static final String SMS_VER_TYPE_ACTIVATE = "activate";

    /**
     * Argument keys; the hadProtect key is written as a literal in both newInstance and
     * onCreateView, so the two must stay identical.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_BTN_STRING = "btnString";

    private String phone;
    private String btnString;
    /**
     * Chooses how the entered code is wrapped in the validation request.
     */
    private boolean hadProtect;

    private EditText etInputSms;
    private SendSmsButton btnSendSms;
    private TextView tvHint;
    private SmsErrorTextView smsErrorTextView;
    private Button btnVerify;

    /**
     * Values go into the arguments bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static ConfirmIdSmsFragment newInstance(String phone, boolean hadProtect, String btnString) {
        ConfirmIdSmsFragment fragment = new ConfirmIdSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_BTN_STRING, btnString);
        bundle.putBoolean("hadProtect", hadProtect);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; setup
     * goes through newInstance.
     */
    public ConfirmIdSmsFragment() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            JSONObject authReq = new JsonBuilder()
                    .build();
            JSONObject changePhoneValidItem = new JSONObject();
            try {
                changePhoneValidItem.put("validContent", etInputSms.getText().toString());
                // Example: with hadProtect true the request holds protectSmsValidItem with only
                // validContent; with false it holds phoneMsgValidItem with validContent and
                // phoneNo.
                if (hadProtect) {
                    authReq.put("protectSmsValidItem", changePhoneValidItem);
                } else {
                    changePhoneValidItem.put("phoneNo", phone);
                    authReq.put("phoneMsgValidItem", changePhoneValidItem);
                }
                authReq.put("businessType", SMS_VER_TYPE_ACTIVATE);
            } catch (Exception e) {
                // On an error the request below is still sent with what was built so far.
                ExceptionUtil.handleException(e, "EP0602");
            }

            HttpClient.startRequest("security_validate.htm", authReq, false, getActivity(), new NetCallback<Object>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    super.onUnhandledFail(activity, response);
                    // On failure the cooldown is reset using the response's flagAuthCodeEffective.
                    btnSendSms.resetColdTime(response.flagAuthCodeEffective);
                }

                @Override
                public void success(FragmentActivity activity, Object info) {
                    // realNameId runs only when the host is ConfirmIDActivity, but the fragment
                    // dismisses itself either way.
                    if (getActivity() instanceof ConfirmIDActivity)
                        ((ConfirmIDActivity) getActivity()).realNameId();
                    dismissAllowingStateLoss();
                }
            });
        } else if (v == smsErrorTextView) {
            // Tapping the "no SMS" text opens a help dialog that includes the service phone
            // number.
            NoSmsFragment.getInstance(
                    getString(R.string.epaysdk_acid_no_sms_tips, BaseData.getSerivcePhone()))
                    .show(getFragmentManager(),
                    "noSmsFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_conf_id_sms, null);
        Bundle bundle = getArguments();
        // Without arguments, phone and btnString stay null and hadProtect stays false.
        if (bundle != null) {
            phone = bundle.getString(KEY_PHONE);
            btnString = bundle.getString(KEY_BTN_STRING);
            hadProtect = bundle.getBoolean("hadProtect");
        }
        smsErrorTextView = contentView.findViewById(R.id.tv_receiving_sms_error);
        etInputSms = contentView.findViewById(R.id.et_input_sms);
        btnSendSms = contentView.findViewById(R.id.btn_send_sms);
        tvHint = contentView.findViewById(R.id.tv_hint);

        tvHint.setVisibility(View.VISIBLE);
        btnVerify = contentView.findViewById(R.id.btn_done);
        btnVerify.setOnClickListener(this);
        // An empty or null label falls back to "下一步".
        if (!TextUtils.isEmpty(btnString))
            btnVerify.setText(btnString);
        else
            btnVerify.setText("下一步");

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        smsErrorTextView.setOnClickListener(this);
        // 设置验证码发送给了xx
        tvHint.setText("短信验证码已发至："
                + LogicUtil.formatPhoneNumber(phone));
        btnSendSms.setListener(this);
        // The listener is set first, and the button is then asked to send once as soon as the
        // screen opens.
        btnSendSms.sendSms(false);

        // Ties the verify button's state to the SMS input field.
        new EditBindButtonUtil(btnVerify).addEditText(etInputSms);
    }

    @Override
    public void sendSms() {
        DATrackUtil.trackEventWithBizType("getVerificationCodeButtonClicked", "threeFactor", "threeFactorCertificate",
                CoreData.biz.getEpayNetReqVal(false));
        JSONObject authCodeSender = new JsonBuilder()
                .build();
        LogicUtil.jsonPut(authCodeSender, "phoneNo", phone);
        HttpClient.startRequest("send_phone_auth_code.htm", authCodeSender, false, getActivity(), new
                NetCallback<Object>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        // Unlike the validation failure, this reset takes no argument.
                        btnSendSms.resetColdTime();
                    }

                    @Override
                    public void success(FragmentActivity activity, Object info) {

                    }
                });
    }

}
