/*
 * Builds the album screen. It loads local media into buckets asynchronously, shows the current
 * bucket in a four-column grid, and lets the user pick, preview, take a photo or fetch a file from
 * another app. Everything shared with the activity goes through ViewModelPicLib: clicks post to
 * newFragment, sendSelected and showBucket, and the selection lives in its SelectedHolder, which
 * this screen observes to redraw the Finish button. Item clicks and camera results depend on the
 * loader's callback having set buckets and currentBucket first; notifyShowingDataUpdate is ignored
 * until then.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.adapter.ShowLocalRecAdapter;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.MediaLoader;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The album: a grid of the local media, bucket by bucket, to pick from; the camera cell, the
 * preview of the selection, files from other apps and Finish.
 */
public class ShowMediaFragment extends PicLibBaseFragment {

    /**
     * Request code of the other apps' file picker; PicLibActivity takes its result.
     */
    public static final int TO_OTHER = 0x5043;

    /**
     * Column count; each cell is the screen width divided by this, so a 1080 px wide screen gives
     * 270 px cells.
     */
    private static final int SPAN = 4;
    private final String theLayout = "fragment_us_show_media";
    private ViewModelPicLib viewModelPicLib;
    private ShowLocalRecAdapter adapter;
    private List<MediaBucketEntity> buckets;
    private MediaBucketEntity currentBucket;
    /**
     * Non-null only when the request supports the camera; its non-zero resId is what marks the
     * camera cell when it is clicked.
     */
    private MediaInfoEntity cameraEntity;
    private TextView tvBucket;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        Context context = getContext();
        // Gets the activity-scoped instance through ConstantLegacy.VMPFactory, so every screen
        // sees the same state.
        viewModelPicLib = new ViewModelProvider(requireActivity(), ConstantLegacy.VMPFactory).get(ViewModelPicLib.class);
        ViewModelPicLib.MediaRequestOptions options = viewModelPicLib.mediaRequestOptions;
        SelectedHolder selectedHolder = viewModelPicLib.selectedHolder;
        // Right-to-left layout swaps the back arrow for its mirrored drawable.
        if (viewModelPicLib.arabFlag) {
            ((ImageView) view.findViewById(ResUtil.getIdId(context, "iv_us_pic_lib_show_return"))).setImageResource(ResUtil.getDrawableId(context, "svg_us_picedit_return_rtl"));
        }
        tvBucket = view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_show_bucket"));
        RecyclerView rvMedia = view.findViewById(ResUtil.getIdId(context, "rv_us_pic_lib_show_media"));
        ListView lvBuckets = view.findViewById(ResUtil.getIdId(context, "lv_us_pic_lib_show_buckets"));
        TextView tvPreview = view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_show_preview"));
        Button btSend = view.findViewById(ResUtil.getIdId(context, "bt_us_pic_lib_show_send"));

        if (options.supportCamera) {
            cameraEntity = new MediaInfoEntity();
            cameraEntity.resId = ResUtil.getDrawableId(context, "png_us_picedit_camera");
        }
        adapter = new ShowLocalRecAdapter(selectedHolder, viewModelPicLib.screenWidthPixels / SPAN);
        rvMedia.setLayoutManager(new GridLayoutManager(context, SPAN));
        OtherUtils.cancelItemAnimator(rvMedia);
        rvMedia.setAdapter(adapter);
        adapter.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(MediaInfoEntity mediaInfoEntity, int position) {
                // Only the camera cell carries a drawable id; media entries have resId 0. The
                // preview position comes from indexOf on the bucket's own list, so the extra
                // camera cell in the grid does not shift it.
                if (mediaInfoEntity.resId != 0) {
                    viewModelPicLib.newFragment.setValue("TakeMediaFragment");
                } else {
                    preview(currentBucket.mediaList, currentBucket.mediaList.indexOf(mediaInfoEntity));
                }
            }

