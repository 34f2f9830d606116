/*
 * Stands in for the system media content provider in these tests. install registers it under
 * MediaStore.AUTHORITY; it keeps each inserted row in a list and puts real files under external
 * storage. addImage and addVideo write a file and then call insert, which numbers the row, fills
 * the derived columns and ties the resolver's input and output streams for the new content URI to
 * that file. query reads each file's size again, and for images its pixel bounds, so anything
 * written through the resolver after insert shows up. Rows are never removed, so a row's id is
 * always its list position plus one; update and getType rely on this.
 */
package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The device's media store for the tests: rows in memory, files under the external storage
 * folder; sizes and image bounds are read from the files as the media scanner would.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Projection used when query gets null; its order is the cursor's column order.
     */
    private static final String[] COLUMNS = {"_id", "_data", "mime_type", "width", "height", "duration", "_size",
            "bucket_display_name", "_display_name", "bucket_id", "date_added", "orientation", "date_modified", "media_type"};
    /**
     * In insertion order: index i holds the row with id i + 1. All access is inside the
     * synchronized methods.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /**
     * Tests call this before adding media, so that resolver calls on media URIs reach the returned
     * instance.
     */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A picture of the given size in DCIM/bucket, newer than all before it. */
    public Uri addImage(String bucket, String name, int width, int height) throws IOException {
        // Saving under DCIM/<bucket> makes insert report bucket as bucket_display_name.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/" + name);
        file.getParentFile().mkdirs();
        // The row gets no width or height here; query decodes them from the file the first time it
        // reads the row.
        writeImage(file, width, height);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // Only a ".png" name gives image/png; any other name, such as "a.gif", is labelled
        // image/jpeg.
        values.put("mime_type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        // insert sets date_modified to the new id, which is higher than every earlier id; this
        // makes the picture "newer than all before it".
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public Uri addVideo(String bucket, String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes eight bytes so the file is non-empty, which the selection branch of query
            // requires before it lists the row.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", "video/mp4");
        values.put("duration", 3000);
        // The video collection URI's path contains "/video/", so insert gives the row media_type
        // 3.
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void writeImage(File file, int width, int height) throws IOException {
        // A solid single-colour bitmap of the requested size. The quality value 90 only matters
        // for JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the same suffix rule as the mime type in addImage, so the bounds
            // that query decodes match width and height.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values, so later changes to the caller's object leave the stored row
        // unchanged.
        ContentValues row = new ContentValues(values);
        // The first row gets 1, the third gets 3. Ids are unique because rows only grow.
        long id = rows.size() + 1;
        row.put("_id", id);
        // Stored as an Integer. query compares it as the string "1" or "3" with selectionArgs.
        row.put("media_type", uri.getPath().contains("/video/") ? 3 : 1);
        // A resolver insert without _data gets a path built from relative_path (or DCIM) and
        // _display_name. For example, "Pictures/g" and "x.png" give <external>/Pictures/g/x.png.
        if (!row.containsKey("_data")) {
            String folder = row.containsKey("relative_path") ? row.getAsString("relative_path") : "DCIM";
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + row.getAsString("_display_name"));
            file.getParentFile().mkdirs();
            row.put("_data", file.getPath());
        }
        // The display name and bucket always come from the file path and replace any values the
        // caller gave.
        File file = new File(row.getAsString("_data"));
        row.put("_display_name", file.getName());
        row.put("bucket_display_name", file.getParentFile().getName());
        // Using the id as the time keeps later inserts newer.
        row.put("date_modified", id);
        rows.add(row);
        // The files' streams.
        Uri added = ContentUris.withAppendedId(uri, id);
        // Each supplier call opens a new stream on the same file. The supplier cannot throw a
        // checked exception, so open rethrows a missing-file error unchecked.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(added, () -> open(() -> new FileInputStream(file)));
        // Writing truncates the file. The next query sees the new size, and the new bounds if
        // width was not yet stored.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(added, () -> open(() -> new FileOutputStream(file)));
        return added;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A given projection limits the cursor to those columns; any name the row lacks comes out
        // as null.
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        // Walking from the last row back makes results come out newest first.
        for (int i = rows.size() - 1; i >= 0; i--) {  // newest first
            ContentValues row = rows.get(i);
            File file = new File(row.getAsString("_data"));
            // Recomputed on every query because resolver writes can change the file after insert.
            row.put("_size", file.length());
            // Bounds are decoded once: after width is stored, later queries keep it even if the
            // file is rewritten. An empty image file gets no width until something is written to
            // it. inJustDecodeBounds reads only the header and allocates no pixels.
            if (row.getAsInteger("media_type") == 1 && !row.containsKey("width") && file.length() > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                row.put("width", bounds.outWidth);
                row.put("height", bounds.outHeight);
            }
            // A URI that ends in digits selects by id alone. Any other URI lists rows whose
            // media_type string is among selectionArgs and whose file is non-empty; for example,
            // {"1","3"} gives both images and videos.
            boolean match = uri.getLastPathSegment().matches("\\d+")
                    ? row.getAsLong("_id") == ContentUris.parseId(uri)
                    : Arrays.asList(selectionArgs).contains(row.getAsString("media_type")) && file.length() > 0;
            if (match) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int c = 0; c < values.length; c++) {
                    // Fills each cursor column by name from the row.
                    values[c] = row.get(cursor.getColumnName(c));
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /**
     * Rethrows any failure to open a stream unchecked, with the original exception as its cause.
     */
    private static <T> T open(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges values into the row whose id ends the URI (index id − 1). Selection is ignored
        // and the count is always 1.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // The stored mime_type of the row whose id ends the URI.
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString("mime_type");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
