package com.netease.epay.sdk.base.model;

/**
 * get_prefill_mobile_phone.htm: a phone to fill in for a card.
 */
public class PrefillMobilePhone {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
