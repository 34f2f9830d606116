/*
 * When gateSign is called, opens the chosen bank's gateSignUrl in the SDK's web view, started from
 * the page's activity.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;

/**
 * Adds the card at the bank's page; the page reports with "oneKeyAddCardResult".
 */
public class OnlyCardBankDetailPresenter implements CardBankDetailFragment.IPresenter {
    private final OnlyCardBankDetailFragment host;

    public OnlyCardBankDetailPresenter(OnlyCardBankDetailFragment host) {
        this.host = host;
    }

    @Override
    public void gateSign(SupportAddBank bank) {
        WebViewActivity.launch(host.getActivity(), bank.gateSignUrl);
    }
}
