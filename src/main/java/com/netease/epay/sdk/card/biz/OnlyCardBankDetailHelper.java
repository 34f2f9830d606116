/*
 * Replaces the activity's current page with the detail page of the given bank, passing the bank
 * string on unchanged.
 */
package com.netease.epay.sdk.card.biz;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;

/**
 * Opens the detail page of a bank where a card is added in one step.
 */
public class OnlyCardBankDetailHelper {

    public void jumpToCardBankDetail(FragmentLayoutActivity activity, String bank) {
        activity.setContentFragment(OnlyCardBankDetailFragment.getInstance(bank));
    }
}
