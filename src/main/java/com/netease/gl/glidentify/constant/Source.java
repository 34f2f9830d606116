/*
 * Who starts a check; UNI_SDK is the only value.
 */
package com.netease.gl.glidentify.constant;

/**
 * Who starts the check.
 */
public enum Source {
    UNI_SDK
}
