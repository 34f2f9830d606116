/*
 * Carries the order and pay amounts of a card-adding payment between components as a Parcelable,
 * both kept as strings.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card added while paying: the amounts of the order it pays.
 */
public class AddCardInfoPay {

    public static class Amount implements Parcelable {
        public String orderAmount;
        public String payAmount;

        public Amount() {
        }

        /**
         * Reads in the order writeToParcel writes, orderAmount then payAmount; changing one side
         * alone would swap the fields.
         */
        protected Amount(Parcel in) {
            orderAmount = in.readString();
            payAmount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderAmount);
            dest.writeString(payAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the platform to rebuild an Amount, or an array of them, from a Parcel.
         */
        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };
    }
}
