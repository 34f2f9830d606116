/*
 * Data model of the wallet home answer: balance, counts and pay-protection settings.
 */
package com.netease.epay.sdk.base.model;

/**
 * main.htm: the wallet's home figures.
 */
public class AccountDetail {
    public BalanceInfo balanceInfo;
    /**
     * The counts arrive as strings, not numbers.
     */
    public String cardCount;
    public String hongbaoCount;
    public boolean isAllowCharge;
    public String couponMainUrl;
    /** Pay management's state. */
    public boolean hasShortPwd;
    public boolean isOpenFingerprintPay;
    public boolean hasProtect;
    /** Password protection is off. */
    public boolean isFreePassProtect;
    public String maskProtectPhone;
    public String selfHelpUrl;

    /**
     * The balance amount, whether it can be used, and a message for the user.
     */
    public static class BalanceInfo {
        public String amount;
        /** "USEABLE" when the balance can be used. */
        public String useable;
        public String msg;
    }
}
