/*
 * Holds the server codes that trigger redirects and the enum of codes the SDK produces itself.
 */
package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Error codes the SDK itself gives or treats specially.
 */
public class ErrorConstant {
    /** Server codes that send the user back to an earlier page (see RedirectHandler). */
    public static final Set<String> REDIRECT_ERROR_SET = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("016003", "016072", "016073", "017004")));

    /**
     * Each constant pairs a code with a user-facing message, and BaseEvent can be built from one
     * directly.
     */
    public enum CUSTOM_CODE {
        USER_ABORT("FC0000", "用户手动退出该业务");

        public final String code;
        public final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
