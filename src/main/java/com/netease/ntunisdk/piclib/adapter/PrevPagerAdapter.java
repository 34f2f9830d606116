/*
 * Backs the preview pager: one page per MediaInfoEntity, loaded at full-screen size, with GIFs
 * animated only if the picker's options allow it. Video pages show a frame and a play button. The
 * first tap on play creates one MediaPlayerLoader that all pages share, and each tap hands it that
 * page's uri and SurfaceView. The loader's stop and surface callbacks, and the full rebind in
 * stopMediaPlayer, return pages to their frame through showFrame. destroyMediaPlayer releases the
 * loader, so the next tap builds a new one.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaPlayerLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.List;

/**
 * The pages of the preview: an image, or a video's frame with a play button that plays it in
 * place.
 */
public class PrevPagerAdapter extends RecyclerView.Adapter<PrevPagerAdapter.PageHolder> {

    public interface OnItemClickListener {
        /**
         * Returns whether the bars are shown after the tap.
         */
        boolean onItemClick();
    }

    private final Fragment fragment;
    /**
     * The caller's list, not a copy; the owner changes it and sends the notifications.
     */
    private final List<MediaInfoEntity> data;
    /**
     * Read once from the activity-scoped ViewModelPicLib, so the view model must already hold its
     * options when the pager is built.
     */
    private final boolean supportGif;
    private OnItemClickListener onItemClickListener;
    /**
     * Created lazily: null before the first play tap and again after destroyMediaPlayer.
     */
    private MediaPlayerLoader mediaPlayerLoader;

    public PrevPagerAdapter(Fragment fragment, List<MediaInfoEntity> data) {
        this.fragment = fragment;
        this.data = data;
        supportGif = new ViewModelProvider(fragment.requireActivity(), ConstantLegacy.VMPFactory)
                .get(ViewModelPicLib.class).mediaRequestOptions.supportGif;
    }

    public List<MediaInfoEntity> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new PageHolder(LayoutInflater.from(context)
                .inflate(ResUtil.getLayoutId(context, "item_us_pic_lib_preview_pager"), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        MediaInfoEntity entity = data.get(position);
        ImageLoader.getLoader().loadBitmap(holder.thumb, entity, ImageLoader.SizeType.FULL_SCREEN, supportGif);
        // Resets a recycled page that was playing: the frame is shown, the surface hidden, and the
        // play button shown only for videos.
        showFrame(holder, entity.mediaType == ConstantLegacy.MediaType.VIDEO);
        // The listener is called without a null check, so it must be set before pages can be
        // tapped.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick());
        holder.play.setOnClickListener(v -> {
            if (mediaPlayerLoader == null) {
                mediaPlayerLoader = new MediaPlayerLoader(fragment.requireContext());
            }
            holder.play.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the thumbnail's place in the layout while the video
            // plays.
            holder.thumb.setVisibility(View.INVISIBLE);
            // Both callbacks restore the frame, so playback stopping or the surface going away
            // brings the play button back.
            mediaPlayerLoader.setDataSourceAndSurfaceView(entity.uri, holder.surface, new MediaPlayerLoader.OnMediaStateChangedListener() {
                @Override
                public void onMediaStop() {
                    showFrame(holder, true);
                }

                @Override
                public void onSurfaceDestroyed() {
                    showFrame(holder, true);
                }
            });
        });
    }

    private void showFrame(PageHolder holder, boolean video) {
        holder.thumb.setVisibility(View.VISIBLE);
        holder.surface.setVisibility(View.GONE);
        holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
    }

    public void stopMediaPlayer() {
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.stop();
            // Rebinding every page runs showFrame on each one, so whichever page was playing
            // returns to its frame.
            notifyDataSetChanged();
        }
    }

    public void destroyMediaPlayer() {
        if (mediaPlayerLoader != null) {
            // Nulling the field makes the next play tap build a new loader.
            mediaPlayerLoader.destroy();
            mediaPlayerLoader = null;
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final TagImageView thumb;
        final SurfaceView surface;
        /**
         * Found by id name; a view missing from the layout would be null here and fail during
         * binding.
         */
        final View play;

        PageHolder(View view) {
            super(view);
            Context context = view.getContext();
            thumb = view.findViewById(ResUtil.getIdId(context, "iv_us_pic_lib_item_thumb"));
            surface = view.findViewById(ResUtil.getIdId(context, "sv_us_pic_lib_page_video"));
            play = view.findViewById(ResUtil.getIdId(context, "tv_us_pic_lib_page_play"));
        }
    }
}
