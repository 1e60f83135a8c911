/*
 * Prepares a MediaPlayer for the file of the "path" extra and starts it at once. While it plays, a
 * 200 ms Handler loop copies the position to the seek bar and time, and the user's seeks go back
 * to the player. The seek bar counts milliseconds, so positions pass between it and the player
 * unchanged.
 */
package com.jallavio.cropvideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Plays the audio file of the "path" extra, with play/pause, a seek bar and the times, titled with
 * the file name.
 */
public class PlayAudio extends AppCompatActivity {

    private final Handler handler = new Handler();
    private MediaPlayer player;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;

    /**
     * Reschedules only while playing, so pausing or reaching the end ends the loop.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(player.getCurrentPosition());
            currentTimeView.setText(PlayVideo.formatTime(player.getCurrentPosition()));
            if (player.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        String path = getIntent().getStringExtra("path");
        // The title is the text after the last "/"; a path without one is shown whole.
        String[] parts = path.split("/");
        ((TextView) findViewById(R.id.toolbarText1)).setText(parts[parts.length - 1]);
        playPauseButton = findViewById(R.id.ivPlayPause);
        seekBar = findViewById(R.id.sbAudio);
        currentTimeView = findViewById(R.id.tvDuration1);
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() works synchronously. On failure the screen closes and returns before any
            // listener is set, and onDestroy still releases the player.
            player.prepare();
        } catch (IOException e) {
            Toast.makeText(this, "This file cannot be played", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        seekBar.setMax(player.getDuration());
        ((TextView) findViewById(R.id.tvDuration)).setText(PlayVideo.formatTime(player.getDuration()));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Only the icon changes here; the tick loop ends on its own because the player is
                // no longer playing.
                playPauseButton.setImageResource(R.drawable.ic_play_button);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlaying(!player.isPlaying());
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's moves seek; the tick's own setProgress calls come with fromUser
                // false.
                if (fromUser) {
                    player.seekTo(progress);
                    currentTimeView.setText(PlayVideo.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        // Removing the pending tick first keeps two loops from running at once.
        handler.removeCallbacks(progressTick);
        if (playing) {
            player.start();
            playPauseButton.setImageResource(R.drawable.ic_round_pause);
            handler.post(progressTick);
        } else {
            player.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_button);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick is stopped before release so it never touches a released player.
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
        }
    }
}
