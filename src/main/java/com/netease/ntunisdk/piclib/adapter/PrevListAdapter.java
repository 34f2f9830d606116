/*
 * Drives the strip of picked media under the preview pager. Items stay in the list once added,
 * even after they are unselected. Binding fades those that SelectedHolder no longer holds and
 * frames the one that updateItem marked through previewListSelected. addItem appends only new
 * entities and then tells the OnAddedListener.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.util.List;

/**
 * The strip of the selection under the preview: the page shown is framed, an item taken out of
 * the selection stays faded until it is picked again.
 */
public class PrevListAdapter extends SelNumBaseAdapter {

    /**
     * Told only when addItem really appends an entity.
     */
    public interface OnAddedListener {
        void onAdded();
    }

    private final SelectedHolder selectedHolder;
    private final int frameColor;
    private OnAddedListener onAddedListener;

    public PrevListAdapter(Fragment fragment, List<MediaInfoEntity> list, SelectedHolder selectedHolder, Context context) {
        super(list);
        this.selectedHolder = selectedHolder;
        frameColor = ResUtil.getColorId(context, "pic_lib_green");
        // A tag unique to this instance that never changes, so SelectedHolder checks the positions
        // it recorded here only against the item count.
        currentDataTag = "preview_" + System.identityHashCode(this);
    }

    public void setOnAddedListener(OnAddedListener onAddedListener) {
        this.onAddedListener = onAddedListener;
    }

    /**
     * Frames entity as the page shown.
     */
    public void updateItem(MediaInfoEntity entity) {
        for (int i = 0; i < data.size(); i++) {
            // Compares by identity. Example: moving from page 2 to page 3 flips two flags and
            // notifies just those two positions.
            boolean shown = data.get(i) == entity;
            if (data.get(i).previewListSelected != shown) {
                data.get(i).previewListSelected = shown;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int addItem(MediaInfoEntity entity) {
        // MediaInfoEntity doesn't override equals, so this finds only the same object.
        int position = data.indexOf(entity);
        if (position < 0) {
            data.add(entity);
            position = data.size() - 1;
            notifyItemInserted(position);
            if (onAddedListener != null) {
                onAddedListener.onAdded();
            }
        }
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, "item_us_pic_lib_preview_list");
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaInfoEntity entity = data.get(position);
        ImageLoader.getLoader().loadBitmap(holder.thumb, entity, ImageLoader.SizeType.MICRO, false);
        // A color of 0 is fully transparent, which clears a frame left on a recycled holder.
        holder.itemView.setBackgroundColor(entity.previewListSelected ? frameColor : 0);
        holder.itemView.setAlpha(selectedHolder.selectedList.contains(entity) ? 1f : 0.4f);
        // The position is read at tap time, so it stays right after inserts; the listener is
        // called without a null check and must be set first.
        holder.itemView.setOnClickListener(v -> onItemTouchListener.onItemClick(entity, holder.getAdapterPosition()));
    }
}
