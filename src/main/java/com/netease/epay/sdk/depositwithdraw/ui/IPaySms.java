/*
 * SMS variant of the proof page: beyond IPay it can send a code itself and redraw its send-code
 * area after a send.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

/**
 * A page that proves a deposit or withdrawal with an SMS code.
 */
public interface IPaySms extends IPay {
    /** Sends a code as the user's tap would. */
    void clickSendSmsButton();

    void initSendSmsView(boolean isSuccess, CharSequence boundPhone);

    /** Whether the bank sends the code (to the card's phone). */
    void setIsBankSend(boolean isBankSend);
}
