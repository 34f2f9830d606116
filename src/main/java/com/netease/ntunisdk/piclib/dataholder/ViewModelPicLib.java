/*
 * Keeps everything the picture library's screens share in one ViewModel, scoped to the activity so
 * each screen gets the same instance. Screens write the request options, selection, preview pages
 * and screen metrics as plain fields. They signal each other through the LiveData fields: the
 * album posts to newFragment, sendSelected and showBucket, and it observes processing and
 * notifyShowingDataUpdate.
 */
package com.netease.ntunisdk.piclib.dataholder;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.netease.ntunisdk.piclib.constant.ConstantLegacy;

import java.util.ArrayList;
import java.util.List;

/**
 * The state that PicLibActivity shares with its screens: the request, the selection, what the
 * preview shows and the events between the screens and the activity.
 */
public class ViewModelPicLib extends ViewModel {

    /**
     * The game's request, as PicLibActivity reads it from its intent.
     */
    public static class MediaRequestOptions {
        /**
         * null: images and videos.
         */
        public ConstantLegacy.MediaType type;
        public int quality;
        public boolean supportCamera;
        public boolean supportGif;
        public String methodType;
        /**
         * Starts at 9 and is overwritten only if whoever fills the options sets it.
         */
        public int maxNum = 9;
    }

    /**
     * The pages of the preview and the one that it opens on.
     */
    public static class PreviewMediaData {
        /**
         * Final, so every screen holds the same list; the album's preview() clears and refills it
         * in place instead of replacing it.
         */
        public final List<MediaInfoEntity> list = new ArrayList<>();
        public int position;
    }

    public final MediaRequestOptions mediaRequestOptions = new MediaRequestOptions();
    public final PreviewMediaData previewMediaData = new PreviewMediaData();
    /**
     * Not created here; the album reads it without a null check, so it must be set before the
     * album's view is built.
     */
    public SelectedHolder selectedHolder;

    public boolean arabFlag;
    /**
     * The album divides this by its column count to size each grid cell.
     */
    public int screenWidthPixels;
    public int screenHeightPixels;
    public float density;

    /**
     * The class name of the screen to show next (or TakeMediaFragment, FinishCurrentFragment).
     */
    public final MutableLiveData<String> newFragment = new MutableLiveData<>();
    /**
     * true: send the selection; false: go back.
     */
    public final MutableLiveData<Boolean> sendSelected = new MutableLiveData<>();
    /**
     * Whether the bucket list is open; the album's toggle treats null as closed.
     */
    public final MutableLiveData<Boolean> showBucket = new MutableLiveData<>();
    /**
     * Any change, whatever its value, makes the album redraw its Finish button from the current
     * selection.
     */
    public final MutableLiveData<Boolean> processing = new MutableLiveData<>();
    /**
     * A file taken with the camera or brought from another app, for the album to add.
     */
    public final MutableLiveData<MediaInfoEntity> notifyShowingDataUpdate = new MutableLiveData<>();
}
