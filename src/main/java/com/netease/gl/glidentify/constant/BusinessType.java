/*
 * What a check is for; IdentifyData carries one value and GLIdentifyProfile exposes it.
 */
package com.netease.gl.glidentify.constant;

/**
 * What the check is for: a login or a payment, each also in its restricted form.
 */
public enum BusinessType {
    LOGIN,
    LOGIN_LIMIT,
    PAY,
    PAY_LIMIT
}
