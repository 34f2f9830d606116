/*
 * Plays one local video on a SurfaceView with a single reused MediaPlayer. The caller passes a
 * uri, a surface and a listener. Playback starts only once that surface exists: the surface
 * callback attaches the display and prepares asynchronously, and the prepared listener then starts
 * the player. Completion and surface destruction are both reported to the listener. Surface
 * destruction also resets the player and unhooks the callback, so the next video needs a new call
 * to setDataSourceAndSurfaceView. destroy releases the player and drops the context and surface.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.IOException;

/**
 * 本地视频播放器
 */
public class MediaPlayerLoader {

    private static final String TAG = "MediaPlayerLoader";

    private Uri mediaUri;
    /**
     * Created together with the loader and reused for every video until destroy; reset returns it
     * to Idle between sources.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private SurfaceHolder.Callback shCallback;
    private SurfaceView surfaceView;
    private OnMediaStateChangedListener listener;
    private Context context;

    public MediaPlayerLoader(Context context) {
        this.context = context;
        init();
    }

    public void setDataSourceAndSurfaceView(
            Uri uri, SurfaceView sv, OnMediaStateChangedListener lsn) {
        mediaUri = uri;
        listener = lsn;

        try {
            // The reset must come first, because MediaPlayer accepts setDataSource only in the
            // Idle state. If setDataSource throws, the uri and listener are already stored, but
            // the surface is never hooked up, so nothing plays.
            this.reset();
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "设置视频资源失败！");
            return;
        }
        surfaceView = sv;
        // Adding the callback is what leads to playback, since surfaceCreated prepares the player;
        // making the view visible lets its surface be created.
        surfaceView.getHolder().addCallback(shCallback);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * 重置资源，准备下一次播放
     */
    public void reset() {
        this.stop();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * 判断mediaPlayer是否正在播放资源
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 停止播放当前视频
     */
    public void stop() {
        // MediaPlayer.stop is called only while playing; reset returns the player from any other
        // state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        this.stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Once this is null, stop and reset skip the player.
        mediaPlayer = null;
        context = null;
        surfaceView = null;
    }

    /**
     * 是否是当前正在播放的视频
     */
    public boolean isCurrentMedia(Uri uri) {
        // True only while playing and when uri equals the uri from the last
        // setDataSourceAndSurfaceView call.
        return mediaPlayer.isPlaying() && this.mediaUri.equals(uri);
    }

    private void init() {
        // prepareAsync from surfaceCreated ends here, and playback starts at once.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
        });

        mediaPlayer.setOnCompletionListener(mp -> {
            // The listener field is read when playback completes, so it is the listener from the
            // latest setDataSourceAndSurfaceView call.
            if (listener != null) {
                listener.onMediaStop();
            }
        });

        shCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
                // Preparing here, after setDisplay, makes sure the player has a surface before it
                // starts.
                mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onSurfaceDestroyed();
                }
                // This returns the player to Idle, so the callback leaves the surface: a new data
                // source must be set, which adds it again, before the surface can play again.
                holder.removeCallback(this);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                }
            }
        };
    }

    public interface OnMediaStateChangedListener {
        void onMediaStop();
        void onSurfaceDestroyed();
    }

}
