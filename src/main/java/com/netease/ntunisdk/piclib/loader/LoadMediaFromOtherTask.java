/*
 * Imports one media item returned through an Intent by another app. It copies the content to a
 * local file, exposes that file through a FileProvider uri, and sorts it by extension into video,
 * GIF or still image. It reads dimensions, rotation and, for video, duration into a
 * MediaInfoEntity, which onSuccess posts to the view model's notifyShowingDataUpdate or answers
 * with a toast. Each new task is stored in the static loadMediaFromOtherTask until its onDone
 * clears it. The context, view model and progress views are held weakly, and onDone hides the
 * progress views.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.HandlerUtils;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;

public class LoadMediaFromOtherTask extends PriorityTask<MediaInfoEntity> {

    private static final String TAG = "LoadMediaFromOtherTask";
    /**
     * Set by every constructor to the newest task. onDone clears it only while it still points to
     * the finishing task.
     */
    public static LoadMediaFromOtherTask loadMediaFromOtherTask;

    /**
     * Weak references, so a long copy in the background does not keep the context, view model or
     * views alive.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;
    private final WeakReference<ProgressBar> pbSendingRef;
    private final WeakReference<View> vSendingCoverRef;
    private final Intent data;

    /**
     * Its writeFlag is switched off by onCancel while a copy through createTemporaryFile may be
     * under way.
     */
    private final ThreadUtils.FileRelative fileRelative = new ThreadUtils.FileRelative();

    /**
     * Set in doInBackground and read by onCancel to find the path to hand to PicHandler.
     */
    private File targetFile = null;

    public LoadMediaFromOtherTask(Intent data, Context context, ViewModelPicLib mViewModelPicLib, View vSendingCover, ProgressBar pbSending) {
        this.data = data;
        this.contextRef = new WeakReference<>(context);
        this.viewModelPicLibRef = new WeakReference<>(mViewModelPicLib);
        this.vSendingCoverRef = new WeakReference<>(vSendingCover);
        this.pbSendingRef = new WeakReference<>(pbSending);
        loadMediaFromOtherTask = this;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        UniSdkUtils.d(TAG, "other way content provider uri: " + data.getData());
        if (contextRef.get() == null) {
            return null;
        }
        // No usable file name from the uri ends the task with a null result, which onSuccess
        // reports as a failed add.
        targetFile = fileRelative.getFileNameFromUri(contextRef.get(), data.getData());
        if (targetFile == null) {
            return null;
        }
        InputStream is = contextRef.get().getContentResolver().openInputStream(data.getData());
        File temporaryFile = fileRelative.createTemporaryFile(is, targetFile);
        if (temporaryFile == null) {
            return null;
        }
        // Element 1 of the split path is used as the extension, both for entity.suffix and for all
        // type checks below.
        String[] preSufFix = OtherUtils.getPreSufFix(targetFile.getAbsolutePath(), ".");
        // The authority is the package name plus ".piclib.OtherWayFileProvider", and it has to
        // match a FileProvider declared for the app or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", targetFile);
        MediaInfoEntity entity = new MediaInfoEntity();
        entity.suffix = preSufFix[1];
        // Video is checked first and "gif" before SUPPORT_IMAGE, so a GIF gets the GIF type even
        // if SUPPORT_IMAGE lists gif as well.
        if (ConstantLegacy.SUPPORT_VIDEO.contains(preSufFix[1])) {
            entity.mediaType = ConstantLegacy.MediaType.VIDEO;
            entity.mediaTypeString = "video";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(contextRef.get(), fileUri);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                entity.width = Integer.parseInt(width);
                entity.height = Integer.parseInt(height);
                entity.orientation = Integer.parseInt(orientation);
                entity.duration = Integer.parseInt(duration);
                // A video reporting zero width, height or duration is rejected with a null result.
                // The finally block still releases the retriever.
                if (entity.width == 0 || entity.height == 0 || entity.duration == 0) {
                    return null;
                }
            } finally {
                retriever.release();
            }
        } else if ("gif".equalsIgnoreCase(preSufFix[1])) {
            entity.mediaType = ConstantLegacy.MediaType.GIF;
            entity.mediaTypeString = "image";
        } else {
            if (ConstantLegacy.SUPPORT_IMAGE.contains(preSufFix[1])) {
                entity.mediaType = ConstantLegacy.MediaType.SINGLE_FRAME_IMAGE;
                entity.mediaTypeString = "image";
            } else {
                return null;
            }
        }
        // inJustDecodeBounds reads only the image header without allocating pixels. If decoding
        // fails, outWidth and outHeight are -1. Only non-video items get a name here.
        if (entity.mediaType != ConstantLegacy.MediaType.VIDEO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(targetFile.getAbsolutePath(), options);
            entity.name = targetFile.getName();
            entity.width = options.outWidth;
            entity.height = options.outHeight;
            entity.orientation = new ThreadUtils.ScreenRelative().getOrientation(targetFile.getAbsolutePath());
        }
        entity.uri = fileUri;
        entity.absolutePath = targetFile.getAbsolutePath();
        return entity;
    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        try {
            if (entity != null && viewModelPicLibRef.get() != null && contextRef.get() != null) {
                // A GIF when the request disallows GIFs, or an extension outside both supported
                // lists, gets the "gif not supported" toast instead of being shown.
                if ((!viewModelPicLibRef.get().mediaRequestOptions.supportGif && entity.mediaType == ConstantLegacy.MediaType.GIF)
                        ||
                        (!ConstantLegacy.SUPPORT_IMAGE.contains(entity.suffix) && !ConstantLegacy.SUPPORT_VIDEO.contains(entity.suffix))) {
                    Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_gif_not_supported"), Toast.LENGTH_SHORT).show();
                } else {
                    viewModelPicLibRef.get().notifyShowingDataUpdate.setValue(entity);
                }
            } else {
                // A null entity or a lost view model is reported as a failed add, provided the
                // context still exists for the toast.
                if (contextRef.get() != null) {
                    Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onSuccess -> e: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        try {
            if (contextRef.get() != null) {
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {
        // Switching off writeFlag comes first, then the target path is sent to PicHandler as
        // message 1 with a 1000 ms delay.
        fileRelative.writeFlag = false;
        if (targetFile != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = Collections.singletonList(targetFile.getAbsolutePath());
            HandlerUtils.PicHandler.getInstance().sendMessageDelayed(message, 1000);
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        try {
            // Cleared first, so the static field drops this finished task even if hiding the views
            // throws. A newer task that has replaced it stays.
            if (loadMediaFromOtherTask == this) {
                loadMediaFromOtherTask = null;
            }
            // Both progress views are hidden on every outcome once the task is done, if they still
            // exist.
            if (pbSendingRef.get() != null) {
                pbSendingRef.get().setVisibility(View.GONE);
            }
            if (vSendingCoverRef.get() != null) {
                vSendingCoverRef.get().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDone -> e: " + e.getMessage());
        }
    }
}
