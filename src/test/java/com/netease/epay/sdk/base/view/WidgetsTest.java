/*
 * Tests TipsView and CommonItemLayout on a bare FragmentActivity: a click should open a tip dialog
 * of the right class with the right text. shownTip idles, takes the manager's first fragment,
 * checks its class and reads one text view. It then removes the dialog with commitNow, so the next
 * tip is again found at index 0.
 */
package com.netease.epay.sdk.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.ImageMessageFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The text of the view id in the tip dialog shown, which then closes. */
    private String shownTip(Class<? extends Fragment> type, int id) {
        ShadowLooper.idleMainLooper();
        // Assumes the tip is the only fragment, which holds because every earlier tip was removed.
        DialogFragment tip = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        assertEquals(type, tip.getClass());
        String text = ((TextView) tip.getView().findViewById(id)).getText().toString();
        // commitNow removes the tip at once, not on a later looper turn, so it cannot sit at index
        // 0 when the next tip is read.
        host.getSupportFragmentManager().beginTransaction().remove(tip).commitNow();
        return text;
    }

    @Test
    public void tipsViewShowsTheTipOfItsType() {
        // The attribute value "0" selects the phone tip, titled epaysdk_phone.
        TipsView phone = new TipsView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.epaysdk_tipsType, "0").build());
        phone.performClick();
        assertEquals(host.getString(R.string.epaysdk_phone), shownTip(TitleMessageFragment.class, R.id.tv_title));

        TipsView cvv = new TipsView(host);
        cvv.setType(TipsView.CVV);
        // The CVV type opens an ImageMessageFragment with the epaysdk_cvv_desc text instead of a
        // title dialog.
        cvv.performClick();
        assertEquals(host.getString(R.string.epaysdk_cvv_desc), shownTip(ImageMessageFragment.class, R.id.tv_picmsg_desc));

        TipsView custom = new TipsView(host);
        // setContent takes a title and a message. The message goes to tv_msg of a
        // TitleMessageFragment.
        custom.setContent("有效期", "卡面上的月/年");
        custom.performClick();
        assertEquals("卡面上的月/年", shownTip(TitleMessageFragment.class, R.id.tv_msg));

        List<String> scans = new ArrayList<>();
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans.add(intent.getAction());
            }
        }, new IntentFilter("com.netease.epaysdk.scan.bankcard"));
        // The BANKSCAN type opens no dialog. Its click sends a local broadcast with the scan
        // action, which the receiver above counts once.
        TipsView scan = new TipsView(host);
        scan.setType(TipsView.BANKSCAN);
        scan.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, scans.size());
    }

    @Test
    public void commonItemShowsKeyValueAndItsTip() {
        // The attributes fill tvName and tvTips and make the ivNext arrow visible.
        CommonItemLayout item = new CommonItemLayout(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_itemKey, "姓名")
                .addAttribute(R.attr.epaysdk_itemValue, "张*")
                .addAttribute(R.attr.epaysdk_itemNextVisible, "true").build());
        assertEquals("姓名", ((TextView) item.findViewById(R.id.tvName)).getText().toString());
        assertEquals("张*", ((TextView) item.findViewById(R.id.tvTips)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivNext).getVisibility());

        View tip = item.findViewById(R.id.ivShowTip);
        // A null tip hides ivShowTip. Setting text shows it, and performClick returns true only
        // when a click listener is attached, which here opens the tip with that text.
        item.setShowTipContent(null);
        assertEquals(View.GONE, tip.getVisibility());
        item.setShowTipContent("仅支持本人证件");
        assertTrue(tip.getVisibility() == View.VISIBLE && tip.performClick());
        assertEquals("仅支持本人证件", shownTip(TitleMessageFragment.class, R.id.tv_msg));
    }
}
