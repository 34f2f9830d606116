/*
 * Handles the next click of the card number page. It posts the number to query_card_bin.htm, and
 * on success opens the holder page with whether the card is a credit card, the bank id and the
 * number. The page changes only when the current activity is a FragmentLayoutActivity; any other
 * host stays on the number page.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCardNumberFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;

import org.json.JSONObject;

/**
 * The card number step: query_card_bin.htm names the card's bank and type, then the holder page.
 */
public class AddCardFirstPresenter implements AddCardNumberFragment.IFirstPresenter {
    private final AddCardNumberFragment host;

    public AddCardFirstPresenter(AddCardNumberFragment host) {
        this.host = host;
    }

    @Override
    public void nextClick(String cardNumber) {
        JSONObject jo = AddOrVerifyCardController.getJsonObjForCard();
        LogicUtil.jsonPut(jo, "cardNo", cardNumber);
        HttpClient.startRequest("query_card_bin.htm", jo, false, host.getActivity(), new NetCallback<SupportBanks>() {
            @Override
            public void success(FragmentActivity activity, SupportBanks bank) {
                // Only a cardType of "credit" marks a credit card. The four trailing nulls leave
                // the remaining holder data unset for the next page to collect.
                if (activity instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) activity).setContentFragment(OnlyAddCard2Fragment.newInstance("credit".equals(bank.cardType),
                            bank.bankId, cardNumber, null, null, null, null));
                }
            }
        });
    }
}
