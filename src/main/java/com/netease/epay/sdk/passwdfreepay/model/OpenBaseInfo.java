/*
 * Serializable so the whole response can be handed to the pages that turn password-free pay on.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;
import java.util.List;

/**
 * get_passwd_free_pay.htm for opening password-free pay: its id, the limits to pick from, the
 * order of the ways to pay and the message that asks the user to stay.
 */
public class OpenBaseInfo implements Serializable {
    public String passwdFreePayId;
    public String quotaCode;
    public List<PayLimitInfo> payLimitInfoList;
    public List<DefaultPaySequence> defaultPaySequence;
    public String popUpRetentionMsg;
}
