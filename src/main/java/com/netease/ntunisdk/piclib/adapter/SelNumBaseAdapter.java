/*
 * Shared base for the album grid and the preview strip. It keeps the item list (the caller's list,
 * not a copy), a data tag that subclasses set, and the tap listener, and it inflates holders from
 * layouts looked up by name. SelectedHolder records an adapter together with a position and the
 * tag the adapter had at that time. It later calls getItemCount and getCurrentDataTag to decide
 * whether that position still shows the same entity.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.List;

/**
 * Base of the lists that show media with their place in the selection: it holds the items, the
 * tag of the data shown (SelectedHolder redraws only positions of the data that still stands)
 * and the listener of the items.
 */
public abstract class SelNumBaseAdapter extends RecyclerView.Adapter<SelNumBaseAdapter.ViewHolder> {

    public interface OnItemTouchListener {
        void onItemClick(MediaInfoEntity mediaInfoEntity, int position);

        /**
         * The selection mark of the item at position was tapped.
         */
        void onItemSelected(MediaInfoEntity mediaInfoEntity, ShowLocalRecAdapter adapter, int position);
    }

    protected final List<MediaInfoEntity> data;
    /**
     * Set by subclasses: the bucket's tag in the grid and an instance-unique tag in the strip;
     * null until then.
     */
    protected String currentDataTag;
    protected OnItemTouchListener onItemTouchListener;

    protected SelNumBaseAdapter(List<MediaInfoEntity> data) {
        this.data = data;
    }

    public String getCurrentDataTag() {
        return currentDataTag;
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    public List<MediaInfoEntity> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The position of entity here (-1 when absent); a list that takes new items adds it.
     */
    public int addItem(MediaInfoEntity entity) {
        // This base list never grows: an absent entity gives -1, which SelectedHolder then treats
        // as no position to redraw.
        return data.indexOf(entity);
    }

    protected ViewHolder createHolder(@NonNull ViewGroup parent, String layout) {
        Context context = parent.getContext();
        // Passing false lets RecyclerView attach the view itself, while the parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, layout), parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * A layout without one of these ids leaves that field null; each subclass touches only the
         * views its own layout has.
         */
        final TagImageView thumb;
        final TextView text;
        final View select;
        final TextView index;

        ViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            thumb = view.findViewById(ResUtil.getIdId(context, "iv_us_pic_lib_item_thumb"));
            text = view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_item_text"));
            select = view.findViewById(ResUtil.getIdId(context, "fl_us_pic_lib_item_select"));
            index = view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_item_index"));
        }
    }
}
