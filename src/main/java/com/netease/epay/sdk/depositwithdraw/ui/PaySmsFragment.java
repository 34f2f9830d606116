/*
 * SMS-code payment screen. The user must first press the send-code button, and the presenter's
 * init and sendSms drive the sending. initSendSmsView then shows the bound phone as the input hint
 * and focuses the field. Paying sends the typed code to a deposit or withdraw presenter, chosen by
 * CoreData.biz.type(). payResponse re-enables the button, resets the send button's cooldown and
 * clears the code. setIsBankSend is passed on to the error-help text view.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositPaySmsPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawPaySmsPresenter;
import com.netease.epay.sdk.wallet.R;

public class PaySmsFragment extends PayFragment implements SendSmsButton.ISendSmsListener, IPaySms,IFullScreenDialogFragment {

    private EditText etInputSms;
    private SendSmsButton btnSendSms;
    private SmsErrorTextView tvSmsError;
    private IPaySmsPresenter presenter;

    public static PaySmsFragment getInstance() {
        return new PaySmsFragment();
    }

    public interface IPaySmsPresenter {
        void pay(String sms);

        void sendSms();

        void init();
    }

    @Override
    public void clickSendSmsButton() {
        // Triggers the send button programmatically with sendSms(true), as if the user had tapped
        // it.
        btnSendSms.sendSms(true);
    }

    @Override
    public void initSendSmsView(boolean isSuccess, CharSequence boundPhone) {
        LogUtil.v("#initSendSmsView：sendSuccess=%s, sendInfo=%s", isSuccess, boundPhone);
        etInputSms.setHint(boundPhone);
        LogicUtil.showSoftInput(etInputSms);
        if(!isSuccess)
            btnSendSms.resetColdTime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!UiUtil.shouldLockScreenOrientation(getActivity()))
            LogicUtil.showSoftInput(etInputSms, true);
    }

    @Override
    protected void pay() {
        String sms = etInputSms.getText().toString();//验证码输入框内容
        // Paying needs the send button to have been used (isClick); otherwise the user is told to
        // request a code first and the pay button stays enabled.
        if (!btnSendSms.isClick) {
            ToastUtil.show(getActivity(), "请先获取验证码，再支付！");
            return;
        }
        //传出短信验证码
        getView().findViewById(R.id.btn_done).setEnabled(false);
        if (presenter != null) {
            presenter.pay(sms);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0018_P");
        }
    }

    @Override
    public void payResponse(Boolean isPayShorty) {
        super.payResponse(isPayShorty);
        // The cooldown reset gets the isPayShorty flag from the response, and the old code is
        // cleared so it isn't resubmitted.
        btnSendSms.resetColdTime(isPayShorty);
        etInputSms.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_dw_sms, null);
        initView(contentView);
        etInputSms = contentView.findViewById(R.id.et_input_sms);//验证码输入框
        etInputSms.setHint("请先获取验证码");
        btnSendSms = contentView.findViewById(R.id.btn_send_sms);//发验证码按钮
        btnSendSms.setListener(this);
        EditBindButtonUtil edit = new EditBindButtonUtil(btnPay);
        edit.addEditText(etInputSms);
        // Keyboard and focus are requested right away, because the code field is the only input on
        // this screen.
        LogicUtil.showSoftInput(etInputSms, true);
        etInputSms.requestFocus();
        tvSmsError = contentView.findViewById(R.id.tv_receiving_sms_error);
        // Type 2 selects the deposit presenter, anything else the withdraw presenter, as in the
        // short-password screen.
        if(CoreData.biz.type()==2){
            presenter=new DepositPaySmsPresenter(this);
        }else {
            presenter = new WithdrawPaySmsPresenter(this);
        }
        // init() runs immediately after construction, while still inside onCreateView, so the
        // views it may update are already assigned.
        presenter.init();
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    @Override
    public void sendSms() {
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0017_P");
        }
    }

    @Override
    public void setIsBankSend(boolean isBankSend) {
        // Relies on onCreateView having set tvSmsError; a call before that has no view to update.
        tvSmsError.setIsBankSend(isBankSend);
    }

}
