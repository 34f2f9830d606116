/*
 * Loads preview images into TagImageView widgets. Resource ids and non-video media go through
 * Glide, while a video gets a single frame pulled by MediaMetadataRetriever on a background
 * LoadBitmapTask. Each view's custom tag, the uri text followed by the size type name, marks its
 * latest request. loadBitmap returns early when the tag is unchanged, and each callback compares
 * its own tag with the view's before touching it. taskMap holds at most one pending frame task per
 * view, and a finished task removes that view's entry in onDone. Frames are kept in BitmapCache
 * under the tag, so asking again for the same video and size skips the task.
 */
package com.netease.ntunisdk.piclib.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Shared through getLoader, so taskMap and bitmapParams are one set for every caller that uses the
 * singleton.
 */
public class ImageLoader {
    private final String TAG = "Image4ShowLoader";
    private static ImageLoader loader;

    /**
     * Created only on API 28 and above, preferring RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888). doInBackground passes it to the retriever only on API 30 and above.
     */
    private MediaMetadataRetriever.BitmapParams bitmapParams;

    //key = imageView, value = 对应image的load任务
    private WeakHashMap<ImageView, LoadBitmapTask> taskMap;

    public ImageLoader() {
        taskMap = new WeakHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bitmapParams = new MediaMetadataRetriever.BitmapParams();
            bitmapParams.setPreferredConfig(Bitmap.Config.RGB_565);
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two loaders.
     */
    public static ImageLoader getLoader() {
        if (loader == null) {
            synchronized (ImageLoader.class) {
                if (loader == null) {
                    loader = new ImageLoader();
                }
            }
        }
        return loader;
    }

    /**
     * Every read and write of taskMap goes through these synchronized methods, because WeakHashMap
     * is not thread-safe and frame tasks finish off the calling thread.
     */
    private synchronized void addTask(ImageView key, LoadBitmapTask task) {
        taskMap.put(key, task);
    }

    private synchronized LoadBitmapTask getTask(ImageView key) {
        return taskMap.get(key);
    }


    /**
     * Returns the task that was mapped to the view, or null if there was none, so the caller can
     * cancel it.
     */
    public synchronized LoadBitmapTask removeTask(ImageView key) {
        return taskMap.remove(key);
    }

    public enum SizeType {
        MICRO, HALF_SCREEN, FULL_SCREEN, REAL_HALF_SCREEN, REAL_FULL_SCREEN, REAL_DOUBLE_SCREEN
    }

    /**
     * Example: a uri whose text is "u1" with SizeType.MICRO gives the tag "u1MICRO", so the same
     * media at another size counts as a separate request and a separate cache entry.
     */
    public void loadBitmap(final TagImageView iv, MediaInfoEntity entity, ImageLoader.SizeType type, boolean supportGif) {
        String tag = entity.uri + (type.toString());
        // Same media and size as the view already shows or is loading, so nothing is started
        // again. The failure callbacks pass the tag to resetCustomTag.
        if (tag.equals(iv.getCustomTag())) {
            return;
        }
        iv.setCustomTag(tag);
        // A non-zero resId wins over the uri and is loaded as a Drawable with no error
        // placeholder.
        if (entity.resId != 0) {
            // skipMemoryCache(true) with DiskCacheStrategy.ALL keeps Glide results on disk but out
            // of Glide's memory cache.
            Glide.with(iv.getContext()).load(entity.resId).
                    skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new TagRequestListener<Drawable>(tag, iv)).into(iv);
        } else {
            if (entity.mediaType != ConstantLegacy.MediaType.VIDEO) {
                // A GIF animates only when the caller allows it. Otherwise asBitmap decodes one
                // still frame like any other image.
                if (supportGif && entity.mediaType == ConstantLegacy.MediaType.GIF) {
                    Glide.with(iv.getContext()).asGif().load(entity.uri).
                            skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).
                            listener(new TagRequestListener<>(tag, iv)).
                            error(R.drawable.png_us_picedit_load_failed).into(iv);
                } else {
                    Glide.with(iv.getContext()).asBitmap().load(entity.uri).
                            skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).
                            listener(new TagRequestListener<>(tag, iv)).
                            error(R.drawable.png_us_picedit_load_failed).into(iv);
                }
            } else {
                // A recycled view may still have an image request pending, whose late result
                // would replace this video's frame.
                Glide.with(iv.getContext()).clear(iv);
                // Video frames are looked up under the full tag, so one video shown at two size
                // types is cached twice.
                BitmapCache bitmapCache = BitmapCache.getBitmapCache(iv.getContext());
                Bitmap bitmap = bitmapCache.get(tag);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    // A cached frame makes any pending task for this view useless, so it is taken
                    // out of the map and cancelled.
                    LoadBitmapTask task = removeTask(iv);
                    if (task != null) {
                        task.cancel();
                    }
                    return;
                } else {
                    // Blanks the view so a recycled view does not keep showing its previous
                    // content while the new frame loads.
                    iv.setImageBitmap(null);
                    LoadBitmapTask task = getTask(iv);
                    boolean needCreateTask = task == null;
                    if (task != null) {
                        //如果正在加载的图片和这次要求加载的图片正好相同，则更新任务优先级，并退出
                        if (iv.getCustomTag().equals(task.tag)) {
                            // The matching task is reused. Its priority is set to the current time
                            // instead of queuing a second task.
                            task.priority = System.currentTimeMillis();
                        } else {
                            // A task for other media is dropped from the map and cancelled before
                            // the new one is registered under the same view.
                            removeTask(iv);
                            task.cancel();
                            needCreateTask = true;
                        }
                    }
                    if (!needCreateTask) {
                        return;
                    }
                    // size[0] and size[1] are the width and height for this SizeType. The task
                    // refines them against the video's own dimensions.
                    int[] size = OtherUtils.getShowSize(iv.getContext(), type);
                    LoadBitmapTask loadBitmapTask = new LoadBitmapTask(iv, entity.uri, size[0], size[1], entity, tag);
                    addTask(iv, loadBitmapTask);
                    TaskExecutor.execute(loadBitmapTask);
                }
            }
        }
    }

    /**
     * Both callbacks return false, so Glide still handles the target itself and shows the error
     * drawable or the loaded resource.
     */
    static class TagRequestListener<T> implements RequestListener<T> {
        String tag;
        TagImageView imageView;

        public TagRequestListener(String tag, TagImageView imageView) {
            this.tag = tag;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            // Passes the failed tag back to the view so the failure is recorded against that
            // request.
            imageView.resetCustomTag(tag);
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Inner class, because it uses the loader's bitmapParams and calls removeTask on the enclosing
     * instance.
     */
    public class LoadBitmapTask extends PriorityTask<Bitmap> {
        String tag;
        /**
         * Held weakly so a queued task does not keep a detached view alive.
         */
        WeakReference<TagImageView> ivRef;
        Uri uri;
        int showSizeWidth, showSizeHeight;
        MediaMetadataRetriever retriever;
        ThreadUtils.ScreenRelative screenRelative;
        ThreadUtils.BitmapRelative bitmapRelative;
        MediaInfoEntity entity;

        public LoadBitmapTask(TagImageView iv, Uri uri, int showSizeWidth,
                              int showSizeHeight, MediaInfoEntity entity, String tag) {
            screenRelative = new ThreadUtils.ScreenRelative();
            bitmapRelative = new ThreadUtils.BitmapRelative();
            this.ivRef = new WeakReference<>(iv);
            this.uri = uri;
            this.showSizeWidth = showSizeWidth;
            this.showSizeHeight = showSizeHeight;
            this.tag = tag;
            this.entity = entity;
        }

        @Override
        public Bitmap doInBackground() throws Throwable {
            // Work is skipped, with a null result, when the view is gone or now shows another
            // request. onSuccess ignores null.
            if (ivRef.get() != null && ivRef.get().getCustomTag().equals(tag)) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(ivRef.get().getContext(), uri);
                Bitmap bitmap = null;
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Writes the video's width, height and rotation into the shared entity, so other
                // users of that entity see real dimensions after the first frame load.
                entity.width = Integer.parseInt(width);
                entity.height = Integer.parseInt(height);
                entity.orientation = Integer.parseInt(orientation);
                // Turns the requested show size into the size the frame is scaled to, using the
                // video's width, height and rotation.
                int[] sizes = screenRelative.getRealShowWH(showSizeWidth, showSizeHeight, entity.width, entity.height, entity.orientation);
                int realShowWidth = sizes[0];
                int realShowHeight = sizes[1];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && bitmapParams != null) {
                    // A negative time asks the retriever for a representative frame.
                    // OPTION_CLOSEST_SYNC takes a nearby sync frame, which needs no decoding
                    // between frames.
                    bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWidth, realShowHeight, bitmapParams);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWidth, realShowHeight);
                    } else {
                        // Below API 27 there is no scaled-frame call, so the full frame is decoded
                        // and then scaled by createScaleBitmap.
                        bitmap = retriever.getFrameAtTime();
                        bitmap = bitmapRelative.createScaleBitmap(bitmap, realShowWidth, realShowHeight);
                    }
                }
                retriever.release();
                return bitmap;
            }
            return null;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            //必须和最新的一次请求相同，且没有被回收
            if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                ivRef.get().setImageBitmap(bitmap);
                BitmapCache bitmapCache = BitmapCache.getBitmapCache(ivRef.get().getContext());
                bitmapCache.addBitmap(tag, bitmap);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            try {
                if (throwable != null) {
                    UniSdkUtils.e(TAG, "throwable: " + throwable.getMessage());
                }
                // The failure image replaces content only if this task is still the view's current
                // request. The tag is then handed back through resetCustomTag.
                if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                    ivRef.get().setImageResource(R.drawable.png_us_picedit_load_failed);
                    ivRef.get().resetCustomTag(tag);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        protected void onDone() {
            // Runs after the task ends, whatever the outcome, so the view's map entry is always
            // dropped and the retriever released.
            super.onDone();
            try {
                if (ivRef.get() != null) {
                    removeTask(ivRef.get());
                }
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onDone e: " + e.getMessage());
            }
        }
    }
}
