/*
 * Collects static helpers used across the library: permission checks, result-code texts, language
 * tags, filename splitting, MIME tests, cursor reads and free storage. Several methods only
 * forward to the nested helpers of ThreadUtils (MediaRelative, ScreenRelative, CursorRelative) and
 * create a new helper on each call.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.loader.ImageLoader;

/**
 * Small helpers of the picture library: permissions, languages, file names, sizes and the error
 * texts of the result codes.
 */
public class OtherUtils {

    /**
     * True only if every listed permission is granted; it stops at the first denial, and a call
     * with no permissions returns true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty result array, as delivered when the request is interrupted, counts as
     * denied.
     */
    public static boolean isPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 4: a picked file could not be written out, 5: no such file, 6: the album refused the file.
     */
    public static String parseErrorByCode(int code) {
        // Any code other than 4, 5 or 6 falls through to the default text.
        switch (code) {
            case 4:
                return "写入失败";
            case 5:
                return "文件不存在";
            case 6:
                return "写入相册失败";
            default:
                return "未知错误";
        }
    }

    /**
     * Whether the game asked for a language of its own.
     */
    public static boolean checkLanguage(String language) {
        // Null or empty means no language was asked for.
        return !TextUtils.isEmpty(language);
    }

    /**
     * The language code of a tag such as "pt-BR" or "en_US".
     */
    public static String languageMap(String language) {
        // Keeps the part before the first hyphen or underscore, lower-cased, so "zh_TW" gives
        // "zh"; a tag with no separator is just lower-cased, and null throws.
        return language.split("[-_]")[0].toLowerCase();
    }

    public static Uri createMediaUri(Context context, String fileName, ConstantLegacy.MediaType type, boolean isPending, String suffix) {
        return new ThreadUtils.MediaRelative().createMediaUri(context, fileName, type, isPending, suffix);
    }

    /**
     * The size that a picked image is scaled into for a quality of 1..3.
     */
    public static int[] getShowSize(Context context, int quality) {
        return new ThreadUtils.ScreenRelative().getShowSize(context, quality);
    }

    public static int[] getShowSize(Context context, ImageLoader.SizeType sizeType) {
        return new ThreadUtils.ScreenRelative().getShowSize(context, sizeType);
    }

    /**
     * Splits a name at its last separator into the part before and the suffix after it; a name
     * without one has an empty suffix.
     */
    public static String[] getPreSufFix(String name, String separator) {
        if (name == null) {
            return new String[]{"", ""};
        }
        int index = name.lastIndexOf(separator);
        // A separator found before the last slash belongs to a directory name: "a.b/c" with "."
        // gives {"a.b/c", ""}, while "dir/pic.jpg" gives {"dir/pic", "jpg"}.
        if (index < 0 || index < name.lastIndexOf('/')) {
            return new String[]{name, ""};
        }
        // The suffix starts after the whole separator, so separators longer than one character
        // also work.
        return new String[]{name.substring(0, index), name.substring(index + separator.length())};
    }

    /**
     * Redraws changed items without the fade of the default animator.
     */
    public static void cancelItemAnimator(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(null);
    }

    public static int getIntValueFromCursor(Cursor cursor, int columnIndex) {
        return new ThreadUtils.CursorRelative().getIntValueFromCursor(cursor, columnIndex);
    }

    public static long getLongValueFromCursor(Cursor cursor, int columnIndex) {
        return new ThreadUtils.CursorRelative().getLongValueFromCursor(cursor, columnIndex);
    }

    public static String getStringValueFromCursor(Cursor cursor, int columnIndex) {
        return new ThreadUtils.CursorRelative().getStringValueFromCursor(cursor, columnIndex);
    }

    public static boolean isGif(String mimeType) {
        // Compares case-insensitively, so "IMAGE/GIF" matches; null gives false.
        return mimeType != null && mimeType.toLowerCase().endsWith("/gif");
    }

    public static boolean isVideo(String mimeType) {
        // Matches on the prefix only, so "video/mp4" and "VIDEO/3gpp" are both true.
        return mimeType != null && mimeType.toLowerCase().startsWith("video");
    }

    /**
     * Android 10 and later: MediaStore places files by RELATIVE_PATH.
     */
    public static boolean higherThanQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes on the data partition are free blocks times block size; 1000 blocks of 4096
        // bytes give 4,096,000.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
