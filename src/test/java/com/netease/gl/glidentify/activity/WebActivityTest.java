/*
 * Tests WebActivity, which shows the URL passed in its URL extra in a WebView. The first test
 * drives the WebChromeClient and WebViewClient that the activity installs. Page titles go to the
 * title view, and https links load in the same view. Other schemes open through an outside intent,
 * and the file chooser returns a picked Uri through startActivityForResult. The other tests cover
 * back navigation through the WebView history and the refusal of an intent without a URL.
 */
package com.netease.gl.glidentify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePageWithItsTitleLinksAndFileChooser() {
        // Robolectric's WebView only records loads, so the host is never contacted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL, "https://help.example/face");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        assertEquals("https://help.example/face", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "Help");
        assertEquals("Help", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false together with the URL recorded as loaded shows that the client loads https links
        // itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.example/next"));
        assertEquals("https://help.example/next", shadowOf(web).getLastLoadedUrl());
        // A custom scheme is handed on: the method returns true and an activity is started with
        // that URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "neteasegl://open"));
        assertEquals("neteasegl://open", shadowOf(activity).getNextStartedActivity().getDataString());

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // chosen::set serves as the ValueCallback, with no FileChooserParams; true means the
        // activity has taken the callback.
        assertTrue(chrome.onShowFileChooser(web, chosen::set, null));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Acts as the picker returning one content Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        // The single picked Uri comes back as the first element of the array.
        assertEquals("content://files/1", chosen.get()[0].toString());
    }

    @Test
    public void backGoesThroughThePagesBeforeItCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL, "https://help.example/face");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        // Two history entries let the first back press go back instead of closing.
        shadowOf(web).pushEntryToHistory("https://help.example/face");
        shadowOf(web).pushEntryToHistory("https://help.example/next");
        // The first press calls goBack on the WebView and leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After the goBack only one entry is left, so this press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAMissingUrl() {
        // No extras at all: the activity shows the error toast and finishes during setup.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("链接有误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
