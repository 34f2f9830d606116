/*
 * Loads the banks for the first add-card page. It posts the card request body to
 * query_support_banks.htm and hands the answer to the page.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;

/**
 * The banks of the first add-card page: query_support_banks.htm.
 */
public class OnlyAddCardPresenter implements AddCardFragment.IAddCardPresenter {
    private final OnlyAddCardFragment host;

    public OnlyAddCardPresenter(OnlyAddCardFragment host) {
        this.host = host;
    }

    @Override
    public void queryBanks() {
        HttpClient.startRequest("query_support_banks.htm", AddOrVerifyCardController.getJsonObjForCard(), false, host.getActivity(), new NetCallback<SupportAllBank.List>() {
            @Override
            public void success(FragmentActivity activity, SupportAllBank.List banks) {
                // The answer can arrive after the page has been removed. Showing the banks is then
                // skipped, because a detached fragment has no views to fill.
                if (host.isAdded()) {
                    host.showBanks(banks);
                }
            }
        });
    }
}
