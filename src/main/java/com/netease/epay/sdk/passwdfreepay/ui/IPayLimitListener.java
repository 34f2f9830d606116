/*
 * Implemented by the host activity, which keeps the picked limit, possibly null, and opens the
 * picker.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/**
 * The host of opening password-free pay: the limit picked, and the page that picks one.
 */
public interface IPayLimitListener {
    PayLimitInfo getPayLimitInfo();

    void showPayLimit();
}
