/*
 * Looks share channels up in a static table whose rows hold the app name, the activity and then
 * the packages; every getter returns null for a channel without a row.
 */
package com.netease.ntunisdk;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

/**
 * The apps that a share channel goes to: their packages in the order they are tried, the app's
 * name for the "not installed" dialog, and the activity when one is fixed. Channel 99 (the
 * system's share sheet) has none.
 */
public class PackageTable {
    private static final SparseArray<String[]> TABLE = new SparseArray<>();

    static {
        // channel -> app name, activity ("" for the app's own choice), packages
        TABLE.put(313, new String[]{"WeChat", "", "com.tencent.mm"});
        TABLE.put(314, new String[]{"Douyin", "", "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"});
    }

    public static List<String> getPackageSet(int shareChannel) {
        String[] row = TABLE.get(shareChannel);
        // A view of the row from index 2 on: channel 314 gives its two packages in order; the list
        // cannot grow or shrink, and set writes into the table.
        return row == null ? null : Arrays.asList(row).subList(2, row.length);
    }

    public static String getAppName(int shareChannel) {
        String[] row = TABLE.get(shareChannel);
        return row == null ? null : row[0];
    }

    public static String getClassName(int shareChannel) {
        String[] row = TABLE.get(shareChannel);
        return row == null ? null : row[1];
    }
}
