/*
 * Receives HttpDNSProxy results, either on the HTTPDNS queue's thread or, when the request can't
 * be built, on the caller's thread.
 */
package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * Gets the result of an HTTP-DNS lookup: code 0 and {"ips": {host: [ip, ...]}}, or code 1 and
 * {"error": ...}.
 */
public interface HttpDnsCallBack {
    void onResult(int code, JSONObject result);
}
