/*
 * Plain holder of the reply. PayFragPresenter passes all four strings unchanged as extras to
 * WithdrawSuccActivity.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * deposit.htm and withdraw.htm: the amounts of what was done (a withdrawal also its id and fee).
 */
public class DepositWithdrawResult {
    public String withdrawId;
    public String totalAmount;
    public String handFee;
    public String actualAmount;
}
