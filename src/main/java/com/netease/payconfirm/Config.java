/*
 * One process-wide instance holds both settings. The fields are volatile, so a value set on one
 * thread is seen by others, such as the background thread on which BaseRequest reads the server
 * url; serverUrl stays null until it is set.
 */
package com.netease.payconfirm;

/**
 * Settings of the pay confirmation: the confirmation server's base url, and notify-game mode, in
 * which a new event is announced to the game instead of shown.
 */
public final class Config {
    private static final Config INSTANCE = new Config();

    private volatile String serverUrl;
    private volatile boolean notifyGameMode;

    private Config() {
    }

    public static Config getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isNotifyGameMode() {
        return notifyGameMode;
    }

    public void setNotifyGameMode(final boolean notifyGameMode) {
        this.notifyGameMode = notifyGameMode;
    }
}
