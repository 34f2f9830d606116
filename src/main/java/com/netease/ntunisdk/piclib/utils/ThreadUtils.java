/*
 * Helpers for the picture library's media work: scaling bitmaps, reading cursor columns that may
 * be missing, copying EXIF data between files and content URIs, sizing images for display, adding
 * files to the shared gallery, and building MediaInfoEntity records from MediaStore rows. Gallery
 * insertion runs as insertMedia2Album → createMediaUri → stream2Album → cancelPending →
 * createEntityFromUri → createMediaInfoEntity. ScreenRelative keeps static size arrays that are
 * filled on first use and then shared by every instance. FileRelative's writeFlag is set by
 * getFileNameFromUri and read by the copy loop in createTemporaryFile, so the two calls are meant
 * to run in that order. Several MediaRelative and FileRelative methods throw when they are called
 * on the main thread.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * A holder for static nested helper classes; their methods are instance methods, so callers create
 * an instance of the nested class to use them.
 */
public class ThreadUtils {

    public static class BitmapRelative {
        private final static String TAG = "BitmapRelative";

        /**
         * Scales without filtering (filter=false). When the platform returns a new bitmap, the
         * original is recycled, so callers must not draw it afterwards; when the platform returns
         * the original object itself, it is left alive.
         */
        public Bitmap createScaleBitmap(Bitmap original, int toWidth, int toHeight) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, toWidth, toHeight, false);
            if (original != scaledBitmap) {
                original.recycle();
            }

