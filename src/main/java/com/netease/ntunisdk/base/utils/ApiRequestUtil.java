/*
 * Puts three headers into the caller's map and gets the signature from Crypto. The caller must
 * therefore send exactly the method, URL and body it passed here, with these headers. Errors from
 * URL parsing or the Mac are thrown to the caller.
 */
package com.netease.ntunisdk.base.utils;

import java.util.Map;
import java.util.UUID;

/**
 * The secure header set of an API request: a fresh nonce and a timestamp, and X-Client-Sign, the
 * HMAC-SHA256 (keyed with key) of the signing source followed by the nonce and the timestamp.
 */
public class ApiRequestUtil {

    /** flag comes from the caller's API; both forms write the same headers. */
    public static void addSecureHeader(Map<String, String> header, String key, String method, String url,
                                       String body, boolean flag) throws Exception {
        // A random UUID without its dashes: 32 hex characters, new on every call.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // Unix time in whole seconds, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        header.put("X-Gas-Nonce", nonce);
        header.put("X-Gas-Timestamp", timestamp);
        // Example: GET to a URL with path /a and query b=1, and no body, signs GET/a?b=1 followed
        // by the nonce and then the timestamp.
        header.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(method, url, body) + nonce + timestamp));
    }
}
