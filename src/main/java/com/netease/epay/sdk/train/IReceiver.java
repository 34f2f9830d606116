/*
 * Train calls success with the parsed answer and fall on a failure. Overriding fall is optional,
 * because the default declines every failure.
 */
package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Takes the answer of a Train request.
 */
public abstract class IReceiver<T> {

    protected abstract void success(T model);

    /** A failed answer; returns true when handled here, else the default failure handling runs. */
    protected boolean fall(NewBaseResponse response, OtherCase otherCase) {
        return false;
    }

    /** Why the request failed. */
    public enum OtherCase {
        NET_ERROR, SERVER_FAIL
    }
}
