/*
 * Adds nothing to DepositPayShortyPresenter, so a withdrawal's short password is encoded and
 * wrapped exactly as a deposit's is.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.depositwithdraw.ui.IPayShort;

/**
 * A withdrawal proved with the short password: the same proof as a deposit's.
 */
public class WithdrawPayShortyPresenter extends DepositPayShortyPresenter {

    public WithdrawPayShortyPresenter(IPayShort host) {
        super(host);
    }
}
