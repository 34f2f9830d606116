/*
 * Robolectric tests of BoosterCore and Analysis that fake the booster app by installing its
 * package in the shadow package manager, optionally with a content provider whose query answer the
 * test sets. Robolectric gives every test a fresh application, so a package installed in one test
 * is gone in the next. GamesProvider.answer is static and is not reset that way, so it is set
 * before each query.
 */
package booster.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import booster.api.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BoosterCoreTest {
    /**
     * The authority under which the booster's provider is looked up, built from the package name.
     */
    static final String PROVIDER = BuildConfig.BOOSTER_PACKAGE_NAME + ".sdk.provider";

    /** The booster app's provider, answering each query with the cursor a test gives. */
    public static class GamesProvider extends ContentProvider {
        /**
         * Static so the test can change the answer after Robolectric has created the provider
         * instance.
         */
        static Cursor answer;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return answer; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Each call installs the package anew, so a second call with withProvider true replaces a
     * booster that has no provider with one that has it.
     */
    static void installBooster(Context context, boolean withProvider) {
        PackageInfo booster = new PackageInfo();
        booster.packageName = BuildConfig.BOOSTER_PACKAGE_NAME;
        if (withProvider) {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = PROVIDER;
            provider.name = GamesProvider.class.getName();
            provider.packageName = booster.packageName;
            booster.providers = new ProviderInfo[]{provider};
        }
        shadowOf(context.getPackageManager()).installPackage(booster);
    }

    /**
     * Makes exactly that uri resolvable as an ACTION_VIEW intent, handled by a made-up browser
     * activity; a VIEW intent for any other uri still finds nothing.
     */
    public static void handleView(Context context, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void launchedFromTheBoosterOnlyWithTheLaunchHash() {
        // An intent carrying the launch-hash extra counts; one with another extra, or a null
        // intent, is rejected.
        assertTrue(BoosterCore.isLaunchedFrom(new Intent().putExtra(BuildConfig.BOOSTER_LAUNCH_HASH, "")));
        assertFalse(BoosterCore.isLaunchedFrom(new Intent().putExtra("other", "")));
        assertFalse(BoosterCore.isLaunchedFrom(null));
    }

    @Test
    public void installedWhenTheBoosterPackageIs() {
        Context context = RuntimeEnvironment.getApplication();
        // The fresh environment starts without the booster package.
        assertFalse(BoosterCore.isInstalled(context));
        installBooster(context, false);
        assertTrue(BoosterCore.isInstalled(context));
    }

    @Test
    public void checkBoostingNeedsTheBoosterAndItsProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // Without the booster, and with it but without a provider, the result is 2; with the
        // provider answering a null cursor it becomes 1.
        assertEquals(2, BoosterCore.checkBoosting(context, "g108"));
        installBooster(context, false);
        assertEquals(2, BoosterCore.checkBoosting(context, "g108"));

        installBooster(context, true);
        // setupContentProvider creates the provider and registers it under PROVIDER, so resolver
        // queries for that authority reach GamesProvider.
        Robolectric.setupContentProvider(GamesProvider.class, PROVIDER);
        GamesProvider.answer = null;
        assertEquals(1, BoosterCore.checkBoosting(context, "g108"));
        // The column names are hidden strings that stay unknown here, so reading a row fails.
        GamesProvider.answer = new MatrixCursor(new String[]{"gid"});
        ((MatrixCursor) GamesProvider.answer).addRow(new Object[]{"g108"});
        // A row whose columns cannot be read yields 99.
        assertEquals(99, BoosterCore.checkBoosting(context, "g108"));
    }

    @Test
    public void boostNeedsTheBooster() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity with no booster installed cannot boost.
        assertFalse(BoosterCore.boost(activity, "g108"));
    }

    @Test
    public void navigateDownloadOpensTheOfficialSite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing resolves the site's VIEW intent yet, so the call reports false.
        assertFalse(BoosterCore.navigateDownload(activity, 0, null));
        handleView(activity, BuildConfig.OFFICIAL_SITE);
        assertTrue(BoosterCore.navigateDownload(activity, 0, null));
        // getNextStartedActivity hands back the intent the call started, whose data must be the
        // official site url.
        assertEquals(Uri.parse(BuildConfig.OFFICIAL_SITE), shadowOf(activity).getNextStartedActivity().getData());
        // A null activity is refused with false.
        assertFalse(BoosterCore.navigateDownload(null, 0, null));
    }

    @Test
    public void logEventHandsTheEventWithPackageAndVersionToTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Map<String, Object>> logged = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The callback filters on the event name, so only the boost event records its params and
        // counts the latch down.
        Analysis.getInstance(context).logEvent((ctx, name, params) -> {
            if (Analysis.EVENT_NAME_BOOST.equals(name)) {
                logged.set(params);
                thread.set(Thread.currentThread());
                done.countDown();
            }
        }, Analysis.EVENT_NAME_BOOST, new Pair<>("gid", "g108"));
        // The callback runs on another thread, so the test waits up to 5 s for it instead of
        // checking at once.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Analysis adds pkg and version to the event's own params, here gid.
        assertEquals(context.getPackageName(), logged.get().get("pkg"));
        assertEquals("1.0.6", logged.get().get("version"));
        assertEquals("g108", logged.get().get("gid"));
        assertTrue(thread.get() != Thread.currentThread());
    }
}
