/*
 * Contract of the page that proves a deposit or withdrawal; the three subtypes differ only by
 * credential, and onPay receives the request JSON.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * A page that proves a deposit or withdrawal: it hands on the proof (onPay) and hears a refused one.
 */
public interface IPay {
    FragmentActivity getActivity();

    void onPay(JSONObject payRequestJSON);

    /** A refused proof; the argument tells whether a code sent is still in force. */
    void payResponse(Boolean isPayShorty);
}
