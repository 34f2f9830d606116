/*
 * Common frame of every server answer, keeping the raw text for later parsing.
 */
package com.netease.epay.sdk.base.network;

/**
 * The frame of every epay answer: {retcode, retdesc, ...payload}; retcode "000000" is success.
 */
public class NewBaseResponse {
    public String retcode;
    public String retdesc;
    /** The whole answer as the server sent it. */
    public String body;
    /** With a failed code check: whether the code sent is still in force. */
    public boolean flagAuthCodeEffective;

    /**
     * flagAuthCodeEffective is not a constructor argument; HttpClient sets it after construction.
     */
    public NewBaseResponse(String retcode, String retdesc, String body) {
        this.retcode = retcode;
        this.retdesc = retdesc;
        this.body = body;
    }

    /**
     * Comparing on the literal keeps this null-safe: a null retcode is a failure.
     */
    public boolean isSuccess() {
        return "000000".equals(retcode);
    }
}
