/*
 * Card number page whose next click goes to AddCardFirstPresenter, which is set in onCreate so it
 * is ready before the page's views are created.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;

/**
 * The card number page of the card flow.
 */
public class OnlyAddCard1Fragment extends AddCard1Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstPresenter = new AddCardFirstPresenter(this);
    }
}
