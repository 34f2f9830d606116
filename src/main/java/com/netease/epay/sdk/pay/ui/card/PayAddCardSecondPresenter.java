/*
 * Presenter for the cardholder-details step of adding a card while paying. It takes card number,
 * bank id, holder name, phone and gate info from the fragment's arguments. Its overridden getters
 * supply name, ID number, phone and CVV2 to the base presenter, preferring passed-in values over
 * fields the user typed. It also supplies the prefilled phone: from the card being re-signed when
 * possible, otherwise from the server.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

/**
 * presenter 填写持卡人信息界面
 */

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<PayAddCard2Fragment> {
    /**
     * Phone passed in by the previous step; when set, it wins over the phone typed on this page.
     */
    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    /**
     * Without arguments every field keeps its default, so bankId stays null and doneClick will
     * stop early.
     */
    public PayAddCardSecondPresenter(PayAddCard2Fragment host) {
        this.host = host;
        actv = (SdkActivity) host.getActivity();
        Bundle b = host.getArguments();
        if (b != null) {
            isCreditCard = b.getBoolean("addcard_is_credit", false);
            cardNum = b.getString("addcard_card_number");
            bankId = b.getString("addcard_bank_id");
            accountName = b.getString("addcard_account_name");
            mobilePhone = b.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) b.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) b.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    public void doneClick() {
        // Without a bank id nothing can be bound, so a Sentry event is sent and the click does
        // nothing else.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P");
            return;
        }
        requestSupportBindPay(bankId);
    }

    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    @Override
    protected String getCardAccountName() {
        // Name precedence is the signed-in user's name, then the passed-in holder name, and input
        // field 4 only when both are empty.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        } else{
            return host.getInputLayout().getContent(4);
        }
    }

    @Override
    protected String getCertNo() {
        // Indexes follow the input layout's own numbering: 2 is read as the ID number, 5 as CVV2
        // and 4 as the holder name.
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getMobilePhone() {
        if (!TextUtils.isEmpty(mobilePhone)) {
            return mobilePhone;
        } else {
            return host.getMobilePhone();
        }
    }

    @Override
    protected void trackData(Map<String, String> data) {
        host.trackData("cardInfoInput", "nextButton", "callResult", data);
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    /**
     * 获取本次输入的手机号
     */
    public String getInputMobilePhone() {
        // Returns only the passed-in phone, so a number typed on the page is not included and the
        // result may be null.
        return mobilePhone;
    }

    public void getPrefillMobilePhone() {
        // When re-signing a card that is the current pay choice, the prefill is taken from that
        // card locally and no request is made. This path needs a prefill object that was already
        // passed in.
        if(actv instanceof CardPayActivity && ((CardPayActivity)actv).isResignCardPay()){
            if(prefillMobilePhone != null && PayData.nowPayChooser instanceof Card){
                Card card = (Card) PayData.nowPayChooser;
                prefillMobilePhone.mobilePhone = card.getMobilePhone();
                prefillMobilePhone.phoneType = "QuickPay";
                prefillMobilePhone.quickPayId = card.getBankQuickPayId();
                host.showPrefillMobilePhone(card.getMobilePhone());
                return;
            }
        }

        JSONObject params = new JsonBuilder().build();
        HttpClient.startRequest("get_prefill_mobile_phone.htm",
                params, false, actv, new NetCallback<PrefillMobilePhone>() {
                    @Override
                    public void success(FragmentActivity activity, PrefillMobilePhone mobilePhoneResult) {
                        // The reply can arrive after the page has gone or been hidden, so it is
                        // dropped in that case.
                        if (host == null || !host.isVisible()) {
                            return;
                        }
                        // The result is kept even when its phone is empty; only a non-empty phone
                        // is shown.
                        prefillMobilePhone = mobilePhoneResult;
                        if (!TextUtils.isEmpty(mobilePhoneResult.mobilePhone)) {
                            host.showPrefillMobile(prefillMobilePhone.mobilePhone);
                        }
                    }
                }, false);
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

}
