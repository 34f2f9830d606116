/*
 * Swaps the given activity's content to the detail page of the bank that bankJson describes;
 * bankJson is passed through unchanged.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.pay.ui.card.PayCardBankDetailFragment;

/**
 * Opens the detail page of a bank where a card is added in one step while paying.
 */
public class PayCardBankDetailHelper {

    public void jumpToCardBankDetail(FragmentLayoutActivity activity, String bankJson) {
        activity.setContentFragment(PayCardBankDetailFragment.getInstance(bankJson));
    }
}
