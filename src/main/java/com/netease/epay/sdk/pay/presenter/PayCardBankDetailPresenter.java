/*
 * Completes the bank detail page's gate-sign action while paying by opening the bank's gateSignUrl
 * in a WebViewActivity from the host fragment's activity.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.pay.ui.card.PayCardBankDetailFragment;

/**
 * Adds the card at the bank's page while paying.
 */
public class PayCardBankDetailPresenter implements CardBankDetailFragment.IPresenter {
    private final PayCardBankDetailFragment host;

    public PayCardBankDetailPresenter(PayCardBankDetailFragment host) {
        this.host = host;
    }

    @Override
    public void gateSign(SupportAddBank bank) {
        // Only the URL is passed, and no result is awaited here.
        WebViewActivity.launch(host.getActivity(), bank.gateSignUrl);
    }
}
