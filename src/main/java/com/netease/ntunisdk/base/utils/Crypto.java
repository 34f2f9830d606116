/*
 * getSignSrc builds the string a request is signed over, and hmacSHA256Signature signs any string
 * with a UTF-8 key. ApiRequestUtil appends its nonce and timestamp between the two calls.
 */
package com.netease.ntunisdk.base.utils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: the text to sign is the method, the URL's path with its query, and the body.
 */
public class Crypto {

    public static String getSignSrc(String method, String url, String body) throws Exception {
        // A URL that cannot be parsed throws MalformedURLException out of this method.
        URL u = new URL(url);
        // Scheme, host, port and fragment are left out. Example: method post to path /v1/x with
        // body {} gives POST/v1/x{}, and a null body adds nothing.
        String path = u.getQuery() == null ? u.getPath() : u.getPath() + "?" + u.getQuery();
        return method.toUpperCase() + path + (body == null ? "" : body);
    }

    /** The HMAC-SHA256 of src keyed with key, in lower-case hex. */
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff turns the signed byte into 0 to 255 so %02x always prints two digits; the
            // 32-byte HMAC gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
