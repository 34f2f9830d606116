/*
 * A one-method callback through which a request hands back its result of type T.
 */
package com.netease.gl.glidentify.callback;

/**
 * Receives the result of a request.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
