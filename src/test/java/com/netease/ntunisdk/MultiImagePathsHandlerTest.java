/*
 * Shares images through SdkMgr with SdkNGShareCompat on channel 313, giving several paths joined
 * by ';'. If package com.tencent.mm is absent, the reply's result is false and a dialog titled "…
 * is not installed" shows. Once the shadow package manager has that package, sharing starts a
 * chooser whose wrapped ACTION_SEND_MULTIPLE intent targets it and carries one file-provider
 * content URI per path. The true reply comes only after an activity result with REQ_CODE_COPY. The
 * last part serves a PNG from a loopback HTTP server to check the file suffix of the cached
 * download.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MultiImagePathsHandlerTest {

    /**
     * Writes a one-byte file for each name under the external files folder and joins the paths,
     * giving "<dir>/a.png;<dir>/b.png".
     */
    private static ShareInfo twoImages(Activity activity, int channel) throws Exception {
        StringBuilder paths = new StringBuilder();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(activity.getExternalFilesDir(null), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            }
            // Puts ';' only between entries, so the string never starts with one.
            paths.append(paths.length() == 0 ? "" : ";").append(file.getAbsolutePath());
        }
        ShareInfo info = new ShareInfo();
        info.setShareChannel(channel);
        info.setType("TYPE_IMAGE");
        info.setImage(paths.toString());
        info.setText("g108");
        return info;
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), and idles the main looper each time, because
     * the started activity can appear only after background work and posted tasks. Returns the
     * intent wrapped in the chooser's EXTRA_INTENT.
     */
    private static Intent chooser(Activity activity) throws Exception {
        Intent chooser = null;
        for (int i = 0; i < 250 && chooser == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** One test: FileProvider keeps the folders of the first test's app for good. */
    @Test
    public void twoImagePathsGoToTheInstalledAppElseTheMarketDialogShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Replies replies = new Replies();
        SdkMgr mgr = SdkMgr.init(activity, new JSONObject(), replies, SdkNGShareCompat.class);
        mgr.share(twoImages(activity, 313));
        assertFalse(replies.next().getBoolean("result"));
        // The first share fails at once because the target package is not installed, and the
        // dialog follows.
        assertEquals("WeChat is not installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        mgr.share(twoImages(activity, 313));
        Intent send = chooser(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The second path keeps its place and file name under the external_files root of the
        // provider's content URI.
        assertEquals("content://com.netease.g108.compat.fileprovider/external_files/b.png", streams.get(1).toString());

        // No reply is read between the share and this call; the success reply follows the copy
        // request's result.
        mgr.sdkOnActivityResult(SdkNGShareCompat.REQ_CODE_COPY, Activity.RESULT_OK, null);
        assertTrue(replies.next().getBoolean("result"));

        // an http image beside a local file: the download is cached under its own suffix
        File png = new File(activity.getCacheDir(), "two.png");
        // A real 20×10 PNG, sent for every request path by the handler below. Port 0 lets the
        // system choose a free loopback port.
        FakeMediaStore.writeImage(png, 20, 10);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the file size, so the body is sent in full.
            exchange.sendResponseHeaders(200, png.length());
            exchange.getResponseBody().write(Files.readAllBytes(png.toPath()));
            exchange.close();
        });
        server.start();
        // A local file with no suffix; its URI must keep the name "shot3" unchanged.
        File shot = new File(activity.getExternalFilesDir(null), "shot3");
        Files.write(shot.toPath(), new byte[]{1});
        ShareInfo mixed = twoImages(activity, 313);
        mixed.setImage("http://127.0.0.1:" + server.getAddress().getPort() + "/two.png;" + shot.getAbsolutePath());
        mgr.share(mixed);
        streams = chooser(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The downloaded image's URI ends in ".png", taken from the link's path. The message shows
        // the whole URI when the check fails.
        assertTrue(streams.get(0).toString(), streams.get(0).getPath().endsWith(".png"));
        assertTrue(streams.get(1).getPath().endsWith("/shot3"));

        // a link with no suffix (the dot is the address's): cached as ".jpg"
        mixed.setImage("http://127.0.0.1:" + server.getAddress().getPort() + "/pics/three;" + shot.getAbsolutePath());
        mgr.share(mixed);
        streams = chooser(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Stopped only after the chooser appeared, which means the download is already done.
        server.stop(0);
        assertTrue(streams.get(0).toString(), streams.get(0).getPath().endsWith(".jpg"));
    }
}
