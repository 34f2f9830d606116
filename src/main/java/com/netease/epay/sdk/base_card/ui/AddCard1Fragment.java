package com.netease.epay.sdk.base_card.ui;

/**
 * The card number page of adding a card, after the first page (AddCardFragment) or in its place:
 * leaving the flow from it needs no retention dialog.
 */
public class AddCard1Fragment extends AddCardNumberFragment {
}
