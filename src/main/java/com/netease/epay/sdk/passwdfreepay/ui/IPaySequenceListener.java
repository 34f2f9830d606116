/*
 * Implemented by the host activity: getPaySequence gives null until an order is picked, and
 * showPaySequence opens the reorder page starting from the given order.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.List;

/**
 * The host of opening password-free pay: the order of the ways to pay once changed (null before),
 * and the page that changes it.
 */
public interface IPaySequenceListener {
    List<DefaultPaySequence> getPaySequence();

    void showPaySequence(List<DefaultPaySequence> defaultPaySequence);
}
