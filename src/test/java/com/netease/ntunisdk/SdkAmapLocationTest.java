/*
 * Tests SdkAmapLocation through SdkMgr against a local LbsServer whose URL is given as
 * UNISDK_LBS_URL. Each test builds a new activity, initialises the SDK and records its init code.
 * grant gives location permissions through the shadow application, and fix sets the GPS last known
 * location on the shadow LocationManager. Requests go in through ntExtendFunc or replies.ask, and
 * replies are read from the same Replies queue. tearDown exits the SDK and stops the server, so
 * every test starts fresh.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.netease.ntunisdk.base.Replies;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import servers.LbsServer;

@RunWith(RobolectricTestRunner.class)
public class SdkAmapLocationTest {
    private LbsServer server;
    private Activity activity;
    private final Replies replies = new Replies();
    /**
     * Stays −1 until the init callback runs; initFinishes expects it to be 0.
     */
    private int initCode = -1;

    @Before
    public void setUp() throws Exception {
        server = new LbsServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity, new JSONObject().put("UNISDK_LBS_URL", server.url()).put("USERINFO_UID", "me"),
                replies, SdkAmapLocation.class);
        SdkMgr.getInst().init(code -> initCode = code);
    }

    @After
    public void tearDown() {
        SdkMgr.getInst().exit();
        server.stop();
    }

    /** A GPS fix 10 m accurate at lat, log. */
    private static void fix(double lat, double log) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(log);
        loc.setAccuracy(10);
        // Stamped with the current time, so the fix is always a present-moment reading.
        loc.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /**
     * Grants coarse and fine location. Without this, lbsAuthorization reports isLBSAuthorization
     * 0.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void initFinishes() {
        assertEquals(0, initCode);
    }

    @Test
    public void lbsAuthorizationEchoesTheRequestWithThePermissionState() throws Exception {
        // Even without permission the request succeeds with respCode 0, but result is false. echo
        // and the channel name are copied into the reply.
        JSONObject reply = replies.ask("{\"methodId\":\"lbsAuthorization\",\"echo\":\"e1\"}");
        assertEquals("e1", reply.getString("echo"));
        assertEquals("amap_location", reply.getString("channel"));
        assertEquals(0, reply.getInt("respCode"));
        assertFalse(reply.getBoolean("result"));
        assertEquals(0, reply.getInt("isLBSAuthorization"));
        assertTrue(reply.has("isSystemLocationEnabled"));

        grant();
        reply = replies.ask("{\"methodId\":\"lbsAuthorization\"}");
        assertTrue(reply.getBoolean("isLBSAuthorizationResult"));
        assertEquals(1, reply.getInt("isLBSAuthorization"));
    }

    @Test
    public void gotoLocationSettingOpensTheSystemSettings() throws Exception {
        // Registers an activity for the location settings action, so the intent the method starts
        // can resolve.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "LocationSettings";
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, settings);

        JSONObject reply = replies.ask("{\"methodId\":\"gotoLocationSetting\"}");
        assertEquals(0, reply.getInt("respCode"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void getLocationAsksForPermissionThenRepliesWithTheFix() throws Exception {
        // The fix is in place, but permission is not. The loop idles the main looper for up to
        // about 5 s until a permission request appears.
        fix(31.2304, 121.4737);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getLocation\"}");
        ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 250 && null == request; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        assertNotNull(request);
        // No reply is sent while the permission request is pending.
        assertTrue(replies.isEmpty());

        grant();
        // The permission is granted first and then reported with both results granted; only this
        // produces the reply.
        SdkMgr.getInst().sdkOnRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        JSONObject reply = replies.next();
        assertEquals("getLocation", reply.getString("methodId"));
        assertEquals(0, reply.getInt("respCode"));
        JSONObject location = reply.getJSONObject("location");
        // Latitude sits at the top of location, longitude under "android", and accuracy (the 10 m
        // from fix) under "gaode".
        assertEquals(31.2304, location.getDouble("lat"), 1e-9);
        assertEquals(121.4737, location.getJSONObject("android").getDouble("log"), 1e-9);
        assertEquals(10, location.getJSONObject("gaode").getDouble("accuracy"), 1e-9);
    }

    @Test
    public void getLocationWithoutAValidFixReplies1000() throws Exception {
        grant();
        // A longitude of 0 is not a valid fix here: the reply carries respCode 1000 and no
        // location.
        fix(31.2304, 0);
        JSONObject reply = replies.ask("{\"methodId\":\"getLocation\"}");
        assertEquals(1000, reply.getInt("respCode"));
        assertFalse(reply.has("location"));
    }

    @Test
    public void getNearbyReturnsTheServersNeighboursWithDistances() throws Exception {
        grant();
        fix(31.2304, 121.4737);
        // "near" is 0.001° of latitude north of the fix, about 111 m, since one degree is about
        // 111 km. "far" is 1° north, about 111 km, well outside the 5000 m radius, so only "near"
        // is returned.
        server.report("near", 31.2314, 121.4737);
        server.report("far", 32.2304, 121.4737);
        JSONObject reply = replies.ask("{\"methodId\":\"getNearby\",\"token\":\"t1\",\"distance\":5000,\"gameid\":\"g108\"}");
        assertEquals("getNearby", reply.getString("methodId"));
        JSONArray results = reply.getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals("near", results.getJSONObject(0).getJSONObject("user").getString("roleid"));
        // Checks the 111 m distance within 1 m.
        assertEquals(111, results.getJSONObject(0).getDouble("distance"), 1);
    }

    @Test
    public void getReqInfoReturnsTheRequestWithReqUrl() throws Exception {
        grant();
        fix(31.2304, 121.4737);
        JSONObject reply = replies.ask("{\"methodId\":\"getReqInfo\",\"gameid\":\"g108\"}");
        // Built from the server URL, a fixed path, then lat, log and gameid in that order. The
        // user's roleid comes from USERINFO_UID.
        assertEquals(server.url() + "/v1/xxxxxx?lat=31.2304&log=121.4737&gameid=g108", reply.getString("reqUrl"));
        assertEquals("me", reply.getJSONObject("user").getString("roleid"));
        assertTrue(reply.getJSONObject("location").has("gaode"));
    }

    @Test
    public void lbsTaggedMethodReachesTheServerByItsServerName() throws Exception {
        grant();
        fix(31.2304, 121.4737);
        server.report("near", 31.2314, 121.4737);
        // With tag "lbs", serverName picks the server method, and the reply's methodId is that
        // name, not lbsCommonReq.
        JSONObject reply = replies.ask("{\"methodId\":\"lbsCommonReq\",\"tag\":\"lbs\",\"serverName\":\"neighbor\"}");
        assertEquals("neighbor", reply.getString("methodId"));
        assertEquals(0, reply.getInt("respCode"));
        assertEquals("near", reply.getJSONArray("results").getJSONObject(0).getJSONObject("user").getString("roleid"));
    }

    @Test
    public void stopDropsWorkAndResumeReenablesIt() throws Exception {
        // After sdkOnStop, the request produces no reply.
        SdkMgr.getInst().sdkOnStop();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"lbsAuthorization\"}");
        CountDownLatch handled = new CountDownLatch(1);
        // The worker looper runs posts in order, so once this marker has run, any earlier work
        // posted there has been handled.
        new Handler(HandlerThreadUtil.getWorkerThread().getLooper()).post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertTrue(replies.isEmpty());

        // After sdkOnResume, the same request is answered again.
        SdkMgr.getInst().sdkOnResume();
        assertEquals(0, replies.ask("{\"methodId\":\"lbsAuthorization\"}").getInt("respCode"));
    }
}
