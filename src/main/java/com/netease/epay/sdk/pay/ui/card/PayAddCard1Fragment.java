/*
 * Shows the card number page while paying, and picks the presenter by the activity's mode.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;

/**
 * The card number page while paying; for a card of the account signed again its number is
 * checked against the card.
 */
public class PayAddCard1Fragment extends AddCard1Fragment {
    private AddCardFirstPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen in onCreate: re-signing gets ReSignCardFirstPresenter. Assigning firstPresenter
        // hands it to the base page.
        presenter = ((CardPayActivity) getActivity()).isResignCardPay() ? new ReSignCardFirstPresenter(this) : new AddCardFirstPresenter(this);
        firstPresenter = presenter;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Runs after the base page has made its views, so the presenter can use them.
        presenter.afterInitView();
    }
}