            return scaledBitmap;
        }
    }

    /**
     * A negative column index is what Cursor.getColumnIndex gives for a missing column (-1); these
     * getters then return 0 or null instead of letting the cursor throw.
     */
    public static class CursorRelative {

        public int getIntValueFromCursor(Cursor cursor, int columnIndex) {
            return columnIndex < 0 ? 0 : cursor.getInt(columnIndex);
        }

        public long getLongValueFromCursor(Cursor cursor, int columnIndex) {
            return columnIndex < 0 ? 0 : cursor.getLong(columnIndex);
        }

        public String getStringValueFromCursor(Cursor cursor, int columnIndex) {
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        }
    }

    public static class ExifRelative {
        private final static String TAG = "ExifRelative";

        /**
         * Reads EXIF from the content stream of inputUri and writes it into an existing
         * outputFile, with dimension tags set to outWidth and outHeight. It returns silently on
         * any null argument or a missing output file, and logs any failure without throwing. The
         * input stream is closed in finally.
         */
        public void saveExif(Context context, Uri inputUri, File outputFile, int outWidth, int outHeight) {
            UniSdkUtils.i(TAG,"saveExif t1");
            if (context == null || inputUri == null || outputFile == null || !outputFile.exists()) {
                return;
            }

            InputStream inStream = null;
            try {
                inStream = context.getContentResolver().openInputStream(inputUri);
                ExifInterface inExif = new ExifInterface(inStream);
                ExifInterface exifInterface = new ExifInterface(outputFile);
                saveExif(inExif, exifInterface, outWidth, outHeight);
            } catch (Exception e) {
                UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        UniSdkUtils.e(TAG,"saveExif exception: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Reads EXIF from inputFile and applies it to an ExifInterface opened on a read-write
         * descriptor of outputUri, which it can save to. Errors are logged, never thrown.
         */
        public void saveExif(Context context, File inputFile, Uri outputUri, int outWidth, int outHeight) {
            UniSdkUtils.i(TAG,"saveExif t2");
            if (context == null || inputFile == null || outputUri == null || !inputFile.exists()) {
                return;
            }

            ParcelFileDescriptor outFd = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                ExifInterface inExif = new ExifInterface(inputFile);
                // The descriptor is opened "rw" because saveAttributes rewrites the target through
                // it; it stays open until the nested saveExif call below has finished.
                outFd = resolver.openFileDescriptor(outputUri, "rw");
                ExifInterface exifInterface = new ExifInterface(outFd.getFileDescriptor());
                saveExif(inExif, exifInterface, outWidth, outHeight);
            } catch (Exception e) {
                UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());
            } finally {
                if (outFd != null) {
                    try {
                        outFd.close();
                    } catch (IOException e) {
                        UniSdkUtils.e(TAG,"saveExif exception: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Finds the tag names by reflection over ExifInterface's public fields instead of a fixed
         * list. Tags the source lacks are skipped, so the output keeps its own value for them. Any
         * exception, from reflection or from saving, is logged and swallowed.
         */
        public void saveExif(ExifInterface inExif, ExifInterface outExif, int outWidth, int outHeight) {
            UniSdkUtils.i(TAG,"saveExif t3");
            if (inExif == null || outExif == null) {
                return;
            }

            try {
                String tOutWidth = Integer.toString(outWidth);
                String tOutHeight = Integer.toString(outHeight);

                // Copy every TAG_* attribute, replacing non-zero dimensions with the output size
                for (Field field : ExifInterface.class.getFields()) {
                    String fieldName = field.getName();
                    // Constants such as the ORIENTATION_* values do not start with "TAG" and are
                    // skipped here.
                    if (TextUtils.isEmpty(fieldName) || !fieldName.startsWith("TAG")) {
                        continue;
                    }

                    // The field is static, so the argument passed to get is ignored; the value is
                    // turned into the tag name by toString.
                    Object tag = field.get(ExifInterface.class);
                    if (tag == null) {
                        continue;
                    }

                    String tags = tag.toString();
                    String attribute = inExif.getAttribute(tags);
                    if (attribute == null) {
                        continue;
                    }

                    // Example: a source ImageWidth of "4000" with outWidth 1080 writes "1080". A
                    // source value of "0" writes nothing for that tag, so the output keeps
                    // whatever it already had.
                    if (tags.equals(ExifInterface.TAG_IMAGE_WIDTH) || tags.equals(ExifInterface.TAG_PIXEL_X_DIMENSION)) {
                        if (!attribute.equals("0")) outExif.setAttribute(tags, tOutWidth);
                    } else if (tags.equals(ExifInterface.TAG_IMAGE_LENGTH) || tags.equals(ExifInterface.TAG_PIXEL_Y_DIMENSION)) {
                        if (!attribute.equals("0")) outExif.setAttribute(tags, tOutHeight);
                    } else {
                        outExif.setAttribute(tags, attribute);
                    }

                }
                // setAttribute only changes the in-memory copy; nothing reaches the output file or
                // descriptor until this call succeeds.
                outExif.saveAttributes();
            } catch (Exception e) {
                UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());
            }
        }
    }

    /**
     * The caches are static and are returned as the same array object on every call. A caller that
     * changes a returned array changes it for all later callers, and later contexts never
     * recompute a cached size.
     */
    public static class ScreenRelative {
        private final static String TAG = "ScreenRelative";

        public static int[] sizeMicroCache;
        public static int[] sizeHalfScrCache;
        public static int[] sizeFullScrCache;
        public static int[] sizeRealHalfScrCache;
        public static int[] sizeRealFullScrCache;
        public static int[] sizeDoubleFullScrCache;

        /**
         * A null context gets a fresh {100, 100} that is not cached. For a 1080-pixel-wide
         * display, MICRO gives {270, 270} and HALF_SCREEN gives {540, 540}, both square.
         */
        public int[] getShowSize(Context context, ImageLoader.SizeType sizeType) {
            if (context == null) {
                return new int[]{100, 100};
            }
            switch (sizeType) {

                case MICRO:
                    if (sizeMicroCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels / 4;
                        sizeMicroCache = new int[]{width, width};
                    }
                    return sizeMicroCache;
                case HALF_SCREEN:
                    if (sizeHalfScrCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels / 2;
                        sizeHalfScrCache = new int[]{width, width};
                    }
                    return sizeHalfScrCache;
                case FULL_SCREEN:
                    if (sizeFullScrCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        int statusBarHeight = 0;
                        // The status bar height comes from the platform's "status_bar_height"
                        // dimen. If that resource is not found, the id is 0 and nothing is
                        // subtracted. Example: heightPixels 2340 and a 66-pixel bar give a height
                        // of 2274.
                        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (statusBarHeightId > 0) {
                            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
                        }

                        int height = context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
                        sizeFullScrCache = new int[]{width, height};
                    }
                    return sizeFullScrCache;
                case REAL_HALF_SCREEN:
                    if (sizeRealHalfScrCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        int height = context.getResources().getDisplayMetrics().heightPixels;
                        sizeRealHalfScrCache = new int[]{width / 2, height / 2};
                    }
                    return sizeRealHalfScrCache;
                case REAL_FULL_SCREEN:
                    if (sizeRealFullScrCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        int height = context.getResources().getDisplayMetrics().heightPixels;
                        sizeRealFullScrCache = new int[]{width, height};
                    }
                    return sizeRealFullScrCache;
                case REAL_DOUBLE_SCREEN:
                    if (sizeDoubleFullScrCache == null) {
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        int height = context.getResources().getDisplayMetrics().heightPixels;
                        // Example: a 1080×2340 display gives {2160, 4680}.
                        sizeDoubleFullScrCache = new int[]{width * 2, height * 2};
                    }
                    return sizeDoubleFullScrCache;
                default:
                    return new int[]{100, 100};
            }
        }

        /**
         * Quality 1 maps to half of the real screen and 2 to the full real screen. Any other
         * value, including 0 or negatives, falls to double the screen size.
         */
        public int[] getShowSize(Context context, int quality) {
            switch (quality) {
                case 1:
                    return getShowSize(context, ImageLoader.SizeType.REAL_HALF_SCREEN);
                case 2:
                    return getShowSize(context, ImageLoader.SizeType.REAL_FULL_SCREEN);
                default:
                    return getShowSize(context, ImageLoader.SizeType.REAL_DOUBLE_SCREEN);

            }
        }

        /**
         * imagePath must be non-null. The ".gif" check is case-sensitive, so ".GIF" files still go
         * through ExifInterface. Only the three rotate values give a non-zero result; flipped,
         * transposed and unknown orientations give 0, and so does an IOException.
         */
        public int getOrientation(String imagePath) {
            int degree = 0;
            if (imagePath.endsWith(".gif")) {
                return degree;
            }

            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        degree = 0;
                        break;
                }
            } catch (IOException e) {
                UniSdkUtils.e(TAG,"getOrientation e: " + e.getMessage());
            }
            UniSdkUtils.d(TAG,"getOrientation degree: " + degree);
            return degree;
        }

        /**
         * Does the same mapping as the path version but reads EXIF from the content stream. It
         * returns 0 early when context or uri is null; imageName is checked only after that and
         * must be non-null. The stream is closed in finally.
         */
        public int getOrientation(Context context, Uri uri, String imageName) {
            int degree = 0;
            if (context == null || uri == null) {
                return degree;
            }

            if (imageName.endsWith(".gif")) {
                return degree;
            }

            InputStream ips = null;
            try {
                ips = context.getContentResolver().openInputStream(uri);
                ExifInterface exifInterface = new ExifInterface(ips);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                UniSdkUtils.d(TAG,"getOrientation orientation: " + orientation);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        degree = 0;
                        break;
                }
            } catch (IOException e) {
                UniSdkUtils.e(TAG,"getOrientation e: " + e.getMessage());
            } finally {
                if (ips != null) {
                    try {
                        ips.close();
                    } catch (IOException e) {
                        UniSdkUtils.e(TAG,"getOrientation exception: " + e.getMessage());
                    }
                }
            }
            UniSdkUtils.d(TAG,"getOrientation degree: " + degree);
            return degree;

        }

        /**
         * Fits the image into the fixWidth×fixHeight box while keeping its aspect ratio. The swap
         * runs for degree 0 or 180 and makes the later formulas give an unrotated shape; for 90 or
         * 270 the unswapped order gives the rotated shape. Example: box 1080×2340, image
         * 4000×3000, degree 0: after the swap 0.75 < 2.1667, so the height is 3000*1080/4000 = 810
         * and the result is {1080, 810}. With degree 90 the result is {1080, 1440}.
         */
        public int[] getRealShowWH(int fixWidth, int fixHeight, int realWidth, int realHeight, int degree) {
            // A zero dimension would divide by zero below, so the box is returned unchanged.
            if (realWidth == 0 || realHeight == 0) {
                return new int[]{fixWidth, fixHeight};
            } else {
                if ((degree % 180) == 0) {
                    int tempHeight = realHeight;
                    realHeight = realWidth;
                    realWidth = tempHeight; //widthtoheight
                }
                float ratioW = realWidth * 1.0f / realHeight;
                float ratioH = fixHeight * 1.0f / fixWidth;

                if (ratioW < ratioH) {
                    fixHeight = (int) (realWidth * fixWidth / (float) realHeight);
                } else {
                    fixWidth = (int) (realHeight * fixHeight / (float) realWidth);
                }
                return new int[]{fixWidth, fixHeight};
            }
        }

    }

    public static class MediaRelative {
        private final static String TAG = "MediaRelative";

        /**
         * Creates an empty MediaStore row for fileName and returns its URI, or null when context
         * is null, storage is low, the legacy folder cannot be created, or the insert gives null.
         */
        public Uri createMediaUri(Context context, String fileName, ConstantLegacy.MediaType type, boolean isPending, String suffix) {
            UniSdkUtils.d(TAG,"fileName: " + fileName + " suffix: " + suffix);
            if (context == null) return null;

            // The limit is 20971520 bytes (20 MiB). In this branch context is cast to Activity to
            // show the toast on the UI thread, so a non-Activity context throws ClassCastException
            // here.
            if (OtherUtils.getAvailableInternalMemorySize() < 20971520L) {
                ((Activity) context).runOnUiThread(() -> {
                    String text = ResUtil.getString(context, "picedit_rom_not_enough");
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                });
                return null;
            }

            Uri mExternalUri;
            String mimeType;
            ContentValues values = new ContentValues();
            if (type == ConstantLegacy.MediaType.VIDEO) {
                // The suffix becomes the MIME subtype as given: "png" makes "image/png", and an
                // empty suffix falls back to the defaults.
                mimeType = TextUtils.isEmpty(suffix) ? "video/mp4" : ("video/" + suffix);
                mExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                mimeType = TextUtils.isEmpty(suffix) ? "image/jpeg" : ("image/" + suffix);
                mExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            UniSdkUtils.d(TAG,"createMediaUri mimeType: " + mimeType);
            File insertFile = null;
            // From Android Q on, the folder is set through RELATIVE_PATH. Below Q, the branch
            // further down creates the folder itself and stores the absolute path in the DATA
            // column instead.
            if (OtherUtils.higherThanQ()) {
                if (type == ConstantLegacy.MediaType.VIDEO) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/NtUniVideo");
                } else {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/NtUniImage");
                }
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            if (OtherUtils.higherThanQ()) {
                // IS_PENDING=1 hides the row from other apps while it is written. cancelPending
                // must later clear it, or the entry stays hidden.
                if (isPending) values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            } else {
                if (type == ConstantLegacy.MediaType.VIDEO) {
                    insertFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "NtUniVideo");
                } else {
                    insertFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NtUniImage");
                }

                // Below Q the public folder must exist before the insert; if it is missing and
                // cannot be made, no row is created.
                if (!insertFile.exists() && !insertFile.mkdirs()) return null;
                insertFile = new File(insertFile, fileName);
                values.put(MediaStore.MediaColumns.DATA, insertFile.getAbsolutePath());
            }

            Uri uri = context.getContentResolver().insert(mExternalUri, values);
            values.clear();
            return uri;
        }

        /**
         * Only Q and later get a pending flag from createMediaUri, so on older versions there is
         * nothing to clear.
         */
        public void cancelPending(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }
            if (OtherUtils.higherThanQ()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            }
        }

        /**
         * Copies the file stream into the row's output stream in 8 KB chunks. It returns true only
         * when the whole copy and both closes in the try block succeed. A null output stream makes
         * write throw, which is caught, so the result is false. Both streams are also closed in
         * finally on every path.
         */
        public boolean stream2Album(FileInputStream ips, ContentResolver resolver, Uri uri) {
            boolean isWrite = false;
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                byte[] readBuffer = new byte[8192];
                int length;
                while ((length = ips.read(readBuffer)) != -1) {
                    outputStream.write(readBuffer, 0, length);
                }
                ips.close();
                outputStream.close();
                isWrite = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (ips != null) {
                        ips.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isWrite;
        }

        /**
         * Must run off the main thread, because it throws there before doing any I/O. The second
         * element from OtherUtils.getPreSufFix is passed as the MIME suffix. If createMediaUri
         * gives null, stream2Album fails and null is returned.
         */
        public MediaInfoEntity insertMedia2Album(Context context, String filePath, ConstantLegacy.MediaType type) throws Exception {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            if (context == null) return null;
            File file = new File(filePath);
            if (!file.exists()) return null;

            String[] fileCom = OtherUtils.getPreSufFix(file.getName(), ".");
            Uri uri = createMediaUri(context, file.getName(), type, true, fileCom[1]);

            UniSdkUtils.d(TAG,"insertMedia2Album -> insert: " + uri);
            boolean isWriteFile = stream2Album(new FileInputStream(filePath), context.getContentResolver(), uri);
            if (!isWriteFile) {
                // The pending row is removed, so no hidden entry stays behind.
                if (uri != null) context.getContentResolver().delete(uri, null, null);
                return null;
            }

            // Pending is cleared before the row is queried, so the entity is built from the
            // finished, visible row.
            cancelPending(context, uri);
            MediaInfoEntity entity = createEntityFromUri(context, uri);
            if (entity == null) return null;
            // The scan broadcast uses the absolute path read back from the row, not the caller's
            // filePath.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(entity.absolutePath))));
            return entity;
        }

        /**
         * Queries every column of the single row behind uri through HookManager. It reads column
         * indices by the positions of MediaLoader.PROJECTION (0–8 and 11). Columns that are not
         * found give -1 and are read as defaults by the OtherUtils getters. It passes isGif=true
         * so GIF rows are kept. Both the cursor and the retriever are released in finally, even if
         * building the entity throws.
         */
        public MediaInfoEntity createEntityFromUri(Context context, Uri uri) throws Exception {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            MediaInfoEntity infoEntity = null;
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                Cursor data = HookManager.queryContentResolver(context.getContentResolver(), uri, null, null, null, null);
                if (data != null && data.moveToFirst()) {
                    int id = data.getColumnIndex(MediaLoader.PROJECTION[0]);
                    int path = data.getColumnIndex(MediaLoader.PROJECTION[1]);
                    int mimeType = data.getColumnIndex(MediaLoader.PROJECTION[2]);
                    int width = data.getColumnIndex(MediaLoader.PROJECTION[3]);
                    int height = data.getColumnIndex(MediaLoader.PROJECTION[4]);
                    int duration = data.getColumnIndex(MediaLoader.PROJECTION[5]);
                    int size = data.getColumnIndex(MediaLoader.PROJECTION[6]);
                    int bucketName = data.getColumnIndex(MediaLoader.PROJECTION[7]);
                    int name = data.getColumnIndex(MediaLoader.PROJECTION[8]);
                    int orientation = data.getColumnIndex(MediaLoader.PROJECTION[11]);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        infoEntity = createMediaInfoEntity(uri, data, id, path, mimeType, width, height, duration, size, bucketName, name, orientation,
                                retriever, context, true);
                    } finally {
                        data.close();
                        retriever.release();
                    }
                } else if (data != null) {
                    data.close();
                }
            }
            return infoEntity;
        }

        /**
         * Returns null when isGif is false and the suffix is "gif" (any case), when the suffix is
         * in neither SUPPORT_IMAGE nor SUPPORT_VIDEO, or when a usable URI cannot be derived. The
         * retriever is only used, never released, here; the caller owns it.
         */
        public MediaInfoEntity createMediaInfoEntity(Uri sourceUri, Cursor data, int id, int path, int mimeType, int width, int height, int duration,
                                                     int size, int bucketName, int name, int orientations, MediaMetadataRetriever retriever,
                                                     Context context, boolean isGif) {
            String entityPath = OtherUtils.getStringValueFromCursor(data, path);
            String suffix = OtherUtils.getPreSufFix(entityPath, ".")[1];

            if (!isGif) {
                if ("gif".equalsIgnoreCase(suffix)) {
                    return null;
                }
            }

            long entityId = OtherUtils.getLongValueFromCursor(data, id);
            String type = OtherUtils.getStringValueFromCursor(data, mimeType);

            if (ConstantLegacy.SUPPORT_IMAGE.contains(suffix)) {
                if (type == null || type.endsWith("/*")) {
                    type = "image/" + suffix;
                }
            } else if (ConstantLegacy.SUPPORT_VIDEO.contains(suffix)) {
                if (type == null || type.endsWith("/*")) {
                    type = "video/" + suffix;
                }
            } else {
                return null;
            }

            // Without a source URI, one is built from the row id; for example image id 42 gives
            // the Images EXTERNAL_CONTENT_URI with "/42" appended. A type that starts with neither
            // "image" nor "video" gives null.
            if (sourceUri == null) {
                if (type.startsWith("image")) {
                    sourceUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(entityId));
                } else if (type.startsWith("video")) {
                    sourceUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(entityId));
                } else {
                    return null;
                }
            }

            MediaInfoEntity mediaInfoEntity = new MediaInfoEntity();
            mediaInfoEntity.suffix = suffix;
            mediaInfoEntity.uri = sourceUri;
            mediaInfoEntity.name = OtherUtils.getStringValueFromCursor(data, name);
            mediaInfoEntity.absolutePath = entityPath;
            mediaInfoEntity.mimeType = type;
            mediaInfoEntity.bucketName = OtherUtils.getStringValueFromCursor(data, bucketName);
            mediaInfoEntity.width = OtherUtils.getIntValueFromCursor(data, width);
            mediaInfoEntity.height = OtherUtils.getIntValueFromCursor(data, height);
            mediaInfoEntity.duration = OtherUtils.getIntValueFromCursor(data, duration);
            mediaInfoEntity.size = OtherUtils.getLongValueFromCursor(data, size);
            mediaInfoEntity.orientation = OtherUtils.getIntValueFromCursor(data, orientations);

            if (OtherUtils.isGif(mediaInfoEntity.mimeType)) {
                mediaInfoEntity.mediaType = ConstantLegacy.MediaType.GIF;
            } else if (OtherUtils.isVideo(mediaInfoEntity.mimeType)) {
                mediaInfoEntity.mediaType = ConstantLegacy.MediaType.VIDEO;
                // A zero row duration makes the retriever read duration, width, height and
                // rotation from the file. These are assigned in order, so a parse failure part way
                // through keeps the fields set before it. Example: a retriever duration of "5300"
                // sets 5300. A duration still at 0 afterwards drops the entity.
                if (mediaInfoEntity.duration == 0) {
                    try {
                        retriever.setDataSource(context, mediaInfoEntity.uri);
                        String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String sRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        UniSdkUtils.d(TAG,"new video sRotation: " + sRotation);
                        mediaInfoEntity.duration = Integer.parseInt(sDuration);
                        mediaInfoEntity.width = Integer.parseInt(sWidth);
                        mediaInfoEntity.height = Integer.parseInt(sHeight);
                        mediaInfoEntity.orientation = Integer.parseInt(sRotation);
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG,"createMediaInfoEntity failed, uri: " + sourceUri + "  path: " + entityPath);
                    }

                    if (mediaInfoEntity.duration == 0) {
                        return null;
                    }
                }
            } else {
                mediaInfoEntity.mediaType = ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE;
            }
            // GIFs and single-frame images both get "image"; only VIDEO gets "video".
            mediaInfoEntity.mediaTypeString = mediaInfoEntity.mediaType == ConstantLegacy.MediaType.VIDEO ? "video" : "image";
            return mediaInfoEntity;
        }

    }

    public static class FileRelative {
        private final static String TAG = "FileRelative";
        /**
         * It is volatile so that another thread can set it false and stop a running
         * createTemporaryFile copy. It defaults to false, so with no earlier getFileNameFromUri
         * call the copy loop writes nothing.
         */
        public volatile boolean writeFlag;

        /**
         * Only reads the document's name and does not copy any content. It returns a new cache-dir
         * File named with the current millisecond value and the source's extension, for example
         * "pic_edit_other_temp_<millis>.png". It also re-arms writeFlag for the next copy.
         */
        public File getFileNameFromUri(Context context, Uri inputUri) {
            writeFlag = true;
            DocumentFile file = DocumentFile.fromSingleUri(context, inputUri);
            if (file == null || TextUtils.isEmpty(file.getName())) {
                return null;
            } else {
                String[] fileCom = OtherUtils.getPreSufFix(file.getName(), ".");
                File externalCacheDir = context.getExternalCacheDir();
                return new File(externalCacheDir, "pic_edit_other_temp_" + System.currentTimeMillis() + "." + fileCom[1]);
            }
        }

        /**
         * Writes ips into targetFile and returns that same File even when
         * the copy failed or was stopped. A null ips writes nothing. ips is always closed.
         */
        public File createTemporaryFile(InputStream ips, File targetFile) {
            OutputStream outputStream = null;
            try {
                if (ips != null) {
                    outputStream = new FileOutputStream(targetFile);
                    byte[] readBuffer = new byte[8192];
                    int length;
                    // The read comes before the flag check, so after writeFlag is cleared one more
                    // chunk is read and thrown away. The file keeps what was written up to that
                    // point.
                    while ((length = ips.read(readBuffer)) != -1 && writeFlag) {
                        outputStream.write(readBuffer, 0, length);
                    }
                    outputStream.flush();
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG,"createTemporalFileFrom -> e: " + e.getMessage());
            } finally {
                try {
                    if (ips != null) {
                        ips.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e1) {
                    UniSdkUtils.e(TAG,"createTemporalFileFrom -> e1: " + e1.getMessage());
                }
            }
            return targetFile;
        }

        /**
         * A null or empty list returns before the main-thread check, so only real work is refused
         * on the main thread. A failed delete is ignored. An exception, such as from a null entry,
         * ends the loop and skips the remaining paths.
         */
        public void deleteFiles(List<String> filePath) {
            if (filePath != null && filePath.size() > 0) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    throw new RuntimeException("File deletion cannot be performed on the main thread");
                }
                try {
                    for (String path : filePath) {
                        File file = new File(path);
                        if (file.exists()) {
                            UniSdkUtils.d(TAG,"deleteFiles -> delete path: " + path);
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    UniSdkUtils.e(TAG,"deleteFiles -> " + e.getMessage());
                }
            }
        }

    }

}
