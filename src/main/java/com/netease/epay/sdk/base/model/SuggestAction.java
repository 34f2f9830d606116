/*
 * A suggested action, Parcelable so it can travel inside an Intent or Bundle.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way out the server suggests beside an error: a button text and what it does ("url" opens
 * url, anything else closes).
 */
public class SuggestAction implements Parcelable {
    public String title;
    public String actionType;
    public String url;

    public SuggestAction(String title, String actionType, String url) {
        this.title = title;
        this.actionType = actionType;
        this.url = url;
    }

    protected SuggestAction(Parcel in) {
        // Java evaluates the arguments left to right, so the reads follow writeToParcel's order:
        // title, actionType, url.
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(actionType);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: the platform looks up CREATOR by name to rebuild the object.
     */
    public static final Creator<SuggestAction> CREATOR = new Creator<SuggestAction>() {
        @Override
        public SuggestAction createFromParcel(Parcel in) {
            return new SuggestAction(in);
        }

        @Override
        public SuggestAction[] newArray(int size) {
            return new SuggestAction[size];
        }
    };
}
