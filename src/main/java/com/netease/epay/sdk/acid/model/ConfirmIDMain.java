/*
 * Data model for the answer that starts real-name activation, including the user's bound mobile.
 */
package com.netease.epay.sdk.acid.model;

/**
 * account_identity_main.htm: what real-name activation starts from.
 */
public class ConfirmIDMain {
    /** The address of the service agreement. */
    public String protocolAdd;
    /** A risk SMS check of this session still holds, so no new code is asked for. */
    public boolean hasValidRiskSms;
    public UserInfo userInfo;

    /**
     * Whether a mobile is bound and that number, as the server reports them.
     */
    public static class UserInfo {
        public String bindMobile;
        public boolean isBindMobile;
    }
}
