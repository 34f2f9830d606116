/*
 * Data model of the auto-renewal answer.
 */
package com.netease.epay.sdk.base.model;

/**
 * query_auto_renewal_info.htm: the auto-renewal a payment may turn on.
 */
public class OpenAutoRenewalBaseInfo {
    public AutoRenewalInfo autoRenewalInfo;

    /**
     * A null block means the answer offered no auto-renewal.
     */
    public boolean hasAutoRenewalInfo() {
        return autoRenewalInfo != null;
    }

    public static class AutoRenewalInfo {
        public String productName;
        public String amount;
    }
}
