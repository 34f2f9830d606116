/*
 * BaseRequest.send delivers each request's single Response here, failures included.
 */
package com.netease.payconfirm.http.base;

/**
 * Receives a request's Response on the main thread.
 */
public interface ResponseCallback<T> {
    void onResponse(Response<T> response);
}
