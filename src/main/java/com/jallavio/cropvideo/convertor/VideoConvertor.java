/*
 * Lets the user play the video named by the "input_path" intent extra, pick a time range on a
 * two-thumb slice bar, choose one of ten output types, and pass all of that to SavingActivity.
 * Once the player is prepared, the view and its container are resized to the video's aspect ratio,
 * the bar is set to span the whole duration, and a runnable that reposts every 300 ms moves the
 * bar's play cursor and pauses at the right thumb. The play image and togglePlayback share the
 * same play/pause steps, and both seek to the left thumb before starting. Banner and interstitial
 * ads are shown only when a network connection is active, and the interstitial is also gated by
 * static state held in SplashActivity.
 */
package com.jallavio.cropvideo.convertor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.mycrop.VideoSliceSeekBarH;

import java.util.Formatter;
import java.util.Locale;

/**
 * Registered as the slice bar's listener near the end of onCreate, so thumb drags arrive in
 * onSeekBarValueChanged.
 */
public class VideoConvertor extends AppCompatActivity implements VideoSliceSeekBarH.SeekBarListener {

    private Button type1Button;
    private Button type2Button;
    private Button type3Button;
    private Button type4Button;
    private Button type5Button;
    private Button type6Button;
    private Button type7Button;
    private Button type8Button;
    private Button type9Button;
    private Button type10Button;
    private RelativeLayout videoContainer;
    private VideoView videoView;
    private ImageView playImage;
    LinearLayout saveLayout;
    VideoSliceSeekBarH sliceSeekBar;

    private TextView progressText;//左边的开始文本
    /**
     * After any thumb change this shows the right thumb's time, not only the video's full length.
     */
    private TextView durationText;

    /**
     * One buffer and formatter are reused by every Util.getStringForTime call; both are created in
     * onCreate, so no time formatting may run before it.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;

    /**
     * Set from VideoView.getDuration in onPrepared, in milliseconds; it is 0 until then.
     */
    private long videoDuration;
    private String inputPath;
    /**
     * Holds the tag (0 to 9) of the chosen type button; it stays 0 if no button is clicked, and it
     * is sent to SavingActivity as the "p" extra.
     */
    private int selectedType;

