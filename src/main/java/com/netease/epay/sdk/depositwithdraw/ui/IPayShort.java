package com.netease.epay.sdk.depositwithdraw.ui;

/**
 * A page that proves a deposit or withdrawal with the 6-digit short password.
 */
public interface IPayShort extends IPay {
}
