/*
 * Plain holder of the two strings from the server's reply; it has no logic.
 */
package com.netease.epay.sdk.depositwithdraw.model;

/**
 * recharge_card_charge.htm: the amount the card brings and when it arrives.
 */
public class DepositPhoneOilCard {
    public String chargeAmount;
    public String chargeArrivalTime;
}
