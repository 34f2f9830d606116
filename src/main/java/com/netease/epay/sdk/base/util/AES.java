/*
 * Encrypts UTF-8 text under a UTF-8 key with the JDK's AES in ECB mode with PKCS5 padding,
 * returning the raw cipher bytes.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-character key.
 */
public class AES {

    /** The cipher bytes of text, or null when it cannot be encrypted. */
    public static byte[] encode(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length throws and the
            // method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failure is reported with its code and turned into a null result, so callers must
            // check for null.
            ExceptionUtil.handleException(e, "EP0031");
            return null;
        }
    }
}
