/*
 * Turns a photo just taken with the camera into a media entity in the background and hands it to
 * the picture library's view model. Every constructor argument is held weakly, so the task does
 * not keep the screen or its views alive. If the context or uri is gone, the result is null. A
 * result goes to the album, either as updated showing data in "openAlbum" mode or as a new
 * selection shown in the preview fragment. onDone hides the sending progress bar and cover, and a
 * null result or a failure shows the same "add failed" toast.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotographTask extends PriorityTask<MediaInfoEntity> {

    private static final String TAG = "PhotographTask";

    /**
     * Each of these may return null by the time a callback runs, so each use reads get() again.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<Uri> uriFromCameraRef;
    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;
    private final WeakReference<View> vSendingCoverRef;
    private final WeakReference<ProgressBar> pbSendingRef;

    public PhotographTask(Context context, Uri uriFromCamera, ViewModelPicLib viewModelPicLib,
                          View vSendingCover, ProgressBar pbSending) {
        super();

        contextRef = new WeakReference<>(context);
        uriFromCameraRef = new WeakReference<>(uriFromCamera);
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        vSendingCoverRef = new WeakReference<>(vSendingCover);
        pbSendingRef = new WeakReference<>(pbSending);
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        // When the context or uri has been collected, null is returned, and onSuccess treats that
        // like a failed conversion.
        if (contextRef.get() != null && uriFromCameraRef.get() != null) {
            return new ThreadUtils.MediaRelative()
                    .createEntityFromUri(contextRef.get(), uriFromCameraRef.get());
        } else {
            return null;
        }
    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        try {
            // The scan broadcast asks the system to index the new file, so the photo appears in
            // the device gallery.
            if (entity != null && contextRef.get() != null) {
                // 刷新相册
                contextRef.get().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(new File(entity.absolutePath))));

                // In "openAlbum" mode the new photo is only pushed into the data being shown. In
                // any other mode it is added to the selection, the preview list is replaced by the
                // whole selection starting at position 0, and the preview fragment is requested by
                // its class name.
                if (viewModelPicLibRef.get().mediaRequestOptions.methodType.equals("openAlbum")) {
                    viewModelPicLibRef.get().notifyShowingDataUpdate.setValue(entity);
                } else {
                    viewModelPicLibRef.get().selectedHolder.addEntity(entity, null, 0, null, SelectedHolder.SelectedEntityState.UPDATE);
                    viewModelPicLibRef.get().previewMediaData.list.clear();
                    viewModelPicLibRef.get().previewMediaData.list.addAll(viewModelPicLibRef.get().selectedHolder.selectedList);
                    viewModelPicLibRef.get().previewMediaData.position = 0;
                    viewModelPicLibRef.get().newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
                }
            } else {
                if (contextRef.get() != null) {
                    Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
                UniSdkUtils.e(TAG, "entity from camera is null.");
            }
        } catch (Exception e) {
            // Any exception from this handling is logged and swallowed, so the callback never
            // throws back into the task runner.
            UniSdkUtils.e(TAG, "onSuccess -> e: " + e.getMessage());
        }
    }

    @Override
    protected void onDone() {
        // The base class's onDone runs first; only then are the sending views hidden, and any that
        // were collected are skipped.
        super.onDone();

        try {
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

    @Override
    public void onFailure(Throwable t) {
        // A failure gives the same toast as a null entity.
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

    }

}
