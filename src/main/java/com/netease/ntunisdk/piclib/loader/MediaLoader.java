/*
 * Lists local images and videos from MediaStore's external Files table in the background, newest
 * modified first. It skips rows whose size is not above zero. Each row becomes a MediaInfoEntity
 * through ThreadUtils.MediaRelative and is filed under its bucket name. The result starts with an
 * extra bucket named recentName that holds every entity. The selection and argument helpers are
 * chosen by the same media type so their placeholders and values line up, and the finished list
 * goes to the LoadListener.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {
    private final String TAG = "MediaLoader";

    /**
     * Held weakly so the background query does not keep the context alive. If it is gone,
     * loadMedia returns only the empty all bucket.
     */
    private final WeakReference<Context> referenceContext;

    public MediaLoader(Context context) {
        referenceContext = new WeakReference<>(context);
    }

    public static final Uri EXTERNAL_URI = MediaStore.Files.getContentUri("external");

    private final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * loadMedia looks up columns by position in this array, so reordering it changes which column
     * feeds each field. BUCKET_ID and DATE_ADDED are queried but not read there.
     */
    public static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.ORIENTATION
    };

    /**
     * Two placeholders, paired with the two values from getAllSelectionArgs. "SIZE > 0" leaves out
     * rows for empty files.
     */
    public String getAllSelection() {
        return "("
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?"
                + " or "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?"
                + ")"
                + " AND " + MediaStore.MediaColumns.SIZE + " > 0";
    }

    /**
     * 只查询单一媒体类型
     */
    public String getSingleSelection() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.MediaColumns.SIZE + " > 0";
    }

    public String[] getOnlyImageSelectionArgs() {
        return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
    }

    public String[] getOnlyVideoSelectionArgs() {
        return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    }

    public String[] getAllSelectionArgs() {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
    }

    /**
     * Example: VIDEO gives "media_type = ? AND _size > 0" with the argument "3"
     * (MEDIA_TYPE_VIDEO). Any other type, GIF included, queries both images and videos.
     */
    public String getSelection(ConstantLegacy.MediaType mediaType) {
        if (mediaType == ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE || mediaType == ConstantLegacy.MediaType.VIDEO) {
            return getSingleSelection();
        }
        return getAllSelection();
    }

    public String[] getSelectionArgs(ConstantLegacy.MediaType mediaType) {
        if (mediaType == ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            return getOnlyImageSelectionArgs();
        }
        if (mediaType == ConstantLegacy.MediaType.VIDEO) {
            return getOnlyVideoSelectionArgs();
        }
        return getAllSelectionArgs();
    }

    public interface LoadListener {
        void loadComplete(List<MediaBucketEntity> mediaBucketEntityList);
    }

    /**
     * 加载媒体资源
     *
     * @param mediaType    媒体类型 （图片、动态、视频、全部）
     * @param recentName   最近所属文件夹名称
     * @param supportGif   是否支持GIF格式文件
     * @param loadListener 监听回调
     */
    public void loadMedia(final ConstantLegacy.MediaType mediaType, final String recentName, boolean supportGif, LoadListener loadListener) {
        // Video requests always pass true for GIF support to the entity factory, whatever the
        // caller asked.
        final boolean finalSupportGif = mediaType == ConstantLegacy.MediaType.VIDEO || supportGif;
        TaskExecutor.execute(new PriorityTask<List<MediaBucketEntity>>() {
            @Override
            public List<MediaBucketEntity> doInBackground() throws Throwable {
                String selection = getSelection(mediaType);
                String[] selectionArgs = getSelectionArgs(mediaType);

                Map<String, MediaBucketEntity> bucketMap = new LinkedHashMap<>();
                // 所有图片
                MediaBucketEntity allBucket = new MediaBucketEntity();
                allBucket.bucketName = recentName;
                // The tag combines the name with the current time, so each load yields distinct
                // bucket tags.
                allBucket.tag = allBucket.bucketName + "_" + System.currentTimeMillis();

                long start = System.currentTimeMillis();
                if (referenceContext.get() != null) {
                    Cursor cursor = HookManager.queryContentResolver(referenceContext.get().getContentResolver(),
                            EXTERNAL_URI,
                            PROJECTION,
                            selection,
                            selectionArgs,
                            ORDER);
                    // A null or empty cursor skips the loop, and the result holds only the empty
                    // all bucket.
                    if (cursor != null && cursor.moveToFirst()) {
                        int _idColumn = cursor.getColumnIndex(PROJECTION[0]);
                        int pathColumn = cursor.getColumnIndex(PROJECTION[1]);
                        int mimeTypeColumn = cursor.getColumnIndex(PROJECTION[2]);
                        int widthColumn = cursor.getColumnIndex(PROJECTION[3]);
                        int heightColumn = cursor.getColumnIndex(PROJECTION[4]);
                        int durationColumn = cursor.getColumnIndex(PROJECTION[5]);
                        int sizeColumn = cursor.getColumnIndex(PROJECTION[6]);
                        int bucketNameColumn = cursor.getColumnIndex(PROJECTION[7]);
                        int nameColumn = cursor.getColumnIndex(PROJECTION[8]);
                        int orientationColumn = cursor.getColumnIndex(PROJECTION[11]);
                        // One retriever serves every row and is released after the loop.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        do {
                            MediaInfoEntity entity = new ThreadUtils.MediaRelative().createMediaInfoEntity(null, cursor, _idColumn, pathColumn, mimeTypeColumn, widthColumn, heightColumn, durationColumn, sizeColumn, bucketNameColumn, nameColumn, orientationColumn, retriever, referenceContext.get(), finalSupportGif);
                            // Rows the factory rejects return null and appear in no bucket.
                            if (entity != null) {
                                //添加到对应的相册的
                                MediaBucketEntity bucket = bucketMap.get(entity.bucketName);
                                if (bucket != null) {
                                    bucket.mediaList.add(entity);
                                } else {
                                    bucket = new MediaBucketEntity();
                                    bucket.bucketName = entity.bucketName;
                                    bucket.tag = bucket.bucketName + "_" + System.currentTimeMillis();
                                    bucket.mediaList.add(entity);
                                    bucketMap.put(entity.bucketName, bucket);
                                }
                                //添加到所有图片集合
                                allBucket.mediaList.add(entity);
                            }
                        }
                        while (cursor.moveToNext());
                        retriever.release();
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                List<MediaBucketEntity> list = new ArrayList<>(bucketMap.size());
                // The all bucket is always first, ahead of the per-folder buckets.
                list.add(allBucket);
                for (String key : bucketMap.keySet()) {
                    list.add(bucketMap.get(key));
                }

                UniSdkUtils.d(TAG, "local media count: " + allBucket.mediaList.size());
                UniSdkUtils.d(TAG, "the time consumption: " + (System.currentTimeMillis() - start));

                return list;
            }

            @Override
            public void onSuccess(List<MediaBucketEntity> mediaBucketEntities) {
                if (loadListener != null) {
                    loadListener.loadComplete(mediaBucketEntities);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure is only logged, and the listener gets no callback.
                UniSdkUtils.e(TAG, " onFailure " + throwable.getMessage());
            }

            @Override
            public void onCancel() {

            }

        });
    }
}
