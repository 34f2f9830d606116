/*
 * Holds a bank that a card can be added for, or, when recommendCard is set, a card of the account
 * to sign again. The helper methods derive both cases from the fields.
 */
package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.SdkGson;

/**
 * A bank a card can be added for, or a card of the account to sign again (recommendCard).
 */
public class SupportAddBank {
    public String bankId;
    public String bankName;
    public String bankStyleId;
    /** The bank's page where a card is added in one step (gate sign), or null. */
    public String gateSignUrl;
    public Card recommendCard;

    public boolean isRecommendCard() {
        // A non-null recommendCard marks the entry as a card to sign again rather than a plain
        // bank.
        return recommendCard != null;
    }

    public Card getRecommendCard() {
        return recommendCard;
    }

    public boolean supportGateSign() {
        // A null or empty url means the bank has no one-step add.
        return !TextUtils.isEmpty(gateSignUrl);
    }

    /** The bank as json, the form pages hand it on in. */
    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
