/*
 * Loads the bank list for the first add-card page while paying. The list either fills the page or
 * opens the page of a bank that adds cards in one step.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.function.Consumer;

/**
 * The banks of the first add-card page while paying (query_support_banks.htm).
 */
public class PayAddCardPresenter implements AddCardFragment.IAddCardPresenter {
    private final PayAddCardFragment host;

    public PayAddCardPresenter(PayAddCardFragment host) {
        this.host = host;
    }

    private void banks(Consumer<SupportAllBank.List> then) {
        HttpClient.startRequest("query_support_banks.htm", new JsonBuilder().build(), false, host.getActivity(), new NetCallback<SupportAllBank.List>() {
            @Override
            public void success(FragmentActivity activity, SupportAllBank.List banks) {
                // The page may be gone when the list arrives; then nothing runs.
                if (host.isAdded()) {
                    then.accept(banks);
                }
            }
        });
    }

    @Override
    public void queryBanks() {
        banks(host::showBanks);
    }

    /** The bank's page opens when it adds cards in one step. */
    @Override
    public void querySupportGateSign(String bankId) {
        // Loads the list again on each call. Every bank with this id that adds in one step opens
        // its page, and if none matches nothing opens.
        banks(banks -> {
            for (SupportAllBank bank : banks.bankList) {
                if (bank.bankId.equals(bankId) && bank.supportGateSign()) {
                    host.jumpToBankPage(bank);
                }
            }
        });
    }
}
