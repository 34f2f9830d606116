package com.netease.epay.sdk.depositwithdraw.ui;

/**
 * A page that proves a deposit or withdrawal with the long (login) password.
 */
public interface IPayLong extends IPay {
}
