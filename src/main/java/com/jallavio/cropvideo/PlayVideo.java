/*
 * Plays the video whose path arrives in the "path" intent extra, keeping a seek bar and two time
 * labels in step with playback, toggling play and pause, sharing the file and showing banner and
 * interstitial ads. onCreate binds views, loads the video, registers listeners and starts
 * playback; onPrepared then sets the seek bar maximum to the duration in milliseconds and sizes
 * the view. ProgressRunnable refreshes the labels and seek bar every 100 ms through the shared
 * handler; onPlay starts that loop, while pausing, completion, seek-bar dragging and onDestroy
 * remove it. The playbackCompleted flag halts the loop at the end and is cleared when playback
 * restarts.
 */
package com.jallavio.cropvideo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.mycrop.VideoView1;

import java.io.File;

public class PlayVideo extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoView1.PlayPauseListener {
    private TextView currentTimeView;
    /**
     * Last known playback position, written by the progress loop and after a seek-bar drag.
     */
    private int currentPosition;
    private ImageView playPauseButton;
    private File videoFile;
    /**
     * Set at completion and cleared on restart; while it is set, ProgressRunnable neither updates
     * the views nor reschedules itself.
     */
    private boolean playbackCompleted;
    private SeekBar seekBar;
    private TextView durationView;
    private String videoPath;
    private VideoView1 videoView;
    private TextView toolbarTitleView;
    private Toolbar toolbar;
    private RelativeLayout rootLayout;
    private Typeface tf;
    private Handler handler = new Handler();
    private Runnable progressRunnable = new ProgressRunnable();
    /**
     * Grows by 100 on each progress tick, so it counts ticks of the loop rather than reading the
     * player's clock.
     */
    private Long elapsedMillis = 0L;

