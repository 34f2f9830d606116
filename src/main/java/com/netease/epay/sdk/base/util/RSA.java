/*
 * Encrypts text with a server public key given as Base64 X.509 bytes and returns Base64
 * ciphertext. If any step fails, the error is logged and null is returned.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the server's public key (Base64 X.509); the result is Base64.
 */
public class RSA {

    public static String encode(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding limits the UTF-8 input to the key size in bytes minus 11, for
            // example 245 bytes with a 2048-bit key; longer input fails and yields null.
            return SdkBase64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0032");
            return null;
        }
    }
}
