/*
 * Reads the mail link of the account-switch config into a new object on every query; nothing is
 * cached, so each call reads the config again.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * Links of the account service (config "epaysdk_switch_account").
 */
public class SwitchAccountConfig {
    private String mailUrl;

    public static SwitchAccountConfig query() {
        SwitchAccountConfig config = new SwitchAccountConfig();
        // optString with a null default leaves mailUrl null when the config has no such key.
        config.mailUrl = ConfigQuery.read("epaysdk_switch_account").optString("mailUrl", null);
        return config;
    }

    /** The page where the account's password is found again, or null. */
    public String getMailUrl() {
        return mailUrl;
    }
}
