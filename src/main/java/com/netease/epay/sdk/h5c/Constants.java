/*
 * Shared names of the H5C web container: why a page closed, and the intent extra that marks a page
 * opened for a result.
 */
package com.netease.epay.sdk.h5c;

/**
 * Names of the H5C web container.
 */
public class Constants {

    /** Why an H5C page closed. */
    public enum ActivityFinishReason {
        NORMAL, ERROR_PAGE, ERROR_PARAM
    }

    public static class Extra {
        /** The page was opened for a result (its caller waits for extra "data"). */
        public static final String KEY_PAGE_HAS_RESULT = "page_has_result";
    }
}
