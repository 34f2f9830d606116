package com.netease.epay.sdk.base.ui;

/**
 * A screen where a bank card is added.
 */
public interface IAddCardPage {
}
