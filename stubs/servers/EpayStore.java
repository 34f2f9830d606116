package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the replacement epay server (EpayServer): its data: accounts with their sessions,
 * passwords, phone, real name, cards, balance and orders; the SMS codes it has sent; the banks that
 * sign cards at their own page; its RSA key pair. A short password travels AES-encrypted with its
 * session's key (see DigestUtil), other secrets RSA-encrypted with the public key, the long
 * password as its MD5.
 */
public class EpayStore {
    public final Map<String, Account> sessions = new HashMap<>();
    public final List<Sms> smsSent = new ArrayList<>();
    /** Degraded flows by name (e.g. "addCardDegrade"): {degrade, msg, url}. */
    public final JsonObject degrades = new JsonObject();
    /** The banks (bankId) where a card is added at the bank's own page (gate sign). */
    public final Set<String> gateSignBanks = new HashSet<>(Set.of("CMB"));
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;

    public EpayStore() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Account {
        public String accountId;
        public String mobile;
        /** The 6-digit short password, or null before one is set. */
        public String shortPwd;
        public String longPwdMd5;
        public String realName;
        public String identityNo;
        public BigDecimal balance = BigDecimal.ZERO;
        public final List<Card> cards = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        public int redPaperCount;
        /** Password protection on (every payment asks for the password). */
        public boolean pwdProtect = true;
        /** The device token of the open fingerprint pay, or null. */
        public String fingerprintToken;
    }

    public static class Card {
        public String quickPayId;
        public String bankId;
        public String bankName;
        public String cardType;
        public String cardNo;
        public String mobile;
        /** The card must be signed again before it is used (sign_card.htm with its quickPayId). */
        public boolean reSign;
    }

    public static class Order {
        public String orderId;
        public BigDecimal amount;
        public String name;
        /** "WAIT_PAY", "PAID" ... */
        public String state;
        /** Paying it turns on its auto-renewal (whose id is the orderId). */
        public boolean autoRenewal;
    }

    public static class Sms {
        public final String mobile;
        public final String code;

        Sms(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    /** Adds an account and opens a session for it; returns the sessionId. */
    public synchronized String addAccount(Account account) {
        String sessionId = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sessionId, account);
        return sessionId;
    }

    /** Sends a new 6-digit code to the phone (printed, and kept for the run to read). */
    public synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsSent.add(new Sms(mobile, code));
        System.out.println("epay SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastSmsCode(String mobile) {
        for (int i = smsSent.size() - 1; i >= 0; i--) {
            if (smsSent.get(i).mobile.equals(mobile)) {
                return smsSent.get(i).code;
            }
        }
        return null;
    }

    /** Whether code is the last one sent to the phone; a matched code is used up. */
    public synchronized boolean checkSms(String mobile, String code) {
        String last = lastSmsCode(mobile);
        if (last == null || !last.equals(code)) {
            return false;
        }
        smsSent.removeIf(s -> s.mobile.equals(mobile));
        return true;
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public String rsaDecode(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A value the SDK encrypted for the session (DigestUtil.aesEncode), or null. */
    public static String aesDecode(String value, String sessionId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(sessionId).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The factor a new short password comes with (LogicUtil.getFactor). */
    public static String factor(String sessionId) {
        return md5(sessionId).substring(16);
    }

    public static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "13812345678" as "138****5678". */
    public static String mask(String mobile) {
        return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** A string field of a request, or null. */
    public static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