    @SuppressLint({"DefaultLocale"})
    public static String formatTime(long milliseconds) {
        // Anything under one second, including negative values, shows as 00:00.
        if (milliseconds < 1000L) {
            return String.format("%02d:%02d", 0, 0);
        }
        long totalSeconds = milliseconds / 1000L;
        // Example: 3,725,000 ms is 3725 s, giving 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725
        // - 3720 = 5 seconds, shown as 01:02:05; 125,000 ms has no hours and shows as 02:05.
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds - hours * 3600L) / 60L;
        long seconds = totalSeconds - (hours * 3600L + minutes * 60L);
        return 0L == hours ? String.format("%02d:%02d", minutes, seconds) : String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void bindViews() {
        this.videoView = (VideoView1)this.findViewById(R.id.videoView);
        this.currentTimeView = (TextView)this.findViewById(R.id.tvDuration1);
        this.durationView = (TextView)this.findViewById(R.id.tvDuration);
        this.playPauseButton = (ImageView)this.findViewById(R.id.ivPlayPause);
        this.seekBar = (SeekBar)this.findViewById(R.id.sbVideo);
        this.toolbarTitleView = (TextView)this.findViewById(R.id.toolbarText1);
        // tf must already be loaded, which is why onCreate creates the typeface before calling
        // this method.
        this.toolbarTitleView.setTypeface(tf);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.rootlayout_video);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return ni != null && ni.isConnected();
    }

    private void loadVideoFromIntent() {
        try {
            this.setSupportActionBar(this.toolbar);
            Intent intent = this.getIntent();
            // A missing extra gives a null path, and new File(null) throws a NullPointerException,
            // which is caught below and finishes the activity.
            this.videoPath = intent.getStringExtra("path");
            videoFile = new File(this.videoPath);
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.setVisibility(View.VISIBLE);
            // The title is the text after the last slash, so "/a/b/clip.mp4" shows as "clip.mp4".
            String[] arrStr = this.videoPath.split("/");
            String fileName = arrStr[arrStr.length - 1];
            this.toolbarTitleView.setText(fileName);
        } catch (Exception e) {
            this.finish();
        }

    }

    private void setListeners() {
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(new PlayVideo.PreparedListener());
        // The video view, the overlay clicker, the play button and the share icon all route to
        // onClick, which tells them apart by view id.
        this.videoView.setOnClickListener(this);
        this.videoView.setOnCompletionListener(new PlayVideo.CompletionListener());
        this.findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        this.findViewById(R.id.imgShare).setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    private void showInterstitialAd() {
        // An ad is shown only when SplashActivity has created one and either the shared timer has
        // finished or none has been shown yet, so after the first ad each later one waits for the
        // timer to run out.
        if (SplashActivity.interstitialAd != null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            // On close the listener counts the ad and restarts the timer, which holds back the
            // next ad.
            SplashActivity.interstitialAd.setAdListener(new AdClosedListener());
        }

    }

    // Progress is a percentage of the video length; the result is in whole seconds, as milliseconds.
    public int computeSeekPosition(int seekBarProgress, int videoLength) {
        double percent = (double)seekBarProgress / 100.0D;
        // Whole seconds are kept before scaling: progress 50 with a length of 125,400 ms gives 125
        // s times 0.5 = 62.5 s, truncated to 62 and returned as 62,000 ms.
        int videoLengthInSecond = videoLength / 1000;
        double offset = (double)videoLengthInSecond * percent;
        return (int)offset * 1000;
    }

    @Override
    public void onVideoPause() {
        // Stops the progress loop so the labels stay at the paused position.
        if (this.handler != null && this.progressRunnable != null) {
            this.handler.removeCallbacks(this.progressRunnable);
        }

        this.playPauseButton.setImageResource(R.drawable.ic_play_button);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        // The icon fades in over 500 ms, and fill-after keeps it fully opaque once the animation
        // ends.
        fadeInAnimation.setDuration(500L);
        fadeInAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeInAnimation);
        fadeInAnimation.setAnimationListener(new PlayVideo.PlayIconFadeListener());
    }

    @Override
    public void onPlay() {
        // Restarts the 100 ms progress loop for the new play state.
        this.startProgressUpdates();
        this.playPauseButton.setImageResource(R.drawable.ic_round_pause);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(500L);
        fadeInAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeInAnimation);
        fadeInAnimation.setAnimationListener(new PlayVideo.PauseIconFadeListener());
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the interstitial, if allowed, is then shown only when
        // online.
        super.onBackPressed();
        if (isNetworkConnected()) {
            showInterstitialAd();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videoView:
            case R.id.list_item_video_clicker:
            case R.id.ivPlayPause:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                } else {
                    this.videoView.start();
                    // Clearing the flag lets ProgressRunnable update and reschedule again when a
                    // completed video is played once more.
                    this.playbackCompleted = false;
                }
                break;
            case R.id.imgShare:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                // On API levels above 22 a FileProvider content URI is shared, otherwise a file
                // URI; the MIME type is always video/mp4 whatever the file holds.
                Uri masterVideoUri = Build.VERSION.SDK_INT > 22 ? FileProvider.getUriForFile(this.getApplicationContext(), "com.jallavio.cropvideo.fileprovider", this.videoFile) : Uri.fromFile(this.videoFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, masterVideoUri);
                this.startActivity(Intent.createChooser(shareIntent, "Share Video"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the flag is in place when the layout is
        // attached.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.c_activity_video_play);
        tf = Typeface.createFromAsset(this.getAssets(), "font.ttf");

        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdView mAdView2 = (AdView) this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both banners request ads whether or not a network is present; offline they are only
        // hidden.
        mAdView.loadAd(adRequest);

        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
        AdView mBannerAdView = (AdView) this.findViewById(R.id.adView);
        AdView mBannerAdView2 = (AdView) this.findViewById(R.id.adView2);
        if (!this.isNetworkConnected()) {
            mBannerAdView.setVisibility(View.GONE);
            mBannerAdView2.setVisibility(View.GONE);
        } else {
            mBannerAdView.setVisibility(View.VISIBLE);
            mBannerAdView2.setVisibility(View.VISIBLE);
            // An interstitial can appear as soon as the player opens, under the rules in
            // showInterstitialAd.
            this.showInterstitialAd();
        }

        // Order matters: views must be bound before the intent is read and listeners are set, and
        // the path must be set before start.
        this.bindViews();
        this.loadVideoFromIntent();
        this.setListeners();
        this.videoView.start();
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

        // Removes this app's notification with id 1001, if one is showing.
        notificationManager.cancel(1001);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Stopping playback and removing the pending runnable keep the loop from touching views
        // after the activity is destroyed.
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        this.videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The loop is stopped while the thumb is dragged, so its updates don't move the thumb
        // back.
        this.handler.removeCallbacks(this.progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
        // The value from computeSeekPosition is stored, while the seek itself uses the raw
        // progress, which is in milliseconds because onPrepared sets the seek bar maximum to the
        // duration.
        this.currentPosition = this.computeSeekPosition(seekBar.getProgress(), this.videoView.getDuration());
        this.videoView.seekTo(seekBar.getProgress());
        // The loop resumes only if the video is still playing; while paused, the labels wait for
        // the next onPlay.
        if (this.videoView.isPlaying()) {
            this.startProgressUpdates();
        }

    }

    public void startProgressUpdates() {
        try {
            // Removing any pending run before posting keeps at most one run queued, so repeated
            // calls don't multiply the update rate.
            this.handler.removeCallbacks(this.progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first update comes 100 ms later.
        this.handler.postDelayed(this.progressRunnable, 100L);
    }

    class AdClosedListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // A count above zero makes showInterstitialAd wait for the timer, and restarting the
            // timer sets timerFinished back to false on its first tick.
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Setting the flag first makes any queued progress run return without rescheduling.
            PlayVideo.this.playbackCompleted = true;
            PlayVideo.this.handler.removeCallbacks(PlayVideo.this.progressRunnable);
            if (mp != null) {
                // Both labels show the full duration at the end.
                PlayVideo.this.currentTimeView.setText(PlayVideo.formatTime(mp.getDuration()));
                PlayVideo.this.durationView.setText(PlayVideo.formatTime(mp.getDuration()));
            }

            if (PlayVideo.this.handler != null && PlayVideo.this.progressRunnable != null) {
                PlayVideo.this.handler.removeCallbacks(PlayVideo.this.progressRunnable);
            }

            PlayVideo.this.playPauseButton.setImageResource(R.drawable.ic_play_button);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
            fadeInAnimation.setDuration(500L);
            fadeInAnimation.setFillAfter(true);
            PlayVideo.this.playPauseButton.startAnimation(fadeInAnimation);
            // The completion fade only makes sure the play icon is visible.
            fadeInAnimation.setAnimationListener(new CompletionListener.CompletionFadeListener());
        }

        class CompletionFadeListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                PlayVideo.this.playPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like the other fade listeners, this one only forces the play/pause icon visible when its
     * fade starts.
     */
    class PauseIconFadeListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            PlayVideo.this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    class PlayIconFadeListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            PlayVideo.this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                // Moves to 100 ms into the video as soon as it is ready.
                mp.seekTo(100);
                // From here on seek bar units are milliseconds, which onStopTrackingTouch and
                // ProgressRunnable rely on.
                PlayVideo.this.seekBar.setMax(mp.getDuration());
                PlayVideo.this.currentTimeView.setText(PlayVideo.formatTime(mp.getCurrentPosition()));
                PlayVideo.this.durationView.setText(PlayVideo.formatTime(mp.getDuration()));
                // Fit the video into the screen width and 4/6 of the screen height, keeping its aspect ratio.
                float videoProportion = (float)mp.getVideoWidth() / (float)mp.getVideoHeight();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                PlayVideo.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                // Example: a 1920 × 1080 video on a 1080 × 1920 screen has ratio 1.78 against 1080
                // / 1280 = 0.84, so it takes the full width of 1080 and a height of 1080 / 1.78 =
                // 607; a 720 × 1280 video has ratio 0.56 and gets height 1280 and width 720.
                int screenHeight = (int)((float)(displayMetrics.heightPixels * 4) / 6.0F);
                float screenProportion = (float)screenWidth / (float)screenHeight;
                ViewGroup.LayoutParams lp = PlayVideo.this.videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int)((float)screenWidth / videoProportion);
                } else {
                    lp.width = (int)(videoProportion * (float)screenHeight);
                    lp.height = screenHeight;
                }

                PlayVideo.this.videoView.setLayoutParams(lp);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Once playback has completed, the runnable stops reposting itself, ending the chain
            // until startProgressUpdates is called again.
            if (!PlayVideo.this.playbackCompleted) {
                PlayVideo.this.currentPosition = PlayVideo.this.videoView.getCurrentPosition();
                PlayVideo.this.elapsedMillis = PlayVideo.this.elapsedMillis + 100L;
                System.out.println("fffffffffffffffffffffffff      time   " + PlayVideo.this.videoView.getCurrentPosition());
                PlayVideo.this.currentTimeView.setText(PlayVideo.formatTime(PlayVideo.this.videoView.getCurrentPosition()));
                PlayVideo.this.durationView.setText(PlayVideo.formatTime(PlayVideo.this.videoView.getDuration()));
                // Progress is set in milliseconds, matching the maximum set in onPrepared.
                PlayVideo.this.seekBar.setProgress(PlayVideo.this.currentPosition);
                PlayVideo.this.handler.postDelayed(this, 100L);
            }

        }
    }
}
