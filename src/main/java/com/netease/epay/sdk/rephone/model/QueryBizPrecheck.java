/*
 * The response model of the precheck call. Each PreCheck is Parcelable, so the list can travel in
 * Android parcels between pages.
 */
package com.netease.epay.sdk.rephone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * query_biz_precheck.htm: the change ticket (uuid) and the ways the account may prove itself
 * before its phone changes.
 */
public class QueryBizPrecheck {
    public String uuid;
    public ArrayList<PreCheck> preChecks;

    public static class PreCheck implements Parcelable {
        /** "SHORT_PAY_PASSWORD&MOBILE_SMS", "PAY_PASSWORD&MOBILE_SMS" or "FACE_RECOGNITION". */
        public String checkType;

        public PreCheck() {
        }

        /**
         * Reads the only field, mirroring writeToParcel. If fields are added, both methods must
         * read and write them in the same order.
         */
        protected PreCheck(Parcel in) {
            checkType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(checkType);
        }

        @Override
        public int describeContents() {
            // Nothing inside holds a file descriptor, so no contents flag is set.
            return 0;
        }

        public static final Creator<PreCheck> CREATOR = new Creator<PreCheck>() {
            @Override
            public PreCheck createFromParcel(Parcel in) {
                return new PreCheck(in);
            }

            @Override
            public PreCheck[] newArray(int size) {
                return new PreCheck[size];
            }
        };
    }
}
