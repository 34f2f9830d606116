/*
 * Holder step that lays out the card fields as usual and then makes the holder's identity inputs
 * visible.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;

/**
 * A card added to raise the account's limits (type 4): the holder's name and ID are always asked.
 */
public class UpgradeIdentityAddCardSecondPresenter extends OnlyAddCardSecondPresenter {

    public UpgradeIdentityAddCardSecondPresenter(OnlyAddCard2Fragment host) {
        super(host);
    }

    @Override
    public void initView() {
        super.initView();
        host.setIdentityVisible(true);
    }
}
