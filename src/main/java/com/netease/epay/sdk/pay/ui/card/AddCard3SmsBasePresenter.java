/*
 * Abstract base for the SMS step of adding a card. It keeps phone, attach, quickPayId, chargeId,
 * amount and resend JSON in public fields that subclasses fill and use. Subclasses supply
 * initViews, clickDone and onDestroy. saveExData and getExDatasBeforeView write and read the same
 * six bundle keys, so the fields survive recreation.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    /**
     * getActivity() is read once here, so the host must already be attached. A host activity that
     * is not an SdkActivity makes this cast throw ClassCastException.
     */
    protected AddCard3SmsBasePresenter(PayAddCard3Fragment host) {
        this.host = host;
        activity = (SdkActivity) host.getActivity();
    }

    public abstract void initViews();

    public abstract void clickDone(String smsCode);

    /**
     * No-op by default, so subclasses override it only if they handle events.
     */
    public void deal(BaseEvent event) {

    }

    public String getPhone() {
        return phone;
    }

    public void getExDatasBeforeView(Bundle savedInstanceState) {
        // A null bundle on first creation leaves every field as it was. The keys must match those
        // written in saveExData.
        if (null == savedInstanceState)
            return;
        phone = savedInstanceState.getString("addcard_phone");
        quickPayId = savedInstanceState.getString("addcard_quickPayId");
        chargeId = savedInstanceState.getString("addcard_chargeId");
        attach = savedInstanceState.getString("addcard_sms_attach");
        payOrderAmount = savedInstanceState.getParcelable("pay_order_amount");
        reSendSmsJsonString = savedInstanceState.getString("reSendSmsJsonString");
    }

    public void saveExData(Bundle outState) {
        if (null == outState)
            return;
        outState.putString("addcard_phone", phone);
        outState.putString("addcard_quickPayId", quickPayId);
        outState.putString("addcard_chargeId", chargeId);
        outState.putString("addcard_sms_attach", attach);
        outState.putParcelable("pay_order_amount", payOrderAmount);
        outState.putString("reSendSmsJsonString", reSendSmsJsonString);
    }

    public abstract void onDestroy();

//  Model
    public String phone;
    public String attach;
    //    execute params
    public String quickPayId;
    public String chargeId;

    public AddCardInfoPay.Amount payOrderAmount;
    public String reSendSmsJsonString;

//  UI
    PayAddCard3Fragment host;
    SdkActivity activity;
    /**
     * Not assigned in this class; subclasses bind it to their input view.
     */
    SmsAuthCodeEditText etInputSms;
}
