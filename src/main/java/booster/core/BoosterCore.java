/*
 * Lets a host app work with a separately installed booster app: detect it, ask its content
 * provider whether a game is being boosted, launch boosting through a package-restricted deep
 * link, and open a download page. Entry points check that the booster is installed or that the
 * target activity resolves, so a missing app mostly yields a result code or false; boost throws
 * when no gid can be found. The synchronous checkBoosting does the provider query, and its
 * callback overload runs it on a new thread.
 */
package booster.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import booster.api.BuildConfig;
import booster.api.CheckCallback;

public class BoosterCore {
    private final static String BOOSTER_PACKAGE_NAME = BuildConfig.BOOSTER_PACKAGE_NAME;
    private final static String OFFICIAL_SITE = BuildConfig.OFFICIAL_SITE;
    /**
     * Base path for the provider; a pkg or gid path segment plus a value is appended to address
     * one game's rows.
     */
    private final static String BOOSTER_PROVIDER_URI = "content://" + BuildConfig.BOOSTER_PACKAGE_NAME + ".sdk.provider/games";
    private final static String BOOSTER_LAUNCH_HASH = BuildConfig.BOOSTER_LAUNCH_HASH;

    private final static String URL_PREFIX = BuildConfig.BOOSTER_SCHEME;
    private final static String GP_URL = StringConstants.getString(StringConstants.HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_);
    private final static String MARKET_SCHEME = StringConstants.getString(StringConstants.MARKET___DETAILS_ID_);
    private final static String VENDING_PACKAGE_NAME = StringConstants.getString(StringConstants.COM_ANDROID_VENDING);
    private final static String TABLE_COLUMN_NAME = StringConstants.getString(StringConstants.NAME);
    private final static String TABLE_COLUMN_PKG = StringConstants.getString(StringConstants.PKG);
    private final static String TABLE_COLUMN_GID = StringConstants.getString(StringConstants.GID);
    private final static String TABLE_COLUMN_STATE = StringConstants.getString(StringConstants.STATE);
    private final static String STATE_BOOSTING = StringConstants.getString(StringConstants.BOOSTING);
    private final static String SCHEME_HOST = StringConstants.getString(StringConstants.ACCELERATE_GAME);
    private final static String PKG_PATH = StringConstants.getString(StringConstants._PKG_);
    private final static String GID_PATH = StringConstants.getString(StringConstants._GID_);

    private final static String LAUNCH_PACKAGE = StringConstants.getString(StringConstants.LAUNCH_PACKAGE);

    public static boolean isLaunchedFrom(Intent intent) {
        if (intent != null) {
            // A launch is recognised only by the presence of an extra keyed by the launch hash;
            // the extra's value is not read.
            return intent.hasExtra(BOOSTER_LAUNCH_HASH);
        }
        return false;
    }

