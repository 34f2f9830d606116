/*
 * Handles the card number step while paying. nextClick keeps the number and starts
 * query_card_bin.htm. Its success stores the bank info, shows the bank and type, and replaces the
 * content with the holder page. The prefilled phone, fetched separately, is stored here and passed
 * along to that page.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCardNumberFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The card number step while paying: the card's bank and type (query_card_bin.htm, unless
 * already known), then the holder page.
 */
public class AddCardFirstPresenter implements AddCardNumberFragment.IFirstPresenter {
    private final AddCardNumberFragment host;
    protected final SdkActivity actv;
    protected PrefillMobilePhone prefillMobilePhone;
    protected SupportBanks selectedCardInfo;
    private String cardNumber;
    /**
     * Set by queryCardBin when it starts the request; nextClick checks it after the call.
     */
    private boolean querying;

    public AddCardFirstPresenter(AddCardNumberFragment host) {
        this.host = host;
        // The host must be attached to an SdkActivity, and goNext further needs it to be a
        // FragmentLayoutActivity.
        actv = (SdkActivity) host.getActivity();
    }

    /** Once the page's views are made. */
    protected void afterInitView() {
    }

    protected boolean isIdentified() {
        // Real-named accounts, or accounts whose identity info is already held, count as
        // identified.
        return BaseData.isRealName() || BaseData.identityInfo != null;
    }

    protected void showCardInfo() {
        // cardType "credit" gets the credit suffix; any other value, including null, gets the
        // debit one.
        host.showCardInfo(selectedCardInfo.bankName + ("credit".equals(selectedCardInfo.cardType) ? " 信用卡" : " 储蓄卡"));
    }

    protected void getPrefillMobilePhone() {
        HttpClient.startRequest("get_prefill_mobile_phone.htm", new JsonBuilder().build(), false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone prefill) {
                prefillMobilePhone = prefill;
                // The reply may arrive after the page is gone, and isAdded keeps it from touching
                // a detached page. An empty number leaves the field as it was, although the
                // prefill is still kept for the holder page.
                if (!TextUtils.isEmpty(prefill.mobilePhone) && host.isAdded()) {
                    host.showPrefillMobilePhone(prefill.mobilePhone);
                }
            }
        }, false);
    }

    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "cardNo", cardNo);
        return params;
    }

    @Override
    public void nextClick(String cardInput) {
        // Kept for goNext, which passes it to the holder page.
        cardNumber = cardInput;
        querying = false;
        queryCardBin(cardInput);
        if (!querying) {
            goNext();
        }
    }

    /** Names the card's bank and type, then goes on. */
    public void queryCardBin(String cardNo) {
        querying = true;
        // Success opens the holder page; failure re-enables the button so the user can try again.
        HttpClient.startRequest("query_card_bin.htm", makeQueryCardInfoRequest(cardNo), false, actv, new NetCallback<SupportBanks>() {
            @Override
            public void success(FragmentActivity activity, SupportBanks bank) {
                selectedCardInfo = bank;
                showCardInfo();
                goNext();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                host.setButtonEnable(true);
            }
        });
    }

    private void goNext() {
        ((FragmentLayoutActivity) actv).setContentFragment(PayAddCard2Fragment.newInstance("credit".equals(selectedCardInfo.cardType),
                selectedCardInfo.bankId, cardNumber, prefillMobilePhone));
    }
}
