/*
 * Abstract NotifyHelper of Integer hint codes. It fixes, at construction, the interval by which
 * subclasses pace their hints.
 */
package com.netease.gl.glidentify.utils;

/**
 * The hint callback of the face screen and the interval (ms) that its hints keep.
 */
public abstract class DetectRefreshHelper extends NotifyHelper<Integer> {
    protected final long interval;

    public DetectRefreshHelper(long interval) {
        this.interval = interval;
    }
}
