/*
 * Runs the SMS verification step of the payment flow. The static factory picks which phone number
 * to verify and passes it to the parent fragment through arguments. Sending and checking codes
 * both go to a presenter that is created in onCreateView. Until that presenter exists, either call
 * shows a toast and reports an error code. When the host is a PayingActivity, the title bar also
 * gets an entry for switching the verification method.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.presenter.EpayVerifySmsPresenter;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

public class VerifySmsFragment extends RiskSmsFragment {

    private EpayVerifySmsPresenter presenter;

    /**
     * The account mobile is used by default. When the current pay chooser is a PayCard, that
     * card's own mobile is used instead and the quick-pay flag is set to true. The risk type is
     * always "sms".
     */
    public static VerifySmsFragment getInstance() {
        boolean isQuickPayMobile = false;
        String mobile = BaseData.accountMobile;
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof PayCard) {
            isQuickPayMobile = true;
            mobile = ((PayCard) payChooser).getMobilePhone();
        }
        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPayMobile);
        args.putString("epaysdk_sms_mobile", mobile);
        args.putString("epaysdk_sms_riskType", "sms");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void verifySms(String smsCode) {
        // The presenter is assigned only in onCreateView, so a call made before the view exists
        // takes the else branch. Each method reports its own code, EP1962 here and EP1963 in
        // sendSms.
        if (presenter != null) {
            presenter.verifySms(smsCode);
        } else {
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
            ExceptionUtil.uploadSentry("EP1962");
        }
    }

    @Override
    public void sendSms() {
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
            ExceptionUtil.uploadSentry("EP1963");
        }
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar barItem) {
        super.setupTitleBarAction(barItem);
        // Only a PayingActivity host gets the change-verification entry. Its click handler passes
        // the tapped bar item to switchVerifyItem.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity())
                    .setVerifyChangeVisible(barItem,
                            barItem1 -> ((PayingActivity) getActivity()).switchVerifyItem(barItem1));
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is built on every view creation, replacing any earlier one, before the
        // parent builds its layout.
        presenter = new EpayVerifySmsPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
