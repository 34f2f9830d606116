package com.netease.epay.sdk.base.model;

/**
 * A way to pay (a card, the balance ...) the user can choose.
 */
public interface IPayChooser {
}
