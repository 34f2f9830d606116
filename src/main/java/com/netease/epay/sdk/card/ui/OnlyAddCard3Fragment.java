/*
 * SMS-code step of adding a card. The bizMode argument chooses the presenter: 2 for adding a card,
 * 3 for a forgotten password when cards exist. Any other value shows an error and finishes the
 * activity. The presenter reads the arguments in onCreate before any view exists, then builds the
 * views in onViewCreated and handles the done click. trackData adds bank, payment and business
 * fields to every codeInput event.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class OnlyAddCard3Fragment extends AddCard3Fragment {

    /**
     * Stays null for an unsupported bizMode, so clickDone and onViewCreated check it before use.
     */
    private AddCard3SmsBasePresenter presenter = null;
    /**
     * Read from the host activity only when it implements ICardConfigMade.
     */
    private AddCardConfig config;
    /**
     * The card id is stored under "forget_pwdsms_certNum". bizMode goes under the key that
     * onCreate switches on.
     */
    public static OnlyAddCard3Fragment newInstance(int bizMode, String bankId, String cardNumber, String phone, String cardId, String accountName,
                                                   String expiredTime, String cvv2, String quickPayId, String smsAttach,
                                                   String chargeId, boolean isMustSetPayPwd, String prefillMobilePhoneType, String prefillMobileQuickPayId){
        Bundle bundle = new Bundle();
        bundle.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_phone", phone);
        bundle.putString("forget_pwdsms_certNum", cardId);
        bundle.putString("addcard_account_name", accountName);
        bundle.putString("addcard_creditExpire", expiredTime);
        bundle.putString("addcard_cvv2", cvv2);
        bundle.putString("addcard_quickPayId",quickPayId);
        bundle.putString("addcard_sms_attach",smsAttach);
        bundle.putString("addcard_chargeId",chargeId);
        bundle.putBoolean("addcardsms_must_set_pwd",isMustSetPayPwd);
        bundle.putString("prefill_mobile_phonetype", prefillMobilePhoneType);
        bundle.putString("prefill_mobile_quickpayid", prefillMobileQuickPayId);

        OnlyAddCard3Fragment fragment = new OnlyAddCard3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void clickDone(String smsVerify) {
        // With no presenter the user gets an error toast and code EP0405_P is not used here;
        // EP0406_P is reported instead.
        if(presenter != null){
            presenter.clickDone(smsVerify);
        }else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0406_P");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bizMode reads as 0, which falls into the default branch. For example, 2
        // selects OnlyAddCard3SmsPresenter, 3 selects ForgetPwdHasCards3SmsPresenter, and 0
        // finishes the activity.
        int bizMode =  getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (bizMode) {
            case 2:
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            case 3:
                presenter = new ForgetPwdHasCards3SmsPresenter(this);
                break;
            default:
                ToastUtil.show(getActivity(),"出错了");
                ExceptionUtil.uploadSentry("EP0405_P");
                getActivity().finish();
                // Returning here stops the steps below from running with a null presenter.
                return;
        }

        FragmentActivity activity = getActivity();
        if(activity instanceof ICardConfigMade){
            config =  ((ICardConfigMade)activity).getConfig();
        }
        // The presenter receives the raw arguments here, before onViewCreated calls initViews.
        presenter.getExDatasBeforeView(getArguments());
        // Records an "enter" state with no key or value.
        trackData(null, null, "enter");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached after an unsupported bizMode; code EP0407 is reported and the views are left
        // unbuilt.
        if(presenter == null){
            ExceptionUtil.uploadSentry("EP0407");
            return;
        }

        presenter.initViews();
    }

    @Override
    public void trackData(String key, String value, String state, Map<String, String> extraMap) {

        // A null map is replaced with a new one. A map passed in is changed in place, so the
        // caller's map also gains these entries.
        if(extraMap == null){
            extraMap = new HashMap<>();
        }
        // The bank and quickPayId fields are added only when a presenter exists. The real-name
        // flag and both business types are added every time, and the event is logged as
        // cardBind/codeInput.
        if(presenter != null){
            extraMap.put("bankId", presenter.bankId);
            extraMap.put("quickPayId", presenter.quickPayId);
        }
        extraMap.put("isRealName",String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(extraMap);
        extraMap.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", key, value, state, extraMap);
    }

}
