/*
 * Tests RedirectHandlerImpl and FragmentLayoutActivity's back handling on Pages, whose first
 * fragment is a Page and which keeps the code passed to exitNotify. The handler subclass maps only
 * 016003 to FormPage. confirm() idles, finds the TwoButtonMessageFragment dialog and clicks its
 * right button. It then idles again, including work posted up to one second ahead, before the page
 * is checked, and returns the button's text.
 */
package com.netease.epay.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RedirectHandlerImplTest {

    public static class Page extends FullSdkFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    public static class FormPage extends Page {
    }

    public static class Pages extends FragmentLayoutActivity {
        /**
         * Set by exitNotify so the test can read which code the screen exited with.
         */
        String exitCode;

        @Override
        public Fragment getFirstFragment() {
            return new Page();
        }

        @Override
        public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
            exitCode = code.code;
        }
    }

    /** Clicks the right button of the redirect dialog. */
    private static String confirm(Pages pages) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("TwoButtonMessageFragment");
        TextView right = dialog.getDialog().findViewById(R.id.btn_right);
        right.performClick();
        ShadowLooper.idleMainLooper();
        // Runs work posted with up to one second's delay, so the page change has happened before
        // the caller checks it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return right.getText().toString();
    }

    @Test
    public void aRedirectCodePopsBackToItsPage() {
        Pages pages = Robolectric.buildActivity(Pages.class).setup().get();
        RedirectHandlerImpl handler = new RedirectHandlerImpl(pages) {
            @Override
            protected Class getRedirectPageByCode(String errorCode) {
                return "016003".equals(errorCode) ? FormPage.class : null;
            }
        };
        // The stack is now Page (the first), FormPage, Page, Page.
        pages.setContentFragment(new FormPage());
        pages.setContentFragment(new Page());
        pages.setContentFragment(new Page());
        assertTrue(handler.isRedirectOccur("016003"));
        assertFalse(handler.isRedirectOccur("016001"));

        // 016073 has no mapped page. Its dialog offers the change-card button, and after
        // confirming, the current page is still a Page.
        handler.handleRedirect("016073", "换一张卡");
        assertEquals(pages.getString(R.string.epaysdk_change_card_tip), confirm(pages));
        assertEquals(Page.class, pages.getCurrentFragment().getClass());

        // 016003 maps to FormPage. Confirming must pop back to that page and leave the screen
        // open.
        handler.handleRedirect("016003", "卡号有误");
        assertEquals(pages.getString(R.string.epaysdk_modify_immediately), confirm(pages));
        assertEquals(FormPage.class, pages.getCurrentFragment().getClass());
        assertFalse(pages.isFinishing());
    }

    @Test
    public void backGoesBackOnePageAndLeavesTheFirstOnlyWhenConfirmed() {
        Pages pages = Robolectric.buildActivity(Pages.class).setup().get();
        pages.setContentFragment(new FormPage());
        // Back on the second page pops to the first. Back on the first page shows the
        // "exitConfirm" dialog, whose left button ends with FC0000 and finishes the screen.
        pages.onBackPressed();
        assertEquals(Page.class, pages.getCurrentFragment().getClass());

        pages.onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("exitConfirm");
        confirm.getDialog().findViewById(R.id.btn_left).performClick();

        assertEquals("FC0000", pages.exitCode);
        assertTrue(pages.isFinishing());
    }
}
