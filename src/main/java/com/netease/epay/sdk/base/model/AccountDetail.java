package com.netease.epay.sdk.base.model;

/**
 * main.htm: the wallet's home figures.
 */
public class AccountDetail {
    public BalanceInfo balanceInfo;
    public String cardCount;
    public String hongbaoCount;
    public boolean isAllowCharge;
    public String couponMainUrl;

    public static class BalanceInfo {
        public String amount;
        /** "true" when the balance can be used. */
        public String useable;
        public String msg;
    }
}
