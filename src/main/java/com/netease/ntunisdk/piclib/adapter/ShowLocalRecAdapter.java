/*
 * Fills a grid from a MediaBucketEntity, with an optional camera entity in front, and takes the
 * bucket's tag as its data tag. Binding shows a camera label or a video's length, plus the
 * selection number. It also records each selected entity's current position with SelectedHolder,
 * so later changes to the selection redraw the right cell.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The album grid: the camera cell (when there is one), then the media of a bucket, each with its
 * length (videos) and its selection mark.
 */
public class ShowLocalRecAdapter extends SelNumBaseAdapter {

    private final SelectedHolder selectedHolder;
    private final int itemSize;

    public ShowLocalRecAdapter(SelectedHolder selectedHolder, int itemSize) {
        // The adapter owns this list; setData refills it in place.
        super(new ArrayList<>());
        this.selectedHolder = selectedHolder;
        this.itemSize = itemSize;
    }

    public void setData(MediaBucketEntity bucket, MediaInfoEntity camera) {
        data.clear();
        if (camera != null) {
            // The camera takes position 0, which moves every bucket item down by one.
            data.add(camera);
        }
        data.addAll(bucket.mediaList);
        // After a bucket switch, positions recorded under the old tag no longer match, so they are
        // not redrawn.
        currentDataTag = bucket.tag;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = createHolder(parent, "item_us_pic_lib_media");
        // Only the height is forced; the width comes from the layout.
        holder.itemView.getLayoutParams().height = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaInfoEntity entity = data.get(position);
        ImageLoader.getLoader().loadBitmap(holder.thumb, entity, ImageLoader.SizeType.MICRO, false);
        // A nonzero resId marks the camera cell, which has no selection mark.
        if (entity.resId != 0) {
            holder.text.setText(ResUtil.getString(holder.itemView.getContext(), "picedit_camera"));
            holder.select.setVisibility(View.GONE);
        } else {
            // The duration is in milliseconds: 75500 becomes 75 seconds and shows as "1:15".
            // Minutes are not capped, so 3725 seconds shows as "62:05".
            int seconds = entity.duration / 1000;
            holder.text.setText(entity.mediaType == ConstantLegacy.MediaType.VIDEO
                    ? String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60) : "");
            holder.select.setVisibility(View.VISIBLE);
            boolean selected = entity.selectedIndex > 0;
            holder.index.setSelected(selected);
            holder.index.setText(selected ? String.valueOf(entity.selectedIndex) : "");
            if (selected) {
                // refresh is false so that the cell being bound isn't notified again; UPDATE keeps
                // the given position.
                selectedHolder.addAdapter(entity, this, position, currentDataTag, SelectedHolder.SelectedEntityState.UPDATE, false);
            }
        }
        holder.itemView.setOnClickListener(v -> onItemTouchListener.onItemClick(entity, holder.getAdapterPosition()));
        holder.select.setOnClickListener(v -> onItemTouchListener.onItemSelected(entity, this, holder.getAdapterPosition()));
    }
}