    // Returns 0 when boosting, 1 when not boosting, 2 when the booster is missing, 99 on error.
    public static int checkBoosting(Context context, String gid) {
        // Also covers a null context, because isInstalled returns false for it, so later lines can
        // dereference context.
        if (!isInstalled(context)) {
            return 2;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            Uri u = Uri.parse(BOOSTER_PROVIDER_URI);
            // The package may be installed without this provider resolving, which is reported the
            // same as not installed; a null PackageManager skips this check.
            if (packageManager.resolveContentProvider(u.getAuthority(), 0) == null) {
                return 2;
            }
        }
        String path;
        // Without a gid the host's own package name is the lookup key, giving provider URI + pkg
        // segment + host package.
        if (TextUtils.isEmpty(gid)) {
            path = BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName();
        } else {
            path = BOOSTER_PROVIDER_URI + GID_PATH + gid;
        }
        try (Cursor query = context.getContentResolver().query(Uri.parse(path), new String[]{
                TABLE_COLUMN_NAME,
                TABLE_COLUMN_GID,
                TABLE_COLUMN_PKG,
                TABLE_COLUMN_STATE
        }, null, null, null)) {
            if (query != null && query.getCount() > 0) {
                if (query.moveToFirst()) {
                    do {
                        query.getString(query.getColumnIndexOrThrow(TABLE_COLUMN_NAME));
                        String gidRet = query.getString(query.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                        String pkg = query.getString(query.getColumnIndexOrThrow(TABLE_COLUMN_PKG));
                        String state = query.getString(query.getColumnIndexOrThrow(TABLE_COLUMN_STATE));
                        // A row counts only if its key matches the queried one and its state
                        // equals the boosting constant; the first such row returns 0, otherwise
                        // every row is scanned.
                        if (TextUtils.isEmpty(gid)) {
                            if (context.getPackageName().equals(pkg) && STATE_BOOSTING.equals(state)) {
                                return 0;
                            }
                        } else {
                            if (gid.equals(gidRet) && STATE_BOOSTING.equals(state)) {
                                return 0;
                            }
                        }
                    } while (query.moveToNext());
                }
            }
        } catch (Throwable e) {
            // A missing column makes getColumnIndexOrThrow throw, which ends here as 99 together
            // with provider errors.
            return 99;
        }
        // Reached for a null cursor, an empty result, or no boosting row.
        return 1;
    }

    // region api

    public static void checkBoosting(Context context, String gid, CheckCallback callback, Handler mainHandler) {
        // Each call starts a new thread; with a Handler the result is posted to that Handler's
        // thread, otherwise the callback runs on this worker thread.
        Thread t = new Thread(() -> {
            int result = checkBoosting(context, gid);
            if (callback != null) {
                if (mainHandler != null) {
                    mainHandler.post(() -> callback.onCheckBoosting(result));
                } else {
                    callback.onCheckBoosting(result);
                }
            }
        }, "uu_check_boosting");
        t.start();
    }

    public static boolean isInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(BOOSTER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String gidFromPackageName(Context context) {
        if (context == null) {
            return null;
        }
        String path = BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName();
        try (Cursor query = context.getContentResolver().query(Uri.parse(path), new String[]{
                TABLE_COLUMN_GID,
                TABLE_COLUMN_PKG,
        }, null, null, null)) {
            if (query != null && query.getCount() > 0) {
                if (query.moveToFirst()) {
                    // Takes the gid of the first matching row.
                    return query.getString(query.getColumnIndexOrThrow(TABLE_COLUMN_GID));
                }
            }
        } catch (Throwable e) {
        }
        // Query failures are swallowed above, so callers see null exactly as for no matching row.
        return null;
    }

    public static boolean boost(Activity activity, String gid) {
        if (!isInstalled(activity)) {
            return false;
        }
        if (TextUtils.isEmpty(gid)) {
            gid = gidFromPackageName(activity);
        }
        // Throws only when the argument was empty and the provider lookup also found nothing.
        if (TextUtils.isEmpty(gid)) {
            throw new IllegalArgumentException("gid is empty and lookup failed, make sure you provide a valid gid");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The gid becomes a URL-encoded query parameter named by the gid column constant, so gid
        // 123 gives scheme + host + ?<that name>=123.
        Uri u = Uri.parse(URL_PREFIX + SCHEME_HOST)
                .buildUpon()
                .appendQueryParameter(TABLE_COLUMN_GID, gid)
                .build();
        intent.setData(u);
        // Pinning the package means only the booster app can handle this link.
        intent.setPackage(BOOSTER_PACKAGE_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Resolving first avoids ActivityNotFoundException; an unresolvable intent returns false
        // instead.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }


    // channel: 2 = Google Play, 1 = app market, 0 = official site
    public static boolean navigateDownload(Activity activity, int channel,
                                           String market) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (channel == 2) {
            intent.setData(Uri.parse(GP_URL + BOOSTER_PACKAGE_NAME));
            // Pinned to that package, so this channel returns false when the package is not
            // installed.
            intent.setPackage(VENDING_PACKAGE_NAME);
        } else if (channel == 1) {
            if (!TextUtils.isEmpty(market)) {
                // A caller-supplied market URI replaces the default market link entirely.
                intent.setData(Uri.parse(market));
            } else {
                intent.setData(Uri.parse(MARKET_SCHEME + BOOSTER_PACKAGE_NAME));
            }
        } else if (channel == 0) {
            intent.setData(Uri.parse(OFFICIAL_SITE));
        }
        // Same resolve-before-start guard as boost, so no matching activity returns false rather
        // than throwing.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    // endregion

}
