package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.AbsNetCallback;

/**
 * The callback of an HttpClient request (see AbsNetCallback).
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {
}
