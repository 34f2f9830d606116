package com.netease.epay.sdk.pay.listener;

/**
 * A page of the cashier that handles the back key itself.
 */
public interface BackPressedListener {
    /** Returns true when the back key is taken. */
    boolean handleBackPressed();
}
