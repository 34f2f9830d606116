/*
 * Holder step for signing an existing card again. When a card is given, its bank and credit type
 * replace the argument values, its phone becomes the prefill, and its bank quickPayId is sent as
 * the card being signed again. Without a card it behaves like the plain holder step.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;

/**
 * Signs a card of the account again (type 8, or a card picked from the bank list): the card's
 * bank, type and phone are kept.
 */
public class ResignCardSecondPresenter extends OnlyAddCardSecondPresenter {
    private final Card card;

    public ResignCardSecondPresenter(OnlyAddCard2Fragment host) {
        this(host, null);
    }

    public ResignCardSecondPresenter(OnlyAddCard2Fragment host, Card card) {
        super(host);
        this.card = card;
        // Applied after the parent has read the arguments, so the card's values win.
        if (card != null) {
            bankId = card.bankId;
            isCreditCard = "credit".equals(card.cardType);
        }
    }

    @Override
    public void getPrefillMobilePhone() {
        if (card == null) {
            super.getPrefillMobilePhone();
            return;
        }
        // Builds the prefill on the device instead of asking the server, typed QuickPay with the
        // card's id, so keeping the shown phone sends the card reference rather than a number.
        prefillMobilePhone = new PrefillMobilePhone();
        prefillMobilePhone.mobilePhone = card.getMobilePhone();
        prefillMobilePhone.phoneType = "QuickPay";
        prefillMobilePhone.quickPayId = card.getBankQuickPayId();
        host.showPrefillMobile(card.getMobilePhone());
    }

    @Override
    protected String getReSignQuickPayId() {
        return card != null ? card.getBankQuickPayId() : null;
    }
}
