/*
 * A bank and card type that can be added.
 */
package com.netease.epay.sdk.base.model;

/**
 * A bank that cards can be added for.
 */
public class SupportBanks {
    public String bankId;
    public String bankName;
    public String cardType;
}
