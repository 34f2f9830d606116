/*
 * Makes a downscaled copy of a local image that fits a display area. It writes the copy to the
 * app's external cache and reports a new entity for it to a listener. doInBackground first fills
 * in a missing width and height (writing them back to the media store) and a missing orientation.
 * It then gets the target size from ScreenRelative, decodes with createScaleBitmap, compresses the
 * result, copies the exif data and builds an entity with a FileProvider uri. onSuccess only stores
 * the result; onDone delivers it, or an empty entity when there is none. The delivery carries the
 * source's selectedIndex and the caller's taskTag, so results can be matched to requests.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ScaleImageLoadTask extends PriorityTask<MediaInfoEntity> {

    private static final String TAG = "ScaleImageLoadTask";

    /**
     * The result from onSuccess, read in onDone; null when doInBackground returned null.
     */
    private MediaInfoEntity entity;
    /**
     * Kept as a field so that onFailure can close a stream left open when decoding throws.
     */
    private InputStream input;

    private final MediaInfoEntity localEntity;
    private final WeakReference<Context> contextRef;
    private final WeakReference<OnScaleCallbackListener> listenerRef;
    /**
     * Index 0 holds the width and index 1 the height of the display area.
     */
    private final int[] showSize;
    private final String outputFileName;
    private final long taskTag;

    public ScaleImageLoadTask(@NonNull Context context, @NonNull MediaInfoEntity entity, @Nullable OnScaleCallbackListener listener,
                              @NonNull int[] showSize, @NonNull String outFileName, long taskTag) {
        super();

        // The caller's own object: doInBackground writes width, height and orientation into it
        // directly.
        localEntity = entity;
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.showSize = showSize;
        outputFileName = outFileName;
        this.taskTag = taskTag;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        UniSdkUtils.d(TAG, "localEntity.uri: " + localEntity.uri);

        BitmapFactory.Options ops = new BitmapFactory.Options();

        // 缺少宽高字段时，从图片中解析
        if (localEntity.width == 0 || localEntity.height == 0) {
            // A bounds-only decode reads just the dimensions from the header, without allocating
            // pixels; this stream is then closed, and a second one is opened for the real decode.
            input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, ops);
            int originWidth = ops.outWidth;
            int originHeight = ops.outHeight;
            input.close();

            // 放入数据库，更新高宽字段
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.WIDTH, originWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, originHeight);
            // The measured size is saved to the media store so later queries already have it.
            contextRef.get().getContentResolver().update(localEntity.uri, values, null, null);
            localEntity.width = originWidth;
            localEntity.height = originHeight;
        }
        // If the size is still zero, no image is produced, and onDone delivers an empty entity.
        if (localEntity.width == 0 || localEntity.height == 0) {
            return null;
        }

        ThreadUtils.ScreenRelative screenRelative = new ThreadUtils.ScreenRelative();

        // 根据照片路径，尝试获取方向
        if (localEntity.orientation == 0) {
            // An orientation of 0 is treated as unknown and looked up from the uri and path.
            localEntity.orientation = screenRelative.getOrientation(contextRef.get(), localEntity.uri, localEntity.absolutePath);
        }

        // getRealShowWH turns this area, the image size and the orientation into the target width
        // and height used for scaling.
        UniSdkUtils.d(TAG, "showSize: < " + showSize[0] + " , " + showSize[1] + " >");
        // 该界面显示的宽高
        int[] realShowWH = screenRelative.getRealShowWH(showSize[0], showSize[1],
                localEntity.width, localEntity.height, localEntity.orientation);

        // 重新获取一遍输入流
        input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);

        // 重新获取bitmap
        Bitmap scaleBitmap = createScaleBitmap(input, localEntity.width, realShowWH[0], realShowWH[1]);

        // A failed decode gives null, with no cache file written.
        if (scaleBitmap == null)
            return null;

        UniSdkUtils.d(TAG, "scaleBitmap: < " + scaleBitmap.getWidth() + " , " + scaleBitmap.getHeight() + " >");

        // 缓存缩放图片
        File cacheDir = contextRef.get().getExternalCacheDir();
        // Uses a fixed name under the external cache, so an existing file with that name is
        // overwritten.
        File cacheFile = new File(cacheDir, outputFileName);
        FileOutputStream fos = new FileOutputStream(cacheFile);
        // Only a .jpg or .jpeg name (in any case) gets JPEG at quality 80. Every other name is
        // written as lossless PNG, where the quality value is ignored.
        boolean compressSuccess = (outputFileName.toLowerCase().endsWith(".jpg") || outputFileName.toLowerCase().endsWith(".jpeg"))
                ? scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                : scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        // The stream is flushed and closed before saveExif touches the file and before its length
        // is read.
        fos.flush();
        fos.close();

        MediaInfoEntity mediaInfoEntity = null;
        // When compression fails, the result stays null.
        if (compressSuccess) {

            // 使用原图的exif信息来保存缩放图的exif信息
            ThreadUtils.ExifRelative exifRelative = new ThreadUtils.ExifRelative();
            // The scaled size is passed in so the copied exif data matches the new image.
            exifRelative.saveExif(contextRef.get(), localEntity.uri, cacheFile,
                    scaleBitmap.getWidth(), scaleBitmap.getHeight());

            // Copies the source's other fields, then swaps in name, path, uri, size and dimensions
            // for the cache file.
            mediaInfoEntity = new MediaInfoEntity(localEntity);
            mediaInfoEntity.name = cacheFile.getName();
            mediaInfoEntity.absolutePath = cacheFile.getAbsolutePath();
            // The authority is the package name plus a fixed suffix; getUriForFile throws unless a
            // FileProvider with that authority covers the cache path.
            mediaInfoEntity.uri = FileProvider.getUriForFile(contextRef.get(),
                    contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", cacheFile);
            mediaInfoEntity.width = scaleBitmap.getWidth();
            mediaInfoEntity.height = scaleBitmap.getHeight();
            // Cleared, as the cache file belongs to no album.
            mediaInfoEntity.bucketName = null;
            mediaInfoEntity.size = cacheFile.length();
        }
        scaleBitmap.recycle();
        return mediaInfoEntity;
    }

    /**
     * 根据需要加载的宽高（原图只算宽度），创建View范围内的图片，占用内存尽量少
     * 输入流使用后会被关闭，中间bitmap用完立刻recycle
     */
    public static Bitmap createScaleBitmap(InputStream input, int srcImgWidth,
                                           int showWidth, int showHeight) throws IOException {
        // 按2的倍数计算采样率，采样后宽度不小于显示宽度
        int inSampleSize = 1;
        // Halves the width until it is no longer above the show width, doubling the sample size
        // only when the halved width still covers the show width. For example, 4000 and 1080 give
        // 2000 (size 2), then 1000 (below 1080, so no doubling), and the loop ends with size 2.
        while (srcImgWidth > showWidth) {
            srcImgWidth = srcImgWidth / 2;
            if (srcImgWidth >= showWidth) {
                inSampleSize *= 2;
            }
        }
        BitmapFactory.Options newOps = new BitmapFactory.Options();
        newOps.inJustDecodeBounds = false;
        newOps.inSampleSize = inSampleSize;
        Bitmap tmpBitmap = BitmapFactory.decodeStream(input, null, newOps);
        // On every normal path the stream is closed here; if the decode throws, onFailure closes
        // it.
        input.close();

        if (tmpBitmap != null) {
            // The bitmap is resized to exactly showWidth by showHeight, without filtering, only
            // when it is wider than the show width; narrower images are not enlarged.
            if (tmpBitmap.getWidth() > showWidth) {
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(tmpBitmap, showWidth, showHeight, false);
                // createScaledBitmap can return the same bitmap when the size already matches, and
                // recycling it then would destroy the result.
                if (tmpBitmap != scaleBitmap) {
                    tmpBitmap.recycle();
                }
                return scaleBitmap;
            } else {
                return tmpBitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * Logs a byte count with a unit, for example 1536 gives "1.5 KB".
     */
    private void transfer(float size, String tip) {
        String showStr;
        if (size >= 1024 * 1024 * 1024) {
            showStr = size / (1024 * 1024 * 1024) + " GB";
        } else if (size >= 1024 * 1024) {
            showStr = size / (1024 * 1024) + " MB";
        } else if (size > 1024) {
            showStr = size / 1024 + " KB";
        } else {
            showStr = size + " bit";
        }

        UniSdkUtils.d(TAG, tip + showStr);
    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        // Only stores the result; delivery to the listener happens in onDone.
        this.entity = entity;
    }

    @Override
    protected void onDone() {
        super.onDone();

        // A null result is replaced by an empty entity, so the listener gets a non-null object.
        if (entity == null) {
            UniSdkUtils.w(TAG, "ScaleImageLoadTask failed");
            entity = new MediaInfoEntity();
        }

        // selectedIndex comes from the source, so the listener can tell which selected item the
        // result belongs to.
        entity.selectedIndex = localEntity.selectedIndex;
        if (listenerRef.get() != null) {
            // 回调缩放结果
            listenerRef.get().onCallback(entity, taskTag);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure");
        if (t != null) {
            UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure -> " + t.getMessage());
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel() {

    }

    public interface OnScaleCallbackListener {
        void onCallback(MediaInfoEntity scaleInfoEntity, long taskTag);
    }

}
