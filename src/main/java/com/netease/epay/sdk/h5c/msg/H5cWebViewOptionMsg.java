/*
 * Plain title bar flags and text; they default to false and null.
 */
package com.netease.epay.sdk.h5c.msg;

/**
 * A page's title bar settings.
 */
public class H5cWebViewOptionMsg {
    public boolean visible;
    public boolean showBack;
    public boolean showClose;
    public String title;
}
