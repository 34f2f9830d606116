/*
 * Lets a screen hand over its AddCardConfig to code that knows only this interface.
 */
package com.netease.epay.sdk.tconfig;

/**
 * A screen that knows which add-card form it shows.
 */
public interface ICardConfigMade {

    AddCardConfig getConfig();
}