            @Override
            public void onItemSelected(MediaInfoEntity mediaInfoEntity, ShowLocalRecAdapter adapter, int position) {
                // A selectedIndex above zero means the item is already picked, so a tap toggles it
                // off. addEntity returns false at the limit, and the toast then formats getMaxNum
                // into picedit_max_num.
                if (mediaInfoEntity.selectedIndex > 0) {
                    selectedHolder.removeEntity(mediaInfoEntity);
                } else if (!selectedHolder.addEntity(mediaInfoEntity, adapter, position, adapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE)) {
                    Toast.makeText(context, String.format(ResUtil.getString(context, "picedit_max_num"), selectedHolder.getMaxNum()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Redraws the grid each time this screen resumes, for example after the preview changed
        // the selection.
        addObserver(new AdapterRefreshObserver(adapter));

        new MediaLoader(context).loadMedia(options.type, ResUtil.getString(context, "picedit_all"), options.supportGif, list -> {
            // The load can finish after the screen has been removed; nothing is touched then.
            if (!isAdded()) {
                return;
            }
            buckets = list;
            List<String> names = new ArrayList<>(list.size());
            for (MediaBucketEntity bucket : list) {
                // Labels show the bucket's size, so a bucket named Camera with 12 items reads
                // "Camera (12)".
                names.add(bucket.bucketName + " (" + bucket.mediaList.size() + ")");
            }
            lvBuckets.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
            // The first bucket is shown initially; get(0) assumes the loader always returns at
            // least one bucket.
            showBucket(list.get(0));
        });
        lvBuckets.setOnItemClickListener((parent, v, position, id) -> {
            showBucket(buckets.get(position));
            // Picking a bucket switches the grid to it and closes the list.
            viewModelPicLib.showBucket.setValue(false);
        });
        // A value that was never set counts as closed, so the first tap opens the list.
        tvBucket.setOnClickListener(v -> viewModelPicLib.showBucket.setValue(!Boolean.TRUE.equals(viewModelPicLib.showBucket.getValue())));
        viewModelPicLib.showBucket.observe(getViewLifecycleOwner(), show -> lvBuckets.setVisibility(show ? View.VISIBLE : View.GONE));

        // false asks the activity to go back without sending.
        view.findViewById(ResUtil.getIdId(context, "ll_us_pic_lib_show_back")).setOnClickListener(v -> viewModelPicLib.sendSelected.setValue(false));
        view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_show_other")).setOnClickListener(v -> toOther());
        tvPreview.setOnClickListener(v -> {
            // Nothing to preview with an empty selection; the preview starts at the first pick.
            if (selectedHolder.selectedList.size() > 0) {
                preview(selectedHolder.selectedList, 0);
            }
        });
        btSend.setOnClickListener(v -> {
            if (selectedHolder.selectedList.size() > 0) {
                // The label switches to picedit_sending at once; the processing observer below
                // rebuilds it from the selection when processing changes.
                btSend.setText(ResUtil.getString(context, "picedit_sending"));
                viewModelPicLib.sendSelected.setValue(true);
            }
        });
        // An empty selection gives the dimmed style and the bare picedit_finish text; three picks
        // give the bright style and picedit_finish followed by "(3)".
        Observer<List<MediaInfoEntity>> onSelection = selectedList -> {
            boolean any = selectedList.size() > 0;
            btSend.setTextColor(ResUtil.getColorId(context, any ? "pic_lib_white" : "pic_lib_white_alpha"));
            btSend.setBackgroundResource(ResUtil.getDrawableId(context, any ? "shape_us_picedit_over" : "shape_us_picedit_not_over"));
            btSend.setText(ResUtil.getString(context, "picedit_finish") + (any ? "(" + selectedList.size() + ")" : ""));
            tvPreview.setEnabled(any);
        };
        selectedHolder.observe(getViewLifecycleOwner(), onSelection);
        // The value is ignored: any change of processing just reapplies onSelection, which also
        // replaces the sending label.
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), processing -> onSelection.onChanged(selectedHolder.selectedList));

        // A photo just taken or a file from another app joins the front of the album, picked.
        viewModelPicLib.notifyShowingDataUpdate.observe(getViewLifecycleOwner(), entity -> {
            // Before the media load finishes there is no bucket to add to, so the entity is
            // dropped.
            if (buckets == null) {
                return;
            }
            // The entity goes only to the first bucket. Showing that bucket again puts it into the
            // adapter's data, so indexOf can find its grid position for addEntity.
            buckets.get(0).mediaList.add(0, entity);
            showBucket(buckets.get(0));
            // addEntity's result is not checked, so at the limit the new file stays unpicked and
            // no toast is shown.
            selectedHolder.addEntity(entity, adapter, adapter.getData().indexOf(entity), adapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE);
        });
    }

    /**
     * Keeps currentBucket in step with the grid, because item clicks look positions up in
     * currentBucket.mediaList; cameraEntity may be null.
     */
    private void showBucket(MediaBucketEntity bucket) {
        currentBucket = bucket;
        tvBucket.setText(bucket.bucketName);
        adapter.setData(bucket, cameraEntity);
    }

    /**
     * Copies the entries into the shared preview list, so later changes to the bucket or the
     * selection do not shift the preview's pages; the preview screen is then requested by class
     * name.
     */
    private void preview(List<MediaInfoEntity> list, int position) {
        viewModelPicLib.previewMediaData.list.clear();
        viewModelPicLib.previewMediaData.list.addAll(list);
        viewModelPicLib.previewMediaData.position = position;
        viewModelPicLib.newFragment.setValue(PreviewMediaFragment.class.getName());
    }

    /**
     * Lets the user bring a file from another app; PicLibActivity loads what comes back.
     */
    private void toOther() {
        ConstantLegacy.MediaType type = viewModelPicLib.mediaRequestOptions.type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (type == null) {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType(type == ConstantLegacy.MediaType.VIDEO ? "video/*" : "image/*");
        }
        try {
            HookManager.startActivityForResult(requireActivity(), intent, TO_OTHER);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), ResUtil.getString(getContext(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
        }
    }
}
