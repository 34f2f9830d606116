/*
 * Checks installation by asking PackageManager for the package's info; its NameNotFoundException
 * means not installed.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed.
 */
public class AppPackageUtil {

    public static boolean hasPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
