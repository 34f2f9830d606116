/*
 * Shows the discount list for the pay flow as a full-screen fragment wrapped in a
 * MockDialogFragmentLayout. It builds its own title bar and binds the list, description and
 * empty-state fields inherited from the base class. Opening the fragment and pressing back are
 * tracked as analytics events under the pay category and the preferentialDetail page. Both the
 * back button and the right-hand text action lead to backToPayPage. The right-hand action goes
 * there directly only when no discount adapter exists yet; otherwise it tells the adapter that
 * nothing is selected.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.ui.BaseDiscountDetailFragment;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;

public class DiscountDetailFragment extends BaseDiscountDetailFragment implements IFullScreenFragment {

    public static DiscountDetailFragment getInstance() {
        return new DiscountDetailFragment();
    }

    /**
     * Every event from this screen shares the pay category and the preferentialDetail page, so
     * callers pass only the behavior name.
     */
    private void trackData(String behavior) {
        DATrackUtil.trackEvent(behavior, "pay", "preferentialDetail", null);
    }

    /**
     * isDiscountChanged is true when a discount was picked, which is not tracked as a back click.
     * Only a PayingActivity host gets the chosen card applied and its current pay fragment shown
     * again. Other hosts are left as they are.
     */
    @Override
    protected void backToPayPage(boolean isDiscountChanged) {
        if(!isDiscountChanged) {
            trackData("backButtonClicked");
        }
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked on every onCreate, so a fragment that is recreated sends another enter event.
        trackData("enter");
    }

    @Override
    public View prepareView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.epaysdk_frag_discount_detail, null);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setCloseShow(false);
        ftb.setBackShow(true);
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPayPage(false);
            }
        });
        // The right-hand text clears the discount choice. With an adapter, clearing goes through
        // notifyNothingSelected; before an adapter exists, it goes straight back as a plain back
        // click.
        FragmentTitleBar.TextIcon textIcon = ftb.getRightText();
        textIcon.show();
        textIcon.setText("暂不使用");
        textIcon.setTextColor(getResources().getColor(R.color.epaysdk_v2_low_primary));
        textIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discountAdapter != null) {
                    discountAdapter.notifyNothingSelected();
                } else {
                    backToPayPage(false);
                }
            }
        });

        // Binds the inherited list, description and empty-state fields to views from this layout.
        list = view.findViewById(R.id.lvDiscount);
        desc = view.findViewById(R.id.tvDesc);
        noDiscount = view.findViewById(R.id.ll_no_discount);
        return view;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        // Wraps the view returned by the base onCreateView so the fragment is shown inside a
        // MockDialogFragmentLayout, matching the narrower return type declared here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
