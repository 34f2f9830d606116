/*
 * Shows the SMS page of adding a card while paying. It forwards each lifecycle step and the done
 * click to PayAddCard3SmsPresenter, which holds the sign data.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;

/**
 * The SMS page of adding a card while paying (the arguments of OnlyAddCard3Fragment).
 */
public class PayAddCard3Fragment extends AddCard3Fragment {
    private AddCard3SmsBasePresenter presenter;

    public static PayAddCard3Fragment newInstance(Bundle args) {
        PayAddCard3Fragment fragment = new PayAddCard3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate so the saved state can restore the presenter's data before the views
        // exist.
        presenter = new PayAddCard3SmsPresenter(this);
        presenter.getExDatasBeforeView(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter wires the views only once super.onViewCreated has made them.
        presenter.initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter keep its data across recreation; getExDatasBeforeView reads it back.
        presenter.saveExData(outState);
    }

    @Override
    protected void clickDone(String smsVerify) {
        // The typed code goes straight to the presenter for confirmation.
        presenter.clickDone(smsVerify);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
