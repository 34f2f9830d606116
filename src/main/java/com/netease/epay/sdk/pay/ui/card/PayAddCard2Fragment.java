/*
 * Shows the holder page while paying. Its arguments are built in the same way as
 * OnlyAddCard2Fragment's. It forwards done, expiry changes and the prefilled phone to
 * PayAddCardSecondPresenter, and tracks events under pay.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;

import java.util.Map;

/**
 * The holder page while paying (the arguments of OnlyAddCard2Fragment); a credit card also asks
 * its security code and expiry.
 */
public class PayAddCard2Fragment extends AddCard2Fragment {
    private PayAddCardSecondPresenter presenter;

    public static PayAddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNumber, PrefillMobilePhone prefillMobilePhone) {
        PayAddCard2Fragment fragment = new PayAddCard2Fragment();
        fragment.setArguments(OnlyAddCard2Fragment.newInstance(isCredit, bankId, cardNumber, null, null, prefillMobilePhone, null).getArguments());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before the presenter is made, so on this page every card
        // asks the security code and expiry.
        isNeedCvv2 = true;
        showPeriod = true;
        presenter = new PayAddCardSecondPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        presenter.initView();
        // The server's prefilled phone is fetched only when no phone is held yet; otherwise the
        // held one is shown again.
        if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
            presenter.getPrefillMobilePhone();
        } else {
            showPrefillMobile(presenter.getInputMobilePhone());
        }
    }

    @Override
    protected void doneClick() {
        // The base page's done handling runs first, then the presenter's.
        super.doneClick();
        presenter.doneClick();
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        // Expiry changes go only to the presenter, which keeps them.
        presenter.updateCreditExpire(creditExpire);
    }

    public void trackData(String page, String element, String eventId, Map<String, String> attrs) {
        // Events are tracked under the pay business with no extra field besides attrs.
        EpayDaTrackUtil.trackEvent("pay", page, null, element, eventId, attrs);
    }
}
