/*
 * Lets the host tell the open page to redraw its limit row after a new pick.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/**
 * A page of opening password-free pay that shows the limit picked.
 */
public interface IOpenPasswdFreePayView {
    void updatePayLimit(PayLimitInfo payLimitInfo);
}
