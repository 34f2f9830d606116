/*
 * Data model of the account-state answer.
 */
package com.netease.epay.sdk.base.model;

/**
 * get_account_info.htm: the account's state.
 */
public class AccountInfoDto {
    public Info accountInfo;

    /** The account's bound (masked) mobile, or null. */
    public String getMobile() {
        // Checks for a missing accountInfo block so callers don't have to.
        return accountInfo != null ? accountInfo.mobile : null;
    }

    public static class Info {
        public String mobile;
        public boolean hasShortPwd;
        public boolean isRealName;
    }
}
