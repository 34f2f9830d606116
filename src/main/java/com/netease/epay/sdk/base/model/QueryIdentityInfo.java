package com.netease.epay.sdk.base.model;

/**
 * query_identity_info.htm: the real-name data the add-card form fills in.
 */
public class QueryIdentityInfo {
}
