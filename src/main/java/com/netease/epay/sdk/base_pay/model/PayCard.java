package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.Card;

/**
 * A card of the account that the cashier offers to pay with.
 */
public class PayCard extends Card {
}
