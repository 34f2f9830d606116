/*
 * Lists the face values of one card kind, reusing the shared two-line row of
 * ReChargeCardListAdapter: the amount with a yuan suffix on top and its description below.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;

/**
 * The face values of a kind of card, each with what it brings.
 */
public class ReChargeCardFaceValueListAdapter extends BaseSDKAdapter<RechargeCard.FaceValueModel> {

    public ReChargeCardFaceValueListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeCard.FaceValueModel face = getItem(position);
        // A face value of 50 shows as "50元".
        return ReChargeCardListAdapter.row(context, convertView, parent, face.faceValue + "元", face.faceValueDesc);
    }
}
