/*
 * Checks that picking a discount on the discount page moves the mark from the item that held it to
 * the picked item, and tells the pay page that the discount changed. setUp builds a bare Host
 * activity before each test to carry the fragment. Discounts builds a minimal layout holding the
 * list, description and empty-view fields that the base fragment fills in. It also records the
 * flag passed to backToPayPage so the test can read it.
 */
package com.netease.epay.sdk.base_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;
import com.netease.epay.sdk.base_pay.ui.BaseDiscountDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AfterPayTest {
    private Host host;

    /** A pay screen. */
    public static class Host extends SdkActivity {
        @Override
        protected void onCreateSdkActivity(Bundle savedInstanceState) {
        }
    }

    /** The discount page of a payment. */
    public static class Discounts extends BaseDiscountDetailFragment {
        boolean changed;

        @Override
        public View prepareView(LayoutInflater inflater) {
            // Only the list is attached to the returned root, and the test reads it back as child
            // 0, so adding a view before it would break that lookup.
            LinearLayout view = new LinearLayout(getContext());
            list = new ExpandableListView(getContext());
            desc = new TextView(getContext());
            noDiscount = new LinearLayout(getContext());
            view.addView(list);
            return view;
        }

        @Override
        protected void backToPayPage(boolean isDiscountChanged) {
            changed = isDiscountChanged;
        }
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void aPickedDiscountIsMarkedForThePayment() throws Exception {
        DiscountGroupItem first = new DiscountGroupItem();
        first.title = "满30减5";
        first.isMark = true;
        DiscountGroupItem second = new DiscountGroupItem();
        second.title = "9折";
        // The group list is set statically before the page is shown, so the adapter sees both
        // items when it is built, with the first one already marked.
        DiscountGroupItem.setGroupList(Arrays.asList(first, second));
        Discounts page = new Discounts();
        LogicUtil.showFragmentKeepAll(page, "discounts", host);
        TestFlow.idleUntil(() -> page.getView() != null);
        ExpandableListView list = (ExpandableListView) ((LinearLayout) page.getView()).getChildAt(0);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Converts group index 1 to its flat list position and clicks it, which picks the second
        // discount while the first is still marked; the page must then swap the marks and report a
        // change.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertTrue(page.changed);
        assertTrue(second.isMark);
        assertFalse(first.isMark);
    }
}
