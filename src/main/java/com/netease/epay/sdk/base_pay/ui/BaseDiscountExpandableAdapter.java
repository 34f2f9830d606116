/*
 * Draws each discount as one row of an ExpandableListView with no children, and keeps the selected
 * position itself. The constructor takes over group clicks on the list, so a tap never expands a
 * row. Instead it goes to check, which stores the position, redraws every row and tells the
 * listener. The adapter never touches isMark; the listener decides what the position means.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;

import java.util.List;

/**
 * The discounts of the discount page, one row each, the one selected marked; a row tapped (or none,
 * notifyNothingSelected) goes to the listener.
 */
public class BaseDiscountExpandableAdapter extends BaseExpandableListAdapter {
    private final List<DiscountGroupItem> groups;
    private final OnCheckListener listener;
    /**
     * -1 means none; any value that matches no row shows every row unselected.
     */
    private int selectPosition;

    public interface OnCheckListener {
        void onCheck(int position);
    }

    public BaseDiscountExpandableAdapter(ExpandableListView lv, List<DiscountGroupItem> groups, int selectPosition, OnCheckListener listener) {
        this.groups = groups;
        this.selectPosition = selectPosition;
        this.listener = listener;
        lv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            check(groupPosition);
            // Returning true consumes the click, so the group is never expanded.
            return true;
        });
    }

    private void check(int position) {
        selectPosition = position;
        // The redraw is requested before the listener runs, so the stored position is already
        // updated when onCheck is called.
        notifyDataSetChanged();
        listener.onCheck(position);
    }

    public void notifyNothingSelected() {
        // -1 matches no row, so every row gets the not-chosen icon and the listener receives -1.
        check(-1);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public DiscountGroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is reused only if it is a TextView, else a new one is built; the 16dp
        // padding becomes 48px at a density of 3.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = UiUtil.dp2px(parent.getContext(), 16);
        row.setPadding(padding, padding, padding, padding);
        row.setText(getGroup(groupPosition).title);
        // The icon sits at the end (right) of the row.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, groupPosition == selectPosition ? R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose, 0);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
