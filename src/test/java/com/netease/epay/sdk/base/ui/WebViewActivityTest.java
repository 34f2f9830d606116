/*
 * Tests WebViewActivity and WebViewDialogActivity, both launched from a bare host activity. open()
 * builds the screen from the intent the launch queued on the host, so it must follow a launch.
 * loadedUrl reads the WebView's last loaded URL from its Robolectric shadow. The tests cover a
 * normal load, the error dialog for an empty URL, and back handling on a degraded page
 * (epaySdkDegrade=1) inside a TestFlow business whose results land in a list. They also cover that
 * same page after recreation, and the dialog-style screen.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.TestFlow;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Activity host;

    @Before
    public void setUp() {
        TestFlow.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String loadedUrl(Activity screen) {
        WebView webView = screen.findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void loadsThePage() {
        WebViewActivity.launch(host, "https://pay.example/help");
        WebViewActivity screen = open(WebViewActivity.class);

        // WebViewActivity is a FragmentLayoutActivity whose current fragment must be a
        // WebViewFragment.
        assertTrue(((FragmentLayoutActivity) screen).getCurrentFragment() instanceof WebViewFragment);
        assertEquals("https://pay.example/help", loadedUrl(screen));
    }

    @Test
    public void anEmptyUrlShowsTheErrorMessageWhoseButtonClosesWithOk() {
        // An empty URL loads nothing. It shows an "error_url" dialog with the
        // epaysdk_webview_error_url text, and its confirm button finishes the screen with
        // RESULT_OK.
        WebViewActivity.launch(host, "");
        WebViewActivity screen = open(WebViewActivity.class);
        ShadowLooper.idleMainLooper();

        DialogFragment error = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("error_url");
        TextView msg = error.getDialog().findViewById(R.id.tv_msg);
        assertEquals(screen.getString(R.string.epaysdk_webview_error_url), msg.getText().toString());
        error.getDialog().findViewById(R.id.btn_confirm).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A degraded page, opened in a business that ends into results. */
    private ActivityController<WebViewActivity> openDegraded(List<ControllerResult> results) {
        // Registers TestFlow with results::add as the receiver of the business's end, then drops
        // the activity that routing started so the next launch's intent is the one read.
        ControllerRouter.route(TestFlow.NAME, host, null, results::add);
        shadowOf(host).getNextStartedActivity();
        WebViewActivity.launch(host, "https://pay.example/card?epaySdkDegrade=1");
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void backFromADegradedPageStepsBackThenEndsTheBusiness() {
        List<ControllerResult> results = new ArrayList<>();
        WebViewActivity screen = openDegraded(results).get();
        WebView page = screen.findViewById(R.id.webView);
        // Two history entries let the first back step go back inside the WebView, to the degraded
        // URL, without ending the business. The following onBackPressed must finish the screen
        // with FC0000.
        shadowOf(page).pushEntryToHistory("https://pay.example/card?epaySdkDegrade=1");
        shadowOf(page).pushEntryToHistory("https://pay.example/card/step2");

        screen.findViewById(R.id.iv_frag_back_c).performClick();
        assertEquals("https://pay.example/card?epaySdkDegrade=1", page.getUrl());
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals("FC0000", results.get(0).code);
    }

    @Test
    public void aRecreatedDegradedPageStillEndsTheBusinessOnBack() {
        List<ControllerResult> results = new ArrayList<>();
        // After recreate(), the screen must still know it shows a degraded page, so back again
        // ends the business with FC0000.
        WebViewActivity screen = openDegraded(results).recreate().get();
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals("FC0000", results.get(0).code);
    }

    @Test
    public void theDialogScreenShowsThePageAndBackClosesIt() {
        WebViewDialogActivity.startActivity(host, "https://pay.example/tips");
        WebViewDialogActivity screen = open(WebViewDialogActivity.class);

        // The dialog screen hosts a WebViewDialogFragment in fragment_content, which loads the
        // given URL.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof WebViewDialogFragment);
        assertEquals("https://pay.example/tips", loadedUrl(screen));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
