/*
 * Lists password-free limits as plain text rows for a list view. The row whose id equals defaultId
 * gets the chosen icon, and every other row gets the empty one.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

/**
 * The limits of password-free pay, the one in force (defaultId) marked.
 */
public class PayLimitAdapter extends BaseSDKAdapter<PayLimitInfo> {
    private final String defaultId;

    public PayLimitAdapter(Context context, List<PayLimitInfo> limits, String defaultId) {
        super(context);
        this.defaultId = defaultId;
        setDatas(limits);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView; padding, text and icon are set again each
        // time, so nothing stale stays.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = UiUtil.dp2px(context, 16);
        row.setPadding(padding, padding, padding, padding);
        PayLimitInfo limit = getItem(position);
        row.setText(limit.title);
        // A limit with a null id is never marked, even when defaultId is null; with defaultId Q2,
        // only rows whose id is Q2 get the icon.
        boolean chosen = limit.id != null && limit.id.equals(defaultId);
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose, 0);
        return row;
    }
}
