/*
 * Lets an add-card screen be handed the quickPayId of a new card, so it can go on to setting the
 * short password.
 */
package com.netease.epay.sdk.base_card.biz;

/**
 * An add-card screen that goes on, once a card is added, to the short password when one is needed.
 */
public interface IShortPwdConfig {

    void setShortPwd(String quickPayId);
}
