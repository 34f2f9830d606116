package com.netease.epay.sdk.base_pay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;

import java.util.List;

/**
 * The discounts as rows to choose one from (the chosen one checked and opened on its details); a
 * click on a row chooses it.
 */
public class BaseDiscountExpandableAdapter extends BaseExpandableListAdapter {
    private final List<DiscountGroupItem> items;
    private final OnCheckListener listener;
    private int selectPosition;

    public BaseDiscountExpandableAdapter(ExpandableListView lv, List<DiscountGroupItem> items, int selectPosition, OnCheckListener listener) {
        this.items = items;
        this.selectPosition = selectPosition;
        this.listener = listener;
        lv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            check(groupPosition);
            return true;
        });
        if (selectPosition >= 0) {
            lv.post(() -> lv.expandGroup(selectPosition));
        }
    }

    private void check(int position) {
        selectPosition = position;
        notifyDataSetChanged();
        listener.onCheck(position);
    }

    /** Chooses no discount. */
    public void notifyNothingSelected() {
        check(-1);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).details.size();
    }

    @Override
    public DiscountGroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).details.get(childPosition);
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
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        DiscountGroupItem item = getGroup(groupPosition);
        view.setText(item.desc != null ? item.title + "  " + item.desc : item.title);
        view.setChecked(groupPosition == selectPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public interface OnCheckListener {
        void onCheck(int position);
    }
}
