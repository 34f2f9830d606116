/*
 * Tests the FCount event logger against a local FCountServer over TLS, reading queued events
 * straight from the SDK's SQLite table. Each test uses its own app key and points that key's
 * config API at the server with overrideAppKeyApi, so rows of different tests don't mix in the
 * shared database. Logging, page views from activity lifecycles, sessions and uid changes show up
 * as rows. Uploading, deleting and dropping show up once the server learns or revokes a key. The
 * SDK works on background threads and the main looper, so checks poll with waitFor rather than
 * asserting at once.
 */
package com.netease.gpdd.fcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.gpdd.fcount.db.DBHelper;
import com.netease.gpdd.fcount.repo.AppConfigRepo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import servers.FCountServer;
import servers.Tls;

/**
 * FCount against servers.FCountServer. Keys that the server does not know (yet) get a 404 for
 * their config, so their rows stay in SQLite, where the tests read them.
 */
@RunWith(RobolectricTestRunner.class)
public class FCountTest {
    private Application app;
    private FCountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Setting the version code and name gives the rows' app-version fields known values, 42
        // and "4.2".
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 42;
        info.versionName = "4.2";
        // Process-wide: all HTTPS connections the SDK opens trust the test server.
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
        server = new FCountServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newInstanceLogsEventsAndPageViewsWithDeviceAndAppFields() throws Exception {
        FCount fCount = FCount.newInstance(app, "logsKey1");
        AppConfigRepo.INSTANCE.overrideAppKeyApi("logsKey1", server.url());
        fCount.setStarted(true);
        fCount.logEvent("level_up", Map.of("level", 3));
        // Setting up ShopActivity logs a page view, which with the launch event and level_up makes
        // the three rows awaited below.
        Robolectric.buildActivity(ShopActivity.class).setup();
        waitFor(() -> rows("logsKey1").size() == 3);

        List<JSONObject> rows = rows("logsKey1");
        JSONObject levelUp = find(rows, "level_up");
        assertEquals(3, levelUp.getInt("level"));
        assertEquals(app.getPackageName(), levelUp.getString("__package_name"));
        assertEquals("Android", levelUp.getString("__system_type"));
        assertEquals(42, levelUp.getInt("__app_version_code"));
        assertEquals("4.2", levelUp.getString("__app_version"));
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, levelUp.getString("__installation_id").length());
        assertEquals(36, levelUp.getString("session_id").length());
        JSONObject pageView = find(rows, "FLERKEN_page_view");
        assertEquals("shop", pageView.getString("page_name"));
        assertEquals("weapons", pageView.getString("tab"));
        // find throws if the event is missing, so this line asserts the launch event exists.
        find(rows, "FLERKEN_launch_app");
    }

    @Test
    public void sessionExpiresThirtySecondsAfterTheAppLeavesTheForeground() throws Exception {
        FCount fCount = FCount.newInstance(app, "sessKey1");
        AppConfigRepo.INSTANCE.overrideAppKeyApi("sessKey1", server.url());
        fCount.setStarted(true);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        waitFor(() -> pageViews("sessKey1", "session_id").size() == 1);
        shop.pause().stop();
        // 29 seconds in the background keeps the session, so the second page view shares the first
        // one's id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        shop.restart().resume();
        waitFor(() -> pageViews("sessKey1", "session_id").size() == 2);
        shop.pause().stop();
        // 30 seconds ends it, so the third page view gets a new id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        shop.restart().resume();
        waitFor(() -> pageViews("sessKey1", "session_id").size() == 3);

        List<String> sessions = pageViews("sessKey1", "session_id");
        assertEquals(sessions.get(0), sessions.get(1));
        assertNotEquals(sessions.get(1), sessions.get(2));
        assertEquals(36, sessions.get(2).length());
    }

    @Test
    public void pageViewsAreNamedByTitleElseClassUnlessTurnedOff() throws Exception {
        FCount fCount = FCount.newInstance(app, "nameKey1");
        AppConfigRepo.INSTANCE.overrideAppKeyApi("nameKey1", server.url());
        fCount.setStarted(true);
        // Page views are turned off for this activity, so it adds no row.
        Robolectric.buildActivity(HiddenActivity.class).setup();
        // The title is set after create and before start and resume, so it is in place when the
        // page view is logged.
        ActivityController<PlainActivity> titled = Robolectric.buildActivity(PlainActivity.class).create();
        titled.get().setTitle("Armory");
        titled.start().resume();
        Robolectric.buildActivity(PlainActivity.class).setup();
        waitFor(() -> pageViews("nameKey1", "page_name").size() == 2);
        // Gives any late page view time to land, so the size check below would catch a third row.
        Thread.sleep(200);
        assertEquals(Set.of("Armory", "com.netease.gpdd.fcount.FCountTest.Plain"),
                new HashSet<>(pageViews("nameKey1", "page_name")));
        assertEquals(2, pageViews("nameKey1", "page_name").size());
    }

    @Test
    public void uidChangeLogsChangeUserWithTheNewUid() throws Exception {
        FCount fCount = FCount.newInstance(app, "userKey1");
        AppConfigRepo.INSTANCE.overrideAppKeyApi("userKey1", server.url());
        fCount.setStarted(true);
        fCount.setUid("u42");
        // Two rows: the launch event and the user change.
        waitFor(() -> rows("userKey1").size() == 2);
        assertEquals("u42", find(rows("userKey1"), "FLERKEN_change_user").getString("uid"));
    }

    @Test
    public void strictModeRefusesBadNames() {
        // With every strict-mode flag on, bad names throw at the call itself instead of being
        // queued.
        FCount fCount = FCount.newInstance(app, "strictK1", null, FCount.STRICT_MODE_FLAG_ALL);
        assertThrows(IllegalArgumentException.class, () -> fCount.logEvent("Level_up", null));
        // Refused: the lower-case form of the SDK's own FLERKEN_ prefix.
        assertThrows(IllegalArgumentException.class, () -> fCount.logEvent("flerken_x", null));
        assertThrows(IllegalArgumentException.class, () -> fCount.logEvent("level_up", Map.of("Level", 3)));
        // All lower-case names pass, and a page view with no extras is accepted.
        fCount.logEvent("level_up", Map.of("level", 3));
        fCount.logPageView("shop", null);
    }

    @Test
    public void eventsWaitUntilStarted() throws Exception {
        FCount fCount = FCount.newInstance(app, "waitKey1");
        AppConfigRepo.INSTANCE.overrideAppKeyApi("waitKey1", server.url());
        for (int i = 0; i < 20; i++) {
            fCount.logEvent("early", null);
        }
        // A second of real time plus idling shows that, before setStarted, nothing reaches the
        // table.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        assertEquals(0, rows("waitKey1").size());
        // Taken before start, so a timestamp below it proves the event kept its logging time.
        long startedAt = System.currentTimeMillis();
        fCount.setStarted(true);
        // 16 wait, the launch event among them; the others are dropped.
        waitFor(() -> rows("waitKey1").size() == 16);
        assertTrue(find(rows("waitKey1"), "early").getLong("timestamp") < startedAt);
    }

    @Test
    public void rowsAreUploadedGzippedAndDeleted() throws Exception {
        startedRawLogger("sendKey1", server.url()).logEvent("purchase", Map.of("item", "sword"));
        waitFor(() -> rows("sendKey1").size() == 1);
        // Once the server knows the key, its config succeeds and the row is sent.
        server.addAppKey("sendKey1");
        waitFor(() -> server.events().size() == 1);
        // The row is deleted only after the server has it.
        waitFor(() -> rows("sendKey1").isEmpty());

        assertEquals(1, server.events().size());
        JsonObject sent = server.events().get(0);
        assertEquals("purchase", sent.get("event").getAsString());
        assertEquals("sword", sent.get("item").getAsString());
        // Params are sent flat beside the event name, with project set to the app key.
        assertEquals("sendKey1", sent.get("project").getAsString());
    }

    @Test
    public void unauthorizedKeysRowsAreDropped() throws Exception {
        startedRawLogger("goneKey1", server.url()).logEvent("purchase", null);
        waitFor(() -> rows("goneKey1").size() == 1);
        // A revoked key's rows are deleted without ever being sent.
        server.revoke("goneKey1");
        waitFor(() -> rows("goneKey1").isEmpty());
        assertTrue(server.events().isEmpty());
    }

    @Test
    public void rowsStayWhenTheServerIsUnreachable() throws Exception {
        int closedPort;
        // Binds a free loopback port and closes it at once, so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        startedRawLogger("downKey1", "https://127.0.0.1:" + closedPort).logEvent("purchase", null);
        waitFor(() -> rows("downKey1").size() == 1);
        // An event of a reachable key, logged later, is sent in the same pass or a later one.
        server.addAppKey("sendKey2");
        startedRawLogger("sendKey2", server.url()).logEvent("purchase", null);
        waitFor(() -> server.events().size() == 1);
        // The pass that sent the reachable key's event left the unreachable key's row in place.
        assertEquals(1, rows("downKey1").size());
    }

    @Test
    public void rawLoggerHasNoSession() throws Exception {
        startedRawLogger("rawKey12", server.url()).logEvent("purchase", null);
        Robolectric.buildActivity(ShopActivity.class).setup();
        waitFor(() -> rows("rawKey12").size() == 1);
        // A raw logger writes an empty session_id, even while an activity is shown.
        assertEquals("", rows("rawKey12").get(0).getString("session_id"));
    }

    /** A raw logger, started, whose key's config API is at api. */
    private FCount startedRawLogger(String appKey, String api) {
        FCount fCount = FCount.newRawLogger(app, appKey);
        AppConfigRepo.INSTANCE.overrideAppKeyApi(appKey, api);
        fCount.setStarted(true);
        return fCount;
    }

    /** A field of the key's page views, oldest first. */
    private static List<String> pageViews(String appKey, String field) {
        List<String> values = new ArrayList<>();
        for (JSONObject row : rows(appKey)) {
            // optString gives "" for a missing event, so such rows count as no page view.
            if (row.optString("event").equals("FLERKEN_page_view")) {
                values.add(row.optString(field));
            }
        }
        return values;
    }

    /** An activity that names its page views. */
    public static class ShopActivity extends Activity implements FCountActivityName {
        @Override
        public String getFCountActivityName() {
            return "shop";
        }

        @Override
        public Map<String, Object> fCountPVExtras() {
            return Map.of("tab", "weapons");
        }
    }

    /** An activity whose page views are off. */
    public static class HiddenActivity extends ShopActivity {
        @Override
        public boolean fCountPVEnabled() {
            return false;
        }
    }

    /** An activity that does not name its page views. */
    public static class PlainActivity extends Activity {
    }

    /**
     * Returns the first row of that event and fails with the whole list when none matches.
     */
    private static JSONObject find(List<JSONObject> rows, String event) throws JSONException {
        for (JSONObject row : rows) {
            if (row.getString("event").equals(event)) {
                return row;
            }
        }
        throw new AssertionError(event + " not in " + rows);
    }

    /**
     * The params of the key's rows in the SDK's SQLite database, oldest first. The SDK keeps the
     * database that it opened first for the whole process, so it is read through its own helper.
     */
    private static List<JSONObject> rows(String appKey) {
        List<JSONObject> rows = new ArrayList<>();
        // Goes through the SDK's helper singleton, the database it already holds.
        SQLiteDatabase db = DBHelper.Companion.getINSTANCE().getReadableDatabase();
        // The key is bound as a parameter; the params column holds each row as JSON text.
        try (Cursor cursor = db.rawQuery("SELECT params FROM events WHERE app_key = ? ORDER BY id", new String[]{appKey})) {
            while (cursor.moveToNext()) {
                rows.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return rows;
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A minute of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the SDK's posted main-thread work, and the sleep gives its workers time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
