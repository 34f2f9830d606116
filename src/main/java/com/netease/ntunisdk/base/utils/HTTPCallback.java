/*
 * Callback contract for HTTPQueue items, called on the queue's own thread.
 */
package com.netease.ntunisdk.base.utils;

/**
 * Gets the result of a queued request: the response body, or null and the error.
 */
public interface HTTPCallback {
    boolean processResult(String httpResult, String error);
}
