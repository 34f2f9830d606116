/*
 * Model of a bound card. It is Parcelable so it can pass between screens. A static list holds the
 * cards a deposit or withdrawal offers, and the index-based static getters read the card at a
 * given position in that list.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank card bound to the account.
 */
public class Card implements Parcelable, IPayChooser {
    public String bankQuickPayId;
    public String bankId;
    public String bankName;
    /** "debit" or "credit". */
    public String cardType;
    public String cardNoTail;
    public String bankAccountName;
    public String mobilePhone;
    /** When money withdrawn to the card arrives (deposit and withdraw). */
    public String finishDesp;
    /** The cards a deposit or withdrawal offers, in their order. */
    public static List<Card> cardsToSelect = new ArrayList<>();

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /** Whether the card's data is whole enough to sign it again without asking. */
    public boolean cardComplete() {
        // bankId, cardNoTail and mobilePhone must all be non-empty; TextUtils.isEmpty treats null
        // as empty.
        return !TextUtils.isEmpty(bankId) && !TextUtils.isEmpty(cardNoTail) && !TextUtils.isEmpty(mobilePhone);
    }

    /**
     * An out-of-range index, including -1 for "no selection", returns a blank Card instead of
     * throwing, so the static getters then see null fields.
     */
    private static Card selected(int index) {
        return index >= 0 && index < cardsToSelect.size() ? cardsToSelect.get(index) : new Card();
    }

    public static String getSelectedCardFinishDesp(int index) {
        return selected(index).finishDesp;
    }

    public static String getSelectedCardType(int index) {
        // Only "credit" maps to 信用卡; "debit", null and anything else map to 储蓄卡.
        return "credit".equals(selected(index).cardType) ? "信用卡" : "储蓄卡";
    }

    public static String getSelectedCardBankName(int index) {
        return selected(index).bankName;
    }

    public static String getSelectedCardTail(int index) {
        // Prefixes the stored tail with 尾号 and uses the tail as stored.
        return "尾号" + selected(index).cardNoTail;
    }

    public Card() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other puts values into the wrong fields.
     */
    protected Card(Parcel in) {
        bankQuickPayId = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        cardNoTail = in.readString();
        bankAccountName = in.readString();
        mobilePhone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankQuickPayId);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(cardNoTail);
        dest.writeString(bankAccountName);
        dest.writeString(mobilePhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: the platform looks up CREATOR by name to rebuild cards and card
     * arrays.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
