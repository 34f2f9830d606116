package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A bank card bound to the account.
 */
public class Card implements Parcelable {
    public String bankQuickPayId;
    public String bankId;
    public String bankName;
    /** "debit" or "credit". */
    public String cardType;
    public String cardNoTail;
    public String bankAccountName;
    public String mobilePhone;

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /** Whether the card's data is whole enough to sign it again without asking. */
    public boolean cardComplete() {
        return !TextUtils.isEmpty(bankId) && !TextUtils.isEmpty(cardNoTail) && !TextUtils.isEmpty(mobilePhone);
    }

    public Card() {
    }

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
