/*
 * SMS verification screen for the new number. It is opened through start with the phone and uuid;
 * if either is missing, it uploads "EP0023_P" and finishes without reporting a result. On setup it
 * asks the send button to send a code at once, and the button's listener callback forwards to
 * presenter.sendSms. The OK button passes the entered code, phone and uuid to the presenter. Back
 * reports a user abort.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.VerifyPhonePresenter;

/**
 * 手机验证页
 */
public class VerifyPhoneActivity extends AbsChangePhoneActivity<VerifyPhonePresenter> implements
        View.OnClickListener, SendSmsButton.ISendSmsListener {

    private TextView tvSmsSentTo;
    private SendSmsButton btnSendSms;
    private EditText edtInputSms;
    private Button btnOk;

    private String phone;
    private String uuid;

    /**
     * The presenter gets the code with the same phone and uuid this screen was started with.
     */
    private void executeModifyAction(final String smsCode) {
        super.presenter.startOperation(smsCode, phone, uuid);
    }

    private void extractParams() {
        Intent intent = getIntent();
        this.phone = intent.getStringExtra("verifyPhone");
        this.uuid = intent.getStringExtra("uuid");
    }

    private void setupActions() {
        new EditBindButtonUtil(btnOk).addEditText(edtInputSms);

        btnSendSms.setListener(this);
        // This activity is registered as the listener first, so the immediate send reaches sendSms
        // below.
        btnSendSms.sendSms(true);

        LogicUtil.showSoftInput(edtInputSms);
    }

    private void setupViews() {
        tvSmsSentTo = findViewById(R.id.epaysdk_tvPhoneNumber);

        btnSendSms = findViewById(R.id.btn_send_sms);

        edtInputSms = findViewById(R.id.et_input_sms);
        btnOk = findViewById(R.id.btn_done);
        btnOk.setOnClickListener(this);
        // The phone is shown in LogicUtil's display format; the raw value is what goes to the
        // presenter.
        tvSmsSentTo.setText(getString(R.string.epaysdk_password_phone_verify_new_phone_desc, LogicUtil.formatPhoneNumber(phone)));

        SmsErrorTextView tvReceivingError = findViewById(R.id.tv_receiving_sms_error);
        tvReceivingError.setNoSmsType(5);
    }

    public static void start(Context context, String phone, String uuid) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class);
        intent.putExtra("verifyPhone", phone);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @Override
    public void sendSms() {
        // The SMS goes to the phone from the intent; nothing further is done here on success.
        super.presenter.sendSms(phone, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object successObj) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        String smsCode = edtInputSms.getText().toString();
        // Only an empty code is rejected here, with a toast; any other content is sent as typed.
        if (!TextUtils.isEmpty(smsCode)) {
            executeModifyAction(smsCode);
        } else {
            showToast("请输入正确的验证码");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_verification);

        extractParams();

        // Both extras are required because every presenter call uses them; setupViews and
        // setupActions are skipped.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(uuid)) {
            ExceptionUtil.uploadSentry("EP0023_P");
            finish();
            return;
        }

        setupViews();
        setupActions();
    }

}
