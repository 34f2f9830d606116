/*
 * Reuses the deposit SMS logic with bankSend cleared. No quickPayId is sent, and the success text
 * names the user's own phone.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import com.netease.epay.sdk.depositwithdraw.ui.IPaySms;

/**
 * A withdrawal proved with an SMS code sent to the account's phone.
 */
public class WithdrawPaySmsPresenter extends DepositPaySmsPresenter {

    public WithdrawPaySmsPresenter(IPaySms host) {
        super(host);
        // It is set in the constructor, so it already holds for the first init and sendSms calls.
        bankSend = false;
    }
}
