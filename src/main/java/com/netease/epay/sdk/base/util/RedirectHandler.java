/*
 * Implemented by screens that can route certain server error codes back to an earlier page.
 */
package com.netease.epay.sdk.base.util;

/**
 * A screen that sends the user back to an earlier page for some server error codes.
 */
public interface RedirectHandler {

    void handleRedirect(String errorCode, String errorNote);

    boolean isRedirectOccur(String errorCode);
}
