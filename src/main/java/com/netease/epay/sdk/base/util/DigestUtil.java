/*
 * Turns text into lower-case MD5 hex and into a session-bound AES-then-Base64 form. getAesKey
 * builds a key from the session's sessionId through getMD5, and aesEncode feeds that key to AES
 * and hands the result to SdkBase64.
 */
package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.model.CustomerDataBus;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes and the session-bound encoding of what the user types: the AES key of a session is the
 * first half of the MD5 of its sessionId, so only the server that gave the session can read it.
 */
public class DigestUtil {

    /** Lower-case hex MD5 (the form the long password travels in). */
    public static String getMD5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
            // pads the result to 32 hex digits. A digest starting with byte 0x0a therefore still
            // begins with "0a" and does not lose its leading zero.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0033");
            return null;
        }
    }

    public static String getAesKey(CustomerDataBus bus) {
        // Takes hex characters 0 to 15 of the hash; LogicUtil.getFactor takes characters 16 to 31
        // of the same hash, so the key and the factor never share characters.
        return getMD5(String.valueOf(bus != null ? bus.sessionId : null)).substring(0, 16);
    }

    public static String aesEncode(String text, CustomerDataBus bus) {
        return SdkBase64.encode(AES.encode(text, getAesKey(bus)));
    }

    /** The short (6-digit) password as it is sent. */
    public static String encode(String pwd, CustomerDataBus bus) {
        // Follows the same path as aesEncode; the short password gets no separate handling.
        return aesEncode(pwd, bus);
    }
}
