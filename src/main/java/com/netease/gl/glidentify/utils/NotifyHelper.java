/*
 * Keeps one callback that subclasses hand values to. setCallback replaces any earlier callback,
 * and clear drops it.
 */
package com.netease.gl.glidentify.utils;

/**
 * Holds the callback that a value is handed to.
 */
public class NotifyHelper<T> {

    public interface NotifyCallback<T> {
        /** True when the value was taken. */
        boolean onNotify(T value);
    }

    /**
     * Protected so that subclasses call it directly. It is null before setCallback and after
     * clear, so subclasses check it before calling.
     */
    protected NotifyCallback<T> callback;

    public void setCallback(NotifyCallback<T> notifyCallback) {
        callback = notifyCallback;
    }

    public void clear() {
        callback = null;
    }
}
