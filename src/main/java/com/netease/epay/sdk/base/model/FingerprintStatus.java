/*
 * Wraps the fingerprint permission object that the answer nests.
 */
package com.netease.epay.sdk.base.model;

/**
 * query_fingerprint.htm: whether the account may pay with a fingerprint.
 */
public class FingerprintStatus {
    public FingerprintDto fingerprintPermissionDto;
}
