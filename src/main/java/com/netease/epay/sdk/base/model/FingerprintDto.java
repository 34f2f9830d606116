/*
 * Holds whether fingerprint payment is allowed.
 */
package com.netease.epay.sdk.base.model;

public class FingerprintDto {
    public boolean isCanUseFingerprintPay;
}
