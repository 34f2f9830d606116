/*
 * Serializable holder for a suggested phone number, its type and its quick-pay id.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;

/**
 * get_prefill_mobile_phone.htm: a phone to fill in for a card.
 */
public class PrefillMobilePhone implements Serializable {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
