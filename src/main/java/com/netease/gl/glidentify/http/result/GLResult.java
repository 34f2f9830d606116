/*
 * Pairs a server answer's status with the value parsed from its result, so a callback gets both in
 * one object.
 */
package com.netease.gl.glidentify.http.result;

/**
 * A server answer's status with the value read from its result, if any.
 */
public class GLResult<T> {
    private final GLProtoResult result;
    private final T specific;

    public GLResult(GLProtoResult result) {
        // For answers with no parsed value, such as failures; getSpecific then returns null.
        this(result, null);
    }

    public GLResult(GLProtoResult result, T specific) {
        this.result = result;
        this.specific = specific;
    }

    public boolean isSuccess() {
        // A null status counts as failure, so callers need not check for it first.
        return result != null && result.isSuccess();
    }

    public GLProtoResult getResult() {
        return result;
    }

    public T getSpecific() {
        return specific;
    }
}
