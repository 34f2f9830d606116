/*
 * The SMS code page for adding or checking a card. It sets the title, marks the code as bank-sent
 * so the help dialog asks about the card's bank phone, and exposes the input, send button and hint
 * to subclasses. The done button logs an event, then passes the typed code to the subclass's
 * clickDone.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.card.R;

import java.util.Map;

/**
 * The SMS page of adding or checking a card: the code sent to the bank phone goes to clickDone.
 */
public abstract class AddCard3Fragment extends FullSdkFragment {
    public EditText etInputSms;
    public SendSmsButton btnSendSms;
    public TextView tvHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_verify_sms_full_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActivityTitleBar) view.findViewById(R.id.atb)).setTitle("输入短信验证码");
        // Hides the tv view of the shared SMS layout.
        view.findViewById(R.id.tv).setVisibility(View.GONE);
        ((SmsErrorTextView) view.findViewById(R.id.tv_receiving_sms_error)).setIsBankSend(true);
        etInputSms = view.findViewById(R.id.et_input_sms);
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        tvHint = view.findViewById(R.id.tv_hint);
        // The click is logged before clickDone gets the code as typed, untrimmed and possibly
        // empty.
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            trackData(null, "finishButton", "click");
            clickDone(etInputSms.getText().toString());
        });
    }

    protected abstract void clickDone(String smsVerify);

    public void trackData(String key, String value, String state) {
        trackData(key, value, state, null);
    }

    /**
     * All events go under cardBind and codeInput, with key, value, state and extraMap passed on as
     * given.
     */
    public void trackData(String key, String value, String state, Map<String, String> extraMap) {
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", key, value, state, extraMap);
    }
}
