/*
 * Owns one ExoPlayer and turns its events into two callbacks. onRangeReset comes once each data
 * source first becomes ready, and onSliderProgress comes every 100 ms from a main-thread Handler
 * loop while play is requested. The listener must be set before the clip becomes ready, or the
 * duration report waits for a later ready state.
 */
package com.jallavio.cropvideo.Cropp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.File;

/**
 * Wraps an ExoPlayer: tells its listener the clip's duration once it is ready, and where playback
 * is while it plays.
 */
public class PlayerController {

    public interface PlaybackListener {
        void onRangeReset(long duration, long position);

        /**
         * limit is the buffered position.
         */
        void onSliderProgress(long position, long duration, long limit);
    }

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final ExoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackListener listener;
    /**
     * Keeps the duration report to one per data source, though the player becomes ready again
     * after seeks or buffering.
     */
    private boolean rangeReported;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSliderProgress(player.getCurrentPosition(), player.getDuration(), player.getBufferedPosition());
            }
            // The loop stops by itself once play is no longer requested.
            if (player.getPlayWhenReady()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public PlayerController(Context context) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !rangeReported && listener != null) {
                    rangeReported = true;
                    listener.onRangeReset(player.getDuration(), player.getCurrentPosition());
                }
            }
        });
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void setDataSource(Context context, String path) {
        rangeReported = false;
        player.setMediaItem(MediaItem.fromUri(android.net.Uri.fromFile(new File(path))));
        player.prepare();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void setPlaying(boolean playing) {
        player.setPlayWhenReady(playing);
        // Removing first keeps a second call from starting a second loop.
        handler.removeCallbacks(progressTick);
        if (playing) {
            handler.post(progressTick);
        }
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void release() {
        // The pending tick is dropped first so it cannot read the released player.
        handler.removeCallbacks(progressTick);
        player.release();
    }
}
