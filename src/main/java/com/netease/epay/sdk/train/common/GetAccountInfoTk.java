/*
 * A Ticket with the default body that asks get_account_info.htm and has the answer parsed as
 * AccountInfoDto, used as Train.get(new GetAccountInfoTk()).
 */
package com.netease.epay.sdk.train.common;

import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.train.Train;

/**
 * The account's information: get_account_info.htm.
 */
public class GetAccountInfoTk extends Train.Ticket<AccountInfoDto> {

    public GetAccountInfoTk() {
        super(AccountInfoDto.class);
    }

    @Override
    public String path() {
        return "get_account_info.htm";
    }
}
