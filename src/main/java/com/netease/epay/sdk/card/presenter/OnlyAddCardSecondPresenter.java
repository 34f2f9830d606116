/*
 * Drives the holder page. The constructor reads the bank, card number, name, phone, prefill and
 * gate info from the page's arguments, and initView lays out the card fields.
 * getPrefillMobilePhone can fetch a phone to show. On done it builds the SMS page first and uses
 * that page's own arguments as the sign_card.htm body, so the request and the next page carry the
 * same data. Subclasses change the view, the prefill source and the card being signed again.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment.InputLayout;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The holder step of the card flow (the page's arguments as OnlyAddCard2Fragment.newInstance
 * writes them): sign_card.htm with the card and holder, where the server sends a code to the bank
 * phone, then the SMS page. A phone kept as prefilled is sent as its prefill type and card.
 */
public class OnlyAddCardSecondPresenter {
    protected final OnlyAddCard2Fragment host;
    protected boolean isCreditCard;
    protected String bankId;
    protected String cardNum;
    protected String accountName;
    /**
     * A phone given by the arguments; when it is non-empty it is used instead of what the user
     * typed.
     */
    protected String mobilePhone;
    /**
     * Set only through updateCreditExpire, and null until the page reports an expiry.
     */
    protected String creditExpire;
    /**
     * Filled by the server answer or by a subclass; doneClick compares the chosen phone with its
     * number.
     */
    protected PrefillMobilePhone prefillMobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    public OnlyAddCardSecondPresenter(OnlyAddCard2Fragment host) {
        this.host = host;
        Bundle b = host.getArguments();
        // Without arguments, every field keeps its default of false or null.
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
        // Without a bank id, no signing is tried: an error code is reported and the click does
        // nothing more.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP0408_P");
            return;
        }
        InputLayout input = host.getInputLayout();
        // The phone from the arguments wins; when it is empty, the number typed on the page is
        // used.
        String mobile = !TextUtils.isEmpty(mobilePhone) ? mobilePhone : host.getMobilePhone();
        // Counts as prefilled only when the phone being sent equals the prefilled number, so an
        // edited number is sent as typed. TextUtils.equals also treats two nulls as equal.
        boolean prefilled = prefillMobilePhone != null && TextUtils.equals(mobile, prefillMobilePhone.mobilePhone);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // The prefill type and card are passed only when prefilled, so signJson later picks the
        // prefill form of the phone.
        OnlyAddCard3Fragment smsPage = OnlyAddCard3Fragment.newInstance(2, bankId, cardNum, mobile, input.getContent(InputLayout.CERT_NO),
                getCardAccountName(), creditExpire, input.getContent(InputLayout.CVV2), getReSignQuickPayId(), null, null,
                controller != null && controller.isNeedSetShortPwd(), prefilled ? prefillMobilePhone.phoneType : null,
                prefilled ? prefillMobilePhone.quickPayId : null);
        // This is the Bundle the SMS page was given, so the chargeId put into it below reaches
        // that page.
        Bundle args = smsPage.getArguments();
        HttpClient.startRequest("sign_card.htm", OnlyAddCard3SmsPresenter.signJson(args), false, host.getActivity(), new NetCallback<AddCard3SmsBasePresenter.SignCard>() {
            @Override
            public void success(FragmentActivity activity, AddCard3SmsBasePresenter.SignCard signCard) {
                // The SMS page reads this chargeId when the code is confirmed, so it has to be
                // stored before the page is shown.
                args.putString("addcard_chargeId", signCard.chargeId);
                ((FragmentLayoutActivity) activity).setContentFragment(smsPage);
            }
        });
    }

    private String getCardAccountName() {
        // An account name known to BaseData wins, then the name from the arguments, and only then
        // the name typed on the page.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        }
        return !TextUtils.isEmpty(accountName) ? accountName : host.getInputLayout().getContent(InputLayout.NAME);
    }

    /** The card of the account signed again, or null for a new card. */
    protected String getReSignQuickPayId() {
        // Null here; a subclass that signs an existing card again returns that card's id.
        return null;
    }

    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    public void getPrefillMobilePhone() {
        HttpClient.startRequest("get_prefill_mobile_phone.htm", AddOrVerifyCardController.getJsonObjForCard(), false, host.getActivity(),
                new NetCallback<PrefillMobilePhone>() {
                    @Override
                    public void success(FragmentActivity activity, PrefillMobilePhone prefill) {
                        // The answer can arrive after the page is gone; nothing is stored or shown
                        // in that case.
                        if (!host.isAdded()) {
                            return;
                        }
                        prefillMobilePhone = prefill;
                        // The answer is stored even when its number is empty, but only a non-empty
                        // number is shown.
                        if (!TextUtils.isEmpty(prefill.mobilePhone)) {
                            host.showPrefillMobile(prefill.mobilePhone);
                        }
                    }
                }, false);
    }
}
