/*
 * Keeps the check's files under the app's cache folder: a web view folder and one NV21 file per
 * recording, named by the time it was made. It also reads a whole file into memory and deletes a
 * file by path. getVideoPath takes its context from GLIdentifyProfile, so GLIdentifyProfile.init
 * must have run first.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The files of the identity check, all in the app's cache folder.
 */
public class FileUtil {

    /** The web view's database and cache folder. */
    public static String webView(Context context) {
        File dir = new File(context.getCacheDir(), "gl_identify_web");
        // A folder that already exists is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new file for a recording (raw NV21 preview frames). */
    public static String getVideoPath() {
        File dir = new File(GLIdentifyProfile.getContext().getCacheDir(), "gl_identify_video");
        dir.mkdirs();
        // The name is the current time in ms, so two calls in the same millisecond get the same
        // path.
        return new File(dir, System.currentTimeMillis() + ".nv21").getAbsolutePath();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A failed delete is silent, and an empty or null path does nothing.
            new File(path).delete();
        }
    }

    public static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the end of the stream. The stream is closed by try-with-resources even
            // when reading throws, and the IOException reaches the caller.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
