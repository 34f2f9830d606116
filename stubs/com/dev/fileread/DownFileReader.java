/*
 * Stand-in for the download channel's file reader (com.dev.fileread), which no registry serves:
 * copy prepares the reader's folder, show lists what is in it.
 */
package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.Arrays;

public class DownFileReader {

    private static File folder(Context context) {
        return new File(context.getFilesDir(), "fileread");
    }

    public static void copy(Context context) {
        folder(context).mkdirs();
    }

    public static void show(Context context, DialogInterface.OnDismissListener onDismiss) {
        String[] files = folder(context).list();
        new AlertDialog.Builder(context)
                .setTitle("DownFileReader")
                .setMessage(files == null ? "" : Arrays.toString(files))
                .setOnDismissListener(onDismiss)
                .show();
    }
}
