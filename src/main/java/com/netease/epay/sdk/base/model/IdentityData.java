/*
 * Wrapper whose nested object holds the masked real name.
 */
package com.netease.epay.sdk.base.model;

/**
 * get_identity_info.htm: the account's real-name data, masked.
 */
public class IdentityData {
    public IdentityInfo identityInfo;

    public static class IdentityInfo {
        public String trueNameMask;
    }
}
