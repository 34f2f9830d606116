/*
 * Each business pairs a numeric type with the server's name; getEpayNetReqVal adds the "bindCard_"
 * prefix for the add-card form.
 */
package com.netease.epay.sdk.model;

/**
 * The business a request belongs to, as the server names it.
 */
public enum BizType {
    BIZ_DEPOSIT(2, "deposit"),
    BIZ_WITHDRAW(3, "withdraw"),
    BIZ_WALLET(4, "wallet"),
    BIZ_SET_PWD(5, "setShortPwd"),
    BIZ_MODIFY_PWD(6, "modifyShortPwd"),
    BIZ_FORGET_PWD(7, "findShortPwd");

    private final int type;
    private final String value;

    BizType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int type() {
        return type;
    }

    /** The server's name of this business; the add-card form when bindCard. */
    public String getEpayNetReqVal(boolean bindCard) {
        // BIZ_WITHDRAW gives "withdraw", or "bindCard_withdraw" when bindCard is true.
        return bindCard ? "bindCard_" + value : value;
    }

    public String getBindCardEpayBizType() {
        return getEpayNetReqVal(true);
    }
}
