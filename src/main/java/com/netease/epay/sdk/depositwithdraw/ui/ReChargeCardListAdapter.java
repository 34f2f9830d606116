/*
 * Lists the recharge card kinds in two-line rows; row() is shared with the face value adapter, and
 * a kind that is not available gets a note and a disabled row.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;

/**
 * The kinds of phone and fuel card; one that is not taken now says so.
 */
public class ReChargeCardListAdapter extends BaseSDKAdapter<RechargeCard> {

    public ReChargeCardListAdapter(Context context) {
        super(context);
    }

    /** A two-line row of the sheet's list. */
    static View row(Context context, View convertView, ViewGroup parent, String text, String desc) {
        // Reuses the recycled view when the list hands one back, or else inflates the platform's
        // two-line item; text1 and text2 are its fixed ids.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
        ((TextView) row.findViewById(android.R.id.text2)).setText(desc);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeCard card = getItem(position);
        View row = row(context, convertView, parent, card.rechargeCardName, card.available ? "" : "暂不可用");
        // Enabled is set on every call, so a recycled row that was disabled for an unavailable
        // card is enabled again for an available one.
        row.setEnabled(card.available);
        return row;
    }
}
