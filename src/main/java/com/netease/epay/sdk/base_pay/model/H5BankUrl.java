/*
 * A response holder with a single field, h5EbankUrl.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * query_H5_ebank_url.htm: the online bank's payment page.
 */
public class H5BankUrl {
    public String h5EbankUrl;
}
