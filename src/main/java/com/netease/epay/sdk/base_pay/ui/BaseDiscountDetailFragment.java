/*
 * Shows the discount list built from DiscountGroupItem.getGroupList(), or only the no-discount
 * panel when that list is empty. A subclass's prepareView runs first and must assign list, desc
 * and noDiscount, because onCreateView uses them right after. The adapter starts with the first
 * marked item selected. A check stores the chosen position through
 * DiscountGroupItem.setDiscountData and then calls backToPayPage(true).
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;

import java.util.List;

public abstract class BaseDiscountDetailFragment extends SdkFragment {

    protected BaseDiscountExpandableAdapter discountAdapter;
    protected ExpandableListView list;
    protected TextView desc;
    protected LinearLayout noDiscount;

    /**
     * Must return the root view and assign list, desc and noDiscount, because onCreateView reads
     * them at once and would hit null fields otherwise.
     */
    public abstract View prepareView(LayoutInflater inflater);

    /**
     * Does nothing here, so a subclass must override it to leave the page after a discount is
     * picked.
     */
    protected void backToPayPage(boolean isDiscountChanged) {

    }

    /**
     * @return 第一个选中项的下标，-1 没有选中项
     */
    private int lookForSelectedDiscountIndex(List<DiscountGroupItem> list) {
        // Returns the first marked index only: for marks [false, true, true] the result is 1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isMark) {
                return i;
            }
        }
        return -1;
    }

    private void showDiscountList(ExpandableListView lv, List<DiscountGroupItem> discounts) {
        // 列表滑动区域底部加一段padding
        View view = new View(getContext());
        view.setMinimumHeight(UiUtil.dp2px(getContext(), 15));
        lv.addFooterView(view);
        int selectPosition = lookForSelectedDiscountIndex(discounts);
        discountAdapter = new BaseDiscountExpandableAdapter(lv, discounts, selectPosition, new BaseDiscountExpandableAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position) {
                // Stores the choice in the shared discount data before leaving, so the pay page
                // reads the new selection.
                DiscountGroupItem.setDiscountData(position);
                backToPayPage(true);
            }
        });
        // 列表去掉默认展开图标
        lv.setGroupIndicator(null);
        lv.setAdapter(discountAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = prepareView(inflater);

        List<DiscountGroupItem> discounts = DiscountGroupItem.getGroupList();
        // With no discounts, both the list and its description are hidden and the adapter is never
        // built.
        if (discounts.isEmpty()) {
            list.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            noDiscount.setVisibility(View.VISIBLE);
        } else {
            showDiscountList(list, discounts);
        }

        return mainView;
    }
}