    /**
     * While the video plays, each run moves the bar's play cursor and pauses through
     * togglePlayback once the position reaches the right thumb. It only reposts itself while
     * playing, so the loop stops after a pause. Every run, playing or not, also unblocks the slice
     * and refreshes it.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                sliceSeekBar.setPlayingProgress(pos);//移动游标,
                // Example: with the right thumb at 7500 and a run reading 7600, playback pauses;
                // because runs are 300 ms apart, the stop can pass the right thumb by up to about
                // that much.
                if (videoView.isPlaying() && pos >= sliceSeekBar.getRightProgress()) {
                    togglePlayback();//到达右边界时暂停
                }

                videoView.postDelayed(progressUpdater, 300);
            }
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.refreshSliceState();
        }
    };

    /**
     * All ten buttons are reset to the unselected background before the chosen one gets the
     * selected background, so only one looks selected. The int cast of the tag relies on onCreate
     * having set an Integer tag on every button.
     */
    private void selectButton(Button selectedButton) {
        selectedButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.btn_bounce));
        type1Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type2Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type3Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type4Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type5Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type6Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type7Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type8Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type9Button.setBackgroundResource(R.drawable.backgroundbutton2);
        type10Button.setBackgroundResource(R.drawable.backgroundbutton2);
        selectedButton.setBackgroundResource(R.drawable.backgroundbutton);
        selectedType = (int) selectedButton.getTag();
    }

    /**
     * Pausing keeps the current position and posts one more updater run so the slice is unblocked.
     * Starting always seeks to the left thumb first, so playback begins at the start of the slice
     * rather than where it paused.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.refreshSliceState();
            videoView.postDelayed(progressUpdater, 300);
            playImage.setImageResource(R.drawable.ic_pllay);
        } else {
            videoView.seekTo((int) sliceSeekBar.getLeftProgress());
            videoView.start();
            videoView.postDelayed(progressUpdater, 300);
            sliceSeekBar.setPlayingProgress(sliceSeekBar.getLeftProgress());
            playImage.setImageResource(R.drawable.ic_pause);
        }
    }

    String[] supportedExtensions = {
            ".mp3", ".3gp", ".mp4", ".avi", ".mov", ".mkv", ".m2ts", ".mts", ".ts", ".flv"
    };

    /**
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo gives null when no network is active.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showInterstitialAd() {
        // Only when the ad exists and either the timer has finished or no ad has been shown yet
        if (SplashActivity.interstitialAd != null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            // The listener is attached right after show, so closing this ad runs
            // InterstitialTimerCallback.
            SplashActivity.interstitialAd.setAdListener(new InterstitialTimerCallback());
        }
    }

    /**
     * The player seeks to minThumb only while getSelectedThumb reports 1, so the frame follows
     * that thumb. Both time labels are refreshed on every change.
     */
    @Override
    public void onSeekBarValueChanged(long minThumb, long maxThumb) {
        if (sliceSeekBar.getSelectedThumb() == 1) {
            videoView.seekTo((int) minThumb);
        }
        durationText.setText(Util.getStringForTime(timeBuilder, timeFormatter, maxThumb));
        progressText.setText(Util.getStringForTime(timeBuilder, timeFormatter, minThumb));
    }

    /**
     * On close it adds one to SplashActivity.adShownCount and starts SplashActivity.splashTimer;
     * these two values feed the condition in showInterstitialAd.
     */
    class InterstitialTimerCallback extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.adShownCount++; // Increment the adShownCount
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_convertor);

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        videoView = findViewById(R.id.vedio);
        videoContainer = findViewById(R.id.videoview_addaudio_parentLayout);
        playImage = findViewById(R.id.playy);
        saveLayout = findViewById(R.id.save);

        type1Button = findViewById(R.id.type1);
        // The tags 0 to 9 on the ten buttons are what selectButton stores as selectedType;
        // changing them changes the type value sent to SavingActivity.
        type1Button.setTag(0);
        type2Button = findViewById(R.id.type2);
        type2Button.setTag(1);
        type3Button = findViewById(R.id.type3);
        type3Button.setTag(2);
        type4Button = findViewById(R.id.type4);
        type4Button.setTag(3);
        type5Button = findViewById(R.id.type5);
        type5Button.setTag(4);
        type6Button = findViewById(R.id.type6);
        type6Button.setTag(5);
        type7Button = findViewById(R.id.type7);
        type7Button.setTag(6);
        type8Button = findViewById(R.id.type8);
        type8Button.setTag(7);
        type9Button = findViewById(R.id.type9);
        type9Button.setTag(8);
        type10Button = findViewById(R.id.type10);
        type10Button.setTag(9);

        type1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type1Button);
            }
        });

        // Set up click listeners for other buttons...

        type2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type2Button);
            }
        });

        type3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type3Button);
            }
        });

        type4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type4Button);
            }
        });

        type5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type5Button);
            }
        });

        type6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type6Button);
            }
        });

        type7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type7Button);
            }
        });

        type8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type8Button);
            }
        });

        type9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type9Button);
            }
        });

        type10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(type10Button);
            }
        });

        // loadAd below runs whatever the network check gives; without a connection the banner is
        // only hidden.
        AdView mAdView = findViewById(R.id.adView);
        // Check if the device has an open internet connection
        if (isNetworkAvailable()) {
            mAdView.setVisibility(View.VISIBLE);

            showInterstitialAd();
        } else {
            // No internet, hide the banner ad
            mAdView.setVisibility(View.GONE);
        }
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build(); // test device id
        mAdView.loadAd(adRequest);

        progressText = this.findViewById(R.id.tvProgress);//进度时间
        durationText = this.findViewById(R.id.tvDuration);//总时间
        sliceSeekBar = findViewById(R.id.tmbProgress);
        Intent intent = getIntent();
        // The launching activity supplies this path, and it is forwarded unchanged as the
        // "videopath" extra.
        inputPath = intent.getStringExtra("input_path");
        // Any exception here is printed, and the rest of onCreate still runs.
        try {
            videoView.setVideoPath(inputPath);
            videoView.setMediaController(null);
            videoView.requestFocus();
        } catch (Exception e) {
            System.out.println("cbsdbcds   1111111    " + e);
            e.printStackTrace();
        }

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "max" extra is the slice length, not the right edge. With left 2000 and right
                // 7500, start is 2000 and length is 5500.
                long start = sliceSeekBar.getLeftProgress();
                long length = sliceSeekBar.getRightProgress() - sliceSeekBar.getLeftProgress();

                // The time text rounds to whole seconds, so it is given the whole seconds only and
                // the millisecond part is appended. For 5500 ms this gives "0:05.500".
                String startText = Util.getStringForTime(timeBuilder, timeFormatter, start - start % 1000);
                String lengthText = Util.getStringForTime(timeBuilder, timeFormatter, length - length % 1000);

                // String.format pads the remainder to three digits, so 2050 ms becomes "0:02.050"
                // rather than "0:02.50".
                startText = startText + "." + String.format("%03d", start % 1000);
                lengthText = lengthText + "." + String.format("%03d", length % 1000);
                System.out.println("ffffffff........" + length + " " + start + " " + (length - start));

                Intent i = new Intent(VideoConvertor.this, SavingActivity.class);
                i.putExtra("videopath", inputPath);
                i.putExtra("min", startText);
                i.putExtra("max", lengthText);
                i.putExtra("p", selectedType);
                // "gap" carries the same slice length as raw milliseconds, cast to int.
                i.putExtra("gap", (int) length);
                startActivity(i);
                System.out.println("cbsdbcds     222222222222222");
                // finish closes this screen, so going back from SavingActivity does not return
                // here.
                finish();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                videoView.start();

                float videoProportion = (float) videoWidth / (float) videoHeight;

                int screenWidth = videoContainer.getWidth(); // Get the width of the container
                int screenHeight = videoContainer.getHeight(); // Get the height of the container

                float screenProportion = (float) screenWidth / (float) screenHeight;

                ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();

                // Example: a 1920×1080 video (ratio about 1.78) in a 1080×1200 container (ratio
                // 0.9) is the wider of the two, so it gets width 1080 and height 1080 / 1.78 ≈
                // 607. A video narrower than the container would instead take the full height.
                if (videoProportion > screenProportion) {
                    videoLayoutParams.width = screenWidth;
                    videoLayoutParams.height = (int) (screenWidth / videoProportion);
                } else {
                    videoLayoutParams.width = (int) (screenHeight * videoProportion);
                    videoLayoutParams.height = screenHeight;
                }

                videoView.setLayoutParams(videoLayoutParams); // Apply the adjusted video view size

                // The container is set to exactly the video's fitted size, using FrameLayout
                // params, the type a FrameLayout parent expects.
                FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(videoLayoutParams.width, videoLayoutParams.height);

                videoContainer.setLayoutParams(containerLayoutParams); // Resize the container to the video
                // Playback was already started above, so the polling loop starts here and the icon
                // shows pause.
                videoView.postDelayed(progressUpdater, 300);
                playImage.setImageResource(R.drawable.ic_pause);
                videoDuration = videoView.getDuration();
                System.out.println("dddddddd......." + videoDuration);
                // The bar's maximum is set before the thumbs, so the right thumb can be placed at
                // the full duration.
                sliceSeekBar.setMaxValue(videoDuration);
                sliceSeekBar.setLeftProgress(0);
                sliceSeekBar.setRightProgress(videoDuration);
                sliceSeekBar.setProgressMinDiff(0);
            }
        });
        sliceSeekBar.setSeekBarChangeListener(this);
        // When the video ends, only the icon resets; the slice bar's cursor and thumbs stay where
        // they are.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playImage.setImageResource(R.drawable.ic_pllay);
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same two branches as togglePlayback. Pausing posts one updater run
                // to unblock the slice, and playing restarts from the left thumb.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    sliceSeekBar.setSliceBlocked(false);
                    sliceSeekBar.refreshSliceState();
                    videoView.postDelayed(progressUpdater, 300);
                    playImage.setImageResource(R.drawable.ic_pllay);
                } else {
                    videoView.seekTo((int) sliceSeekBar.getLeftProgress());
                    videoView.start();
                    videoView.postDelayed(progressUpdater, 300);
                    sliceSeekBar.setPlayingProgress(sliceSeekBar.getLeftProgress());
                    playImage.setImageResource(R.drawable.ic_pause);
                }

            }
        });
    }
}
