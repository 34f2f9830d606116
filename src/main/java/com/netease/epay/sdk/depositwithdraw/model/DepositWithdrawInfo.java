/*
 * Plain holder of the query reply. DepositWithdrawHomeRequest copies cards into Card.cardsToSelect
 * and passes balance and verifyMethod to the page as extras.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/**
 * query_deposit_withdraw_info.htm: the balance, the cards to deposit from or withdraw to, and how
 * the user proves it is them (verifyMethod: shortPwd, longPwd or sms).
 */
public class DepositWithdrawInfo {
    public String balance;
    public ArrayList<Card> cards;
    public String verifyMethod;
}
