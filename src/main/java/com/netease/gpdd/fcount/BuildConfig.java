package com.netease.gpdd.fcount;

/**
 * Build settings of the fcount library, as its release build sets them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
