/*
 * Streams a video from an HTTP url into a new file and returns that file's absolute path. On any
 * failure it logs the error, deletes the partly written file and returns null, so callers only
 * ever get a complete file or null.
 */
package com.netease.ntunisdk.sharecompat;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the videos of a share into the app's external files folder.
 */
public class DownloadUtil {
    private final Context context;

    public DownloadUtil(Context context) {
        this.context = context;
    }

    /** The local path of the downloaded video, or null when the download failed. */
    public String downloadVideo(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(context.getExternalFilesDir(null), "uni_share_compat_video_" + System.currentTimeMillis() + "_" + name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            UniSdkUtils.e("DownloadUtil", "downloadVideo -> e: " + e.getMessage());
            file.delete();
            return null;
        }
    }
}
