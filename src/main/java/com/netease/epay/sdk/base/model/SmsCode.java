/*
 * Holds the id returned when an SMS code is sent.
 */
package com.netease.epay.sdk.base.model;

/**
 * The answer to sending an SMS code: the id the check must give back.
 */
public class SmsCode {
    public String schemaId;
}
