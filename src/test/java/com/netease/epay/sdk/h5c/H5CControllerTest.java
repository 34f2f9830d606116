/*
 * Tests the H5C web-page flow. setUp routes "h5c" with a start page and a title, and each test
 * takes the H5CWebViewActivity this opens. The web view is placed in a container, so webView reads
 * it as the container's first child. script calls the page's JavaScript bridge by reflection and
 * then idles the main looper, so posted work is done before the test asserts. Load errors reach
 * the WebViewClient with MainFrame as the failing request.
 */
package com.netease.epay.sdk.h5c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.EpayRun;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.view.H5CErrorView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H5CControllerTest {
    private final EpayRun run = new EpayRun();

    @Before
    public void setUp() throws Exception {
        run.start();
        // Every test starts with this page routed; the back-dialog test routes a second page on
        // top of it.
        run.route("h5c", new JSONObject().put("url", "https://pay.example/a").put("title", "账单"));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static WebView webView(H5CWebViewActivity page) throws InterruptedException {
        return (WebView) ((ViewGroup) EpayRun.view(page, R.id.webview_container)).getChildAt(0);
    }

    /** Calls the page script's bridge "epayH5c". */
    private static void script(WebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("epayH5c");
        // Every parameter is typed String, so the lookup matches only a bridge method with that
        // many String parameters.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // setAccessible lets the reflective call succeed even when the bridge's class is not
        // public.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Work posted by the bridge runs only when the main looper is idled, so its effects are
        // visible when script returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseExitEndsTheFlow() throws Exception {
        H5CWebViewActivity page = run.next(H5CWebViewActivity.class);
        WebView webView = webView(page);
        assertEquals("https://pay.example/a", shadowOf(webView).getLastLoadedUrl());

        // Reports a main-frame failure with error code -2 and a name-resolution description to the
        // page's client, which must show the error view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new MainFrame(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        H5CErrorView error = EpayRun.view(page, R.id.webErrorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error view's exit ends the flow with FC2701 and a message that carries the error
        // description, and finishes the page.
        error.getExitButton().performClick();
        run.waitForResult();
        assertEquals("FC2701", run.results.get(0).code);
        assertTrue(run.results.get(0).msg.contains("ERR_NAME_NOT_RESOLVED"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOpenedForAResultReturnsItToTheOpeningPage() throws Exception {
        H5CWebViewActivity first = run.next(H5CWebViewActivity.class);
        WebView firstView = webView(first);
        // openPage starts a second page for a result and names onPaid as the script to call with
        // that result.
        script(firstView, "openPage", "https://pay.example/b", "onPaid");
        Intent opening = shadowOf(first).getNextStartedActivityForResult().intent;
        // The second page is built from the intent the first page started, because Robolectric
        // records the start without launching the page.
        H5CWebViewActivity second = Robolectric.buildActivity(H5CWebViewActivity.class, opening).setup().get();
        script(webView(second), "setPageResult", "{\"paid\":true}");
        // The result is set by script; closing the page then returns it as RESULT_OK with the JSON
        // in the data extra.
        EpayRun.click(second, R.id.ivClose);

        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        Intent result = shadowOf(second).getResultIntent();
        assertEquals("{\"paid\":true}", result.getStringExtra("data"));
        // Handing that result to the first page makes it evaluate onPaid with the JSON as its
        // argument. No flow result is reported, because the flow is still running.
        shadowOf(first).receiveResult(opening, Activity.RESULT_OK, result);
        assertEquals("onPaid({\"paid\":true})", shadowOf(firstView).getLastEvaluatedJavascript());
        assertTrue(run.results.isEmpty());
    }

    @Test
    public void backAsksThePagesDialogWhoseLeaveEndsThePageWithItsAnswer() throws Exception {
        run.next(H5CWebViewActivity.class);
        // pageInitDta carries the back-interception dialog: the stay button closes it, and the
        // leave button goes back with operateContent set to left.
        run.route("h5c", new JSONObject().put("url", "https://pay.example/c").put("pageInitDta", "{\"backInterceptorModalData\":{"
                + "\"content\":\"确定离开吗？\",\"buttons\":[{\"text\":\"留下\",\"operateWay\":\"close\"},"
                + "{\"text\":\"离开\",\"operateWay\":\"back\",\"operateContent\":\"left\"}]}}"));
        H5CWebViewActivity page = run.next(H5CWebViewActivity.class);
        // Waits for the page's web view, so back is pressed only once the page is built.
        webView(page);
        page.onBackPressed();
        // Fragment transactions run on the main looper, so it is idled before the dialog is looked
        // up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("RetainDialogFragment");
        EpayRun.clickText(dialog.getDialog().getWindow().getDecorView(), "离开");

        assertTrue(page.isFinishing());
        // Leaving this way finishes with RESULT_CANCELED but still returns operateContent in the
        // data extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals("{\"operateContent\":\"left\"}", shadowOf(page).getResultIntent().getStringExtra("data"));
    }

    /**
     * A minimal GET request for the main frame, with no redirect, gesture or headers, so the
     * reported error concerns the page itself and not a sub-resource.
     */
    private static class MainFrame implements WebResourceRequest {
        @Override
        public Uri getUrl() {
            return Uri.parse("https://pay.example/a");
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
