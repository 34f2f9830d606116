/*
 * Wraps FingerprintManager: generateToken stores a random UUID in the epaysdk preferences.
 * authenticate starts the sensor only when hardware, an enrolled finger and that token all exist.
 * The listener turns results into a success carrying the token or a failure carrying a lockout
 * flag. stopAuthenticate ends the current listening through the kept CancellationSignal, and the
 * callback is read only when a result arrives, so it can be set before or after authenticate.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import java.util.UUID;

/**
 * The fingerprint sensor. Opening fingerprint pay makes a token for this device
 * (generateToken); a recognised finger hands the token to the callback, which proves the device
 * to the server.
 */
public class FingerPrintHelper {
    private static final String KEY_TOKEN = "epaysdk_fingerprint_token";
    private final FingerprintManager manager;
    private final SharedPreferences prefs;
    private SimpleAuthenticationCallback callback;
    private CancellationSignal cancel;
    /** 1 opens fingerprint pay, 2 pays (verifies) with it. */
    private int purpose = 1;

    public FingerPrintHelper(Context context) {
        // The service may be null on devices without fingerprint support, and every check below
        // allows for that.
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        prefs = context.getSharedPreferences("epaysdk", Context.MODE_PRIVATE);
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public boolean isHardwareDetected() {
        return manager != null && manager.isHardwareDetected();
    }

    /** Whether a finger is set up in the system. */
    public boolean hasEnrolledFingerprints() {
        return isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void generateToken() {
        // A new UUID replaces any earlier token; apply writes in the background but updates the
        // in-memory value at once, so a call to authenticate right after sees it.
        prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
    }

    /** Starts listening to the sensor; false when it cannot (no sensor, no finger, no token). */
    public boolean authenticate() {
        // Read once here; the success callback hands over this value even if a new token is
        // generated while listening.
        final String token = prefs.getString(KEY_TOKEN, null);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints() || token == null) {
            return false;
        }
        cancel = new CancellationSignal();
        // Listens with no CryptoObject, flags 0 and no handler; the CancellationSignal is kept so
        // that stopAuthenticate can end this listening.
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (callback != null) {
                    callback.onAuthenticationSucceeded(token);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (callback != null) {
                    // Reports a finger that was not recognised; the sensor keeps listening, and
                    // this case is never reported as locked.
                    callback.onAuthenticationFail(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // FINGERPRINT_ERROR_CANCELED, which stopAuthenticate among others produces, is not
                // reported. A temporary or permanent lockout reports locked as true, and any other
                // error reports false.
                if (callback != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onAuthenticationFail(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
                }
            }
        }, null);
        return true;
    }

    public void stopAuthenticate() {
        if (cancel != null) {
            cancel.cancel();
            // Cleared so that a second call does nothing.
            cancel = null;
        }
    }

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(String value);

        /** locked: too many tries, the sensor is locked for now. */
        void onAuthenticationFail(boolean locked);
    }
}
