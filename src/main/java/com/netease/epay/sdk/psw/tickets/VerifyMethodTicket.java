/*
 * A Train ticket that ties the path below to the PwdVerifyMethod type its constructor is given.
 */
package com.netease.epay.sdk.psw.tickets;

import com.netease.epay.sdk.psw.model.PwdVerifyMethod;
import com.netease.epay.sdk.train.Train;

/**
 * The ways to find the password again: query_pwd_verify_method.htm.
 */
public class VerifyMethodTicket extends Train.Ticket<PwdVerifyMethod> {

    public VerifyMethodTicket(Class<PwdVerifyMethod> type) {
        super(type);
    }

    @Override
    public String path() {
        return "query_pwd_verify_method.htm";
    }
}
