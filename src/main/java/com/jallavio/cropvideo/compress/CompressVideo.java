/*
 * Plays a chosen video, lets the user mark a trim range, and picks a compression percent whose
 * estimated output size is computed from the source file length. onCreate finds the views, builds
 * timeline thumbnails and loads the video. Once the player is prepared, onVideoPrepared fits the
 * view, reads the duration and centers the range. The range thumbs, the playhead seek bar, the
 * ProgressHandler loop and the position listeners all share videoDuration, startPosition and
 * endPosition in milliseconds. Confirming a percent from 20 to 80 starts
 * Create_video_audio_Service with the settings, then polls its static progress and status flags
 * every 50 ms until it opens PlayVideo or posts a notification.
 */
package com.jallavio.cropvideo.compress;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.listeners.ErrorListener;
import com.jallavio.cropvideo.listeners.ProgressListener;
import com.jallavio.cropvideo.listeners.RangeSeekListener;
import com.jallavio.cropvideo.listeners.ReadyCallback;
import com.jallavio.cropvideo.view.ProgressBarView;
import com.jallavio.cropvideo.view.RangeSeekBarView;
import com.jallavio.cropvideo.view.RangeThumb;
import com.jallavio.cropvideo.view.TimeLineView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CompressVideo extends AppCompatActivity {

    private static final String TAG = "CompressVideo";
    /**
     * Up to two decimals with trailing zeros dropped, so 38.1469 prints as "38.15" and 2.0 prints
     * as "2".
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");
    /**
     * Read from the "type" intent extra and forwarded to the service as "type"; the value "boom"
     * also sets the title and a 10,000 selection length in onCreate.
     */
    String videoType;
    /**
     * Playhead bar whose progress is treated as thousandths of videoDuration by setSeekPosition,
     * onSeekProgress and onSeekStopped.
     */
    private SeekBar handlerSeekBar;
    private RangeSeekBarView rangeSeekBar;
    private ProgressBarView progressBarView;
    private VideoView videoView;
    private RelativeLayout loadingLayout;
    private LinearLayout aspectRatioLayout;
    private LinearLayout playLayout;
    private ImageView playButton;
    private TextView playText;

    private MaterialProgressBar loadingProgressBar;
    private TextView loadingText;

    private TextView titleText,
            fiveTextView,
            sixTextView;

    Button okButton,cancelButton;
    RelativeLayout settingDialog,settingDialog2;
    LinearLayout settingsLayout;

    private String selectedVideoPath;
    private IndicatorSeekBar compressSeekBar;

    private LinearLayout cutterLayout;
    private LinearLayout cutterButton;
    private RelativeLayout videoContainer;
    private TimeLineView timeLineView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    /**
     * Order matters: index 0 is the range-end checker added in setupListeners and index 1 is
     * progressBarView, which notifyProgress(false) reaches by index.
     */
    private List<ProgressListener> positionListeners;
    private Uri videoUri;
    private boolean isCreating;
    /**
     * Milliseconds, and 0 until onVideoPrepared reads it; notifyProgress and setSeekPosition test
     * for 0 before dividing by it.
     */
    private int videoDuration = 0;
    /**
     * Length of the range that resetTrimRange centers in the video; if it exceeds videoDuration,
     * the whole video is selected instead.
     */
    private int selectionDuration;
    /**
     * Trim range bounds in milliseconds from the start of the video, written by onRangeChanged and
     * resetTrimRange and used to clamp the playhead and stop playback.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private int selectedDuration;
    /**
     * Sent to the service as the "selectedtype" extra; nothing shown here changes it from 1.
     */
    private int selectedType = 1;
    /**
     * Created when the activity object is built, so it is bound to the thread that builds the
     * activity.
     */
    private final ProgressHandler handler = new ProgressHandler(this);

    /**
     * Kept in a field so showNotification can remove the pending poll from the handler it is
     * given.
     */
    private Runnable progressChecker;
    /**
     * Dimensions reported by the MediaPlayer when prepared, sent to the service as "mpW" and
     * "mpH".
     */
    private int playerWidth, playerHeight;
    /**
     * Keys 0 to 9, each holding the same scaled bitmap, handed to the timeline view in onCreate.
     */
    private LongSparseArray<Bitmap> thumbnails = new LongSparseArray<>();
    /**
     * Taken from the first frame via MediaMetadataRetriever in onCreate; they stay 0 if that frame
     * cannot be read.
     */
    private int videoWidth;
    private int videoHeight;

    private TextView compressedSizeText;
    private TextView originalSizeText;
    /**
     * The selected video file; every size label is computed from its length.
     */
    private File sourceFile;
    private String outputPath;
    private File outputFile;
    /**
     * Each of these is invoked only when non-null.
     */
    private ErrorListener errorListener;
    private ReadyCallback readyCallback;


    /**
     * Drives the position loop: each message pushes the current position to all position
     * listeners, then reposts itself 10 ms later while the video plays. Once playback stops, the
     * loop ends until a caller sends another message; the message code is ignored. The weak
     * reference lets a queued message find the activity gone instead of holding it.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<CompressVideo> activityRef;

        ProgressHandler(CompressVideo activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped and the loop ends.
            CompressVideo activity = this.activityRef.get();
            if (activity != null) {
                if (activity.videoView != null) {
                    activity.notifyProgress(true);
                    if (activity.videoView.isPlaying()) {
                        sendEmptyMessageDelayed(0, 10);
                    }
                }
            }
        }
    }

    /**
     * Requests banner ads for both ad views. It then decides visibility from the current
     * connection, and shows the shared interstitial only when a network is present.
     */
    private void setupAds() {

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        AdView adView = findViewById(R.id.adView);
        AdView adView2 = findViewById(R.id.adView2);
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);

            showInterstitial();
        }
    }

    /**
     * The overridden onAdClosed bumps the shown count and restarts the splash timer, which gates
     * the next showInterstitial.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }



    /**
     * Shows the interstitial held by SplashActivity when it exists and either the splash timer has
     * finished or no ad has been shown yet. The listener installed afterwards counts the showing
     * and restarts that timer when the ad is closed.
     */
    private void showInterstitial() {
        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.timerFinished || SplashActivity.adShownCount==0) {


                System.out.println("qqqqqqqqqqqqq    333333333     ");


                SplashActivity.interstitialAd.show();
                SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());
            }
        }
    }

    /**
     * value is a thumb value in percent. Thumb 0 is the start thumb and 1 is the end thumb,
     * matching the indexes used in resetTrimRange. For example, 120,000 ms at 25 gives 30,000 ms.
     * The playhead is always moved back to the start of the range.
     */
    private void onRangeChanged(int thumbIndex, float value) {
        switch (thumbIndex) {
            case 0:
                // The float product is truncated to whole milliseconds, for example 90,000 ms at
                // 33.3 gives 29,970.
                startPosition = (int) (videoDuration * value / 100L);
                videoView.seekTo(startPosition);
                break;
            case 1:
                endPosition = (int) (videoDuration * value / 100L);
                videoView.seekTo(endPosition);
                break;
            default:
                break;
        }
        // The bar marker goes to startPosition even after the end thumb moved, while the video
        // frame shows the moved thumb's own position.
        setSeekPosition(startPosition);
        updateLabels();
    }

    /**
     * Converts bar progress to milliseconds and, for user drags only, snaps the bar back inside
     * the trim range. For example, with a 60,000 ms video and startPosition 10,000, progress 100
     * maps to 6,000 and the bar is reset to progress 166. The video itself is repositioned later
     * by onSeekStopped.
     */
    private void onSeekProgress(int progress, boolean fromUser) {
        int seekPos = (int) (((long) videoDuration) * progress / 1000L);
        if (fromUser) {
            if (seekPos < startPosition) {
                seekPos = startPosition;
                setSeekPosition(seekPos);
            } else if (seekPos > endPosition) {
                seekPos = endPosition;
                setSeekPosition(seekPos);
            }
        }
    }

    /**
     * Fits the video inside videoContainer, keeping the aspect ratio. A 1920x1080 video (1.78) in
     * a 1080x1200 container (0.9) is wider, so it gets width 1080 and height 607. A taller video
     * instead takes the full height and a proportional width.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        playerWidth = mp.getVideoWidth();
        playerHeight = mp.getVideoHeight();
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        int screenWidth = videoContainer.getWidth();
        int screenHeight = videoContainer.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        videoView.setLayoutParams(lp);

        // The container gets FrameLayout params of the fitted size, so it shrinks around the
        // video; the cast assumes its parent accepts FrameLayout params.
        lp = new FrameLayout.LayoutParams(lp.width, lp.height);
        videoContainer.setLayoutParams(lp);
        // Start followed by pause leaves the player paused with the Play icon and label showing.
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");


        // The player is paused, so the handler reports the position once and does not repost.
        handler.sendEmptyMessage(2);
        // Until this line videoDuration is 0, so seek and progress math earlier does nothing.
        videoDuration = videoView.getDuration();
        // Replaces the length set in onCreate with the full duration, so resetTrimRange selects
        // the whole video. With odd durations 1 ms is lost, for example 9,999 gives 0 to 9,998.
        setSelectionDuration(videoDuration);
        resetTrimRange();
        updateLabels();
        if (null != readyCallback) {
            readyCallback.onReady();

        }

    }

    /**
     * Builds a "Video Created" notification that opens SplashActivity with the output path in
     * "share_path", "delete" false and "server" 1. It then stops polling and finishes the activity
     * before posting. On Android O and later, the notification is built for
     * "exampleServiceChannel", and the channel is created before notify.
     */
    private void showNotification(Handler compressHandler) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder.setSmallIcon(getNotificationIcon()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Created");
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.putExtra("share_path", outputPath);
        notificationIntent.putExtra("delete", false);
        notificationIntent.putExtra("server", 1);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps
        // its identity but takes these newest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        compressHandler.removeCallbacks(progressChecker);
        // finish() only marks the activity for closing; the rest of this method still runs and
        // posts the notification.
        finish();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "exampleServiceChannel",
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);


        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 means a later completion replaces the earlier notification.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Runs when the user releases the playhead: it seeks to the dragged position and resumes
     * playback from there.
     */
    private void onSeekStopped(SeekBar seekBar) {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        // Progress is in thousandths of the duration; long math keeps videoDuration * progress
        // from overflowing int.
        int seekPos = (int) (((long) videoDuration) * seekBar.getProgress() / 1000L);
        videoView.seekTo(seekPos);
        // The message is queued here but handled after this method returns on the same thread, so
        // start() has already run when the handler checks isPlaying.
        handler.sendEmptyMessage(2);

        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        // Only progressBarView (index 1) is updated; the range-end check is skipped.
        notifyProgress(false);
    }

    /**
     * Sends position, duration and an integer percent to the listeners, for example 15,000 of
     * 60,000 gives 25. When allListeners is true, listener 0 also pauses at the range end or moves
     * the playhead bar.
     */
    private void notifyProgress(boolean allListeners) {
        if (videoDuration == 0) return;  // prevent divide by zero error
        int position = videoView.getCurrentPosition();
        if (allListeners) {
            for (ProgressListener item : positionListeners) {
                item.updateProgress(position, videoDuration, (position * 100) / videoDuration);
            }
        } else {
            positionListeners.get(1).updateProgress(position, videoDuration, (position * 100) / videoDuration);

        }
    }

    /**
     * Before Lollipop, compares the package of the top running task with this app's package. From
     * Lollipop on, returns true when this process is foreground or visible. Otherwise it returns
     * whether the keyguard is showing, so a locked screen also counts as foreground.
     */
    private boolean isAppInForeground(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            boolean isActivityFound = tasks.get(0).topActivity.getPackageName().toLowerCase()
                    .equals(context.getPackageName().toLowerCase());

            return isActivityFound;
        } else {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }

            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.inKeyguardRestrictedInputMode();
        }
    }

    /**
     * Drops the milliseconds and shows hours only when non-zero, for example 3,725,000 ms gives
     * "1:02:05" and 65,500 ms gives "01:05".
     */
    public static String formatTime(int timeInMills) {
        int timeInSeconds = timeInMills / 1000;
        int seconds = timeInSeconds % 60;
        int minutes = (timeInSeconds / 60) % 60;
        int hours = timeInSeconds / 3600;

        Formatter mFormatter = new Formatter();

        String formattedTime = hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();

        return formattedTime;
    }

    /**
     * Called from listener 0 during the handler loop. Reaching endPosition pauses the video, which
     * also ends the loop because the handler reposts only while playing.
     */
    private void checkPlaybackPosition(int position) {
        if (videoView == null) return;
        if (position >= endPosition) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            if (handlerSeekBar != null) {
                setSeekPosition(position);
            }
        }
    }

    /**
     * Long math avoids int overflow on 1000 * position; for example 30,000 of 120,000 gives
     * progress 250.
     */
    private void setSeekPosition(int position) {
        if (videoDuration > 0) {
            long pos = 1000L * position / videoDuration;
            handlerSeekBar.setProgress((int) pos);
        }
    }

    /**
     * Must run after onCreate has found the views, because progressBarView and settingsLayout are
     * used directly. The two position listeners are added in the order notifyProgress relies on.
     */
    private void setupListeners() {
        // handle positionListeners to change the position of the time view inside seek bar
        // and set the text to it
        positionListeners = new ArrayList<>();
        positionListeners.add(new ProgressListener() {
            @Override
            public void updateProgress(int time, int max, float scale) {
                checkPlaybackPosition(time);
            }
        });
        positionListeners.add(progressBarView);

        // Pauses the video and shows both halves of the compression settings dialog; ok, cancel
        // and back close it again.
        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                Animation bounceAnimation = AnimationUtils.loadAnimation
                        (getApplicationContext(), R.anim.btn_bounce);
                settingsLayout.startAnimation(bounceAnimation);

                settingDialog.setVisibility(View.VISIBLE);
                settingDialog2.setVisibility(View.VISIBLE);

                Animation animBounce = AnimationUtils.loadAnimation
                        (getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.ivDone).startAnimation(animBounce);

            }
        });

        // Toggles the cutter panel, sliding it down when visible and up when hidden.
        cutterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation bounceAnimation = AnimationUtils.loadAnimation
                        (getApplicationContext(), R.anim.btn_bounce);
                cutterButton.startAnimation(bounceAnimation);
                if (cutterLayout.getVisibility() == View.VISIBLE) {
                    Animation slidedownAnimation = AnimationUtils.loadAnimation
                            (getApplicationContext(), R.anim.slidedown);
                    cutterLayout.setAnimation(slidedownAnimation);
                    cutterLayout.setVisibility(View.INVISIBLE);
                } else {
                    Animation slideupAnimation = AnimationUtils.loadAnimation
                            (getApplicationContext(), R.anim.slideup);
                    cutterLayout.setAnimation(slideupAnimation);
                    cutterLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // A confirmed single tap on the video toggles playback, restarting from startPosition when
        // paused.
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        togglePlayback();
                        return true;
                    }
                });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int more) {
                if (null != errorListener) {
                    errorListener.onError("Something went wrong reason : " + what);
                }
                // Returning false leaves the error unhandled, so under MediaPlayer's contract the
                // completion listener runs next and rewinds to startPosition.
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Every touch on the video is consumed here after the gesture detector sees it.
                return true;
            }
        });

        // progressBarView is registered first, so it receives each range event before
        // onRangeChanged.
        rangeSeekBar.addRangeSeekListener(progressBarView);
        rangeSeekBar.addRangeSeekListener(new RangeSeekListener() {
            @Override
            public void onCreate(RangeSeekBarView rsbv, int thumbIndex, float value) {

            }

            @Override
            public void onSeek(RangeSeekBarView rsbv, int thumbIndex, float value) {
                onRangeChanged(thumbIndex, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rsbv, int thumbIndex, float value) {

            }

            @Override
            public void onSeekStop(RangeSeekBarView rsbv, int thumbIndex, float value) {
                // Releasing either thumb restarts playback from startPosition.
                resumePlayback();
            }
        });

        handlerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekStopped(seekBar);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onVideoPrepared(mediaPlayer);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });

        okButton=findViewById(R.id.ok);
        cancelButton=findViewById(R.id.cancel);
        settingDialog=findViewById(R.id.setting_dialouge);
        settingDialog2=findViewById(R.id.setting_dialouge2);




        // An empty click listener makes the panel clickable, so taps on it are consumed by the
        // panel.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });



        // Closing the dialog resumes playback but sends no handler message, so the position loop
        // is not restarted here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);

                videoView.start();
                playButton.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden whether or not the percent was accepted.
                onConfirmCompress();
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Lollipop and later get the ic_videos drawable; older versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }

    /**
     * Insets the playhead bar so its thumb center lines up with the range thumb centers. The
     * timeline and progress bar are inset by the range thumb half width. For example, a range half
     * width of 20 and a playhead thumb 30 wide give bar margins of 5 and strip margins of 20.
     */
    private void alignSeekBars() {
        RangeThumb rangeThumb = rangeSeekBar.getThumbs().get(0);
        int leftThumbsHalfWidth = rangeThumb.getHalfWidth();
        int thumbHalfWidth = handlerSeekBar.getThumb().getMinimumWidth() / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) handlerSeekBar.getLayoutParams();
        lp.setMargins(leftThumbsHalfWidth - thumbHalfWidth, 0,
                leftThumbsHalfWidth - thumbHalfWidth, 0);

        RelativeLayout.LayoutParams timelineParam = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        timelineParam.setMargins(leftThumbsHalfWidth, 0,
                leftThumbsHalfWidth, 0);
        timeLineView.setLayoutParams(timelineParam);

        RelativeLayout.LayoutParams progressbarParam = (RelativeLayout.LayoutParams) progressBarView.getLayoutParams();
        progressbarParam.setMargins(leftThumbsHalfWidth, 0,
                leftThumbsHalfWidth, 0);
        progressBarView.setLayoutParams(progressbarParam);
    }

    /**
     * Scales the file length by (100 - percent) and picks MB, KB or B with strictly-greater
     * thresholds, so exactly 1024 bytes prints "1024 B". For example, 50,000,000 bytes at 20 gives
     * 40,000,000 bytes, shown as "38.15 MB"; percent 0 gives the original size. It throws
     * IllegalArgumentException when the path is not a regular file.
     */
    public String estimateCompressedSize(File file, int percent) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        double result = (double) (file.length() * (100 - percent) / 100);

        if (result > 1024 * 1024)
            return SIZE_FORMAT.format(result / (1024 * 1024)) + " MB";
        if (result > 1024)
            return SIZE_FORMAT.format(result / 1024) + " KB";
        return SIZE_FORMAT.format(result) + " B";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onConfirmCompress() {
        // Accepts only percents from 20 to 80 inclusive; anything else just shows a toast.
        if (compressSeekBar.getProgress()>=20&&compressSeekBar.getProgress()<=80) {

            startCompression();

        } else {
            Toast.makeText(this, "Please Select Suitable compress percent", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls the service's static fields every 50 ms on a Handler bound to the calling thread. Each
     * pass shows the progress percent, then ends on isStopped, handles isCompleted, or reposts
     * itself.
     */
    private void startProgressPolling() {

        final Handler compressHandler = new Handler();
        progressChecker = new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread already, so runOnUiThread executes the update
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });


                // On failure, polling ends and the loading layout is hidden, which also re-enables
                // back navigation.
                if (Create_video_audio_Service.isStopped) {
                    compressHandler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(CompressVideo.this, "Failed ", Toast.LENGTH_SHORT).show();
                } else if (Create_video_audio_Service.isCompleted) {
                    compressHandler.removeCallbacks(this);
                    // On completion, the service is stopped and the output is scanned into the
                    // media store before any screen change.
                    stopService(new Intent(CompressVideo.this, Create_video_audio_Service.class));
                    MediaScannerConnection.scanFile(CompressVideo.this,
                            new String[]{
                                    Create_video_audio_Service.outputPath},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            }
                    );
                    // In the background, the result is announced by notification; in the
                    // foreground, PlayVideo opens with the output path.
                    if (!isAppInForeground(CompressVideo.this)) {
                        showNotification(compressHandler);
                    } else {
                        compressHandler.removeCallbacks(this);
                        Intent intent = new Intent(getApplicationContext(), PlayVideo.class);
                        intent.putExtra("path", Create_video_audio_Service.outputPath);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    compressHandler.postDelayed(progressChecker, 50);
                }
            }
        };
        compressHandler.postDelayed(progressChecker, 50);
    }

    /**
     * Playing from paused always seeks to startPosition first, so this restarts the range rather
     * than resuming.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            handler.sendEmptyMessage(2);
            videoView.seekTo(startPosition);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }
    }

    /**
     * Pauses while the playhead is dragged; only the progress bar is refreshed.
     */
    private void onSeekStarted() {
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        videoView.pause();
        notifyProgress(false);
    }

    /**
     * Centers a selectionDuration window in the video. For example, 120,000 ms with a 10,000
     * selection gives 55,000 to 65,000 and thumb values 45 and 54 after integer division. When the
     * selection is longer than the video, the whole video is used and the thumbs are left as they
     * were.
     */
    private void resetTrimRange() {
        if (videoDuration >= selectionDuration) {
            startPosition = videoDuration / 2 - selectionDuration / 2;
            endPosition = videoDuration / 2 + selectionDuration / 2;

            rangeSeekBar.setThumbValue(0, startPosition * 100 / videoDuration);
            rangeSeekBar.setThumbValue(1, endPosition * 100 / videoDuration);

        } else {
            startPosition = 0;
            endPosition = videoDuration;
        }
        setSeekPosition(startPosition);
        videoView.seekTo(startPosition);
        rangeSeekBar.refreshThumbs();
    }

    private void updateLabels() {
        // Recomputed from the bounds each time, so the labels stay consistent with the thumbs.
        selectedDuration = endPosition - startPosition;

        durationText.setText("Duration : " + formatTime(selectedDuration));
        endTimeText.setText(formatTime(endPosition));
        startTimeText.setText(formatTime(startPosition));
    }

    /**
     * Rewinds to startPosition and restarts the position loop before playing.
     */
    private void resumePlayback() {
        videoView.seekTo(startPosition);
        handler.sendEmptyMessage(2);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
    }

    /**
     * Playback stops at the end; the player is rewound to startPosition but not restarted.
     */
    private void onPlaybackCompleted() {
        videoView.seekTo(startPosition);
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network counts only if one is active and connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Public with a View parameter, so a layout onClick attribute can name it; it does nothing.
     */
    public void dummy(View view) {

    }

    /**
     * Both the player and the timeline load the same URI. Player preparation finishes later and
     * triggers onVideoPrepared.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();
        timeLineView.setVideo(this.videoUri);
    }

    public void setSelectionDuration(int selectionDuration) {
        this.selectionDuration = selectionDuration;
    }

    /**
     * Builds a timestamped .mp4 path under the app folder on external storage when it is mounted,
     * or under internal files otherwise. It starts the service with the trim, size and compression
     * settings, shows the loading layout and begins polling.
     */
    public void startCompression() {
        File moviesDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            moviesDir = Environment.getExternalStorageDirectory();
        } else {
            moviesDir = this.getFilesDir();
        }

        File dir = new File(moviesDir.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/CompressVideo/");
        dir.mkdirs();
        String fileName = "/compress_video_" + (System.currentTimeMillis()) + ".mp4";
        outputFile = new File(dir, fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // The service receives whole seconds, for example 95,400 ms becomes 95.
        long videoDuration = videoView.getDuration() / 1000;
        outputPath = outputFile.getAbsolutePath();
        MediaScannerConnection.scanFile(CompressVideo.this,
                new String[]{outputPath},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                }
        );

        isCreating = true;

        // Already checked to be 20 to 80 by onConfirmCompress.
        int percent = compressSeekBar.getProgress();

        Intent serviceIntent = new Intent(CompressVideo.this, Create_video_audio_Service.class);
        serviceIntent.putExtra("type", videoType);
        serviceIntent.putExtra("level", percent);
        serviceIntent.putExtra("selectedVideoPath", selectedVideoPath);

        serviceIntent.putExtra("outputMyvideoAudio", outputPath);
        serviceIntent.putExtra("selectedtype", selectedType);
        serviceIntent.putExtra("videoduration",(int) videoDuration);

        serviceIntent.putExtra("mpW", playerWidth);
        serviceIntent.putExtra("mpH", playerHeight);


        startService(serviceIntent);

        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The loading layout stays visible until the job ends, and onBackPressed uses it to block
        // leaving mid-compression.
        startProgressPolling();
    }



    /**
     * Back first closes an open settings dialog and resumes playback. While the loading layout is
     * visible, it shows a toast and stays on screen; only otherwise does it leave normally.
     */
    @Override
    public void onBackPressed() {


        if (settingDialog.getVisibility()==View.VISIBLE){

            settingDialog.setVisibility(View.GONE);
            settingDialog2.setVisibility(View.GONE);

            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");

        }
        else {
            if (loadingLayout.getVisibility() == View.VISIBLE) {

                Toast.makeText(CompressVideo.this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();

            } else {
                super.onBackPressed();
            }
        }
    }



    /**
     * Order matters here. Views are found first, then the source file and sizes, thumbnails and
     * frame size, selection length and URI, and only then listeners, seek bar alignment and ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_compress);

        handlerSeekBar = findViewById(R.id.handlerTop);
        progressBarView = findViewById(R.id.timeVideoView);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        timeLineView = findViewById(R.id.timeLineView);
        videoContainer = findViewById(R.id.videoview_addaudio_parentLayout);
        videoView = findViewById(R.id.video_loader);
        startTimeText = findViewById(R.id.textSize);
        durationText = findViewById(R.id.textTimeSelection);
        endTimeText = findViewById(R.id.textTime);
        settingsLayout = findViewById(R.id.settings);
        cutterLayout = findViewById(R.id.cutterlay);
        cutterButton = findViewById(R.id.cutterrr);
        aspectRatioLayout = findViewById(R.id.ivAspectRatio);
        playLayout = findViewById(R.id.ivPlay);
        playButton = findViewById(R.id.play_button);
        playText = findViewById(R.id.play_text);


        loadingLayout = findViewById(R.id.loadingLayout);
        loadingProgressBar = findViewById(R.id.progressbar);
        loadingText = findViewById(R.id.textview_loading);

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_pllay);
                    playText.setText("Play");
                    videoView.pause();
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    playText.setText("Pause");
                }
            }
        });


        // The "path" extra is used both as a file path and, in setVideoUri, as a URI string.
        selectedVideoPath = getIntent().getStringExtra("path");
        videoType = getIntent().getStringExtra("type");

        titleText=findViewById(R.id.onetv);
        fiveTextView=findViewById(R.id.fivetv);
        sixTextView=findViewById(R.id.sixtv);
        compressSeekBar = findViewById(R.id.compress_seekbar);
        // This listener reads compressedSizeText and sourceFile, assigned below; it only uses them
        // when the user drags.
        compressSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                compressedSizeText.setText("Compressed Video size :" + estimateCompressedSize(sourceFile, seekParams.progress));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                compressedSizeText.setText("Compressed Video size :" + estimateCompressedSize(sourceFile, seekBar.getProgress()));


            }
        });

        compressedSizeText = findViewById(R.id.video_size);
        originalSizeText = findViewById(R.id.video_size_original);

        sourceFile = new File(selectedVideoPath);
        // Percent 0 makes the estimate equal the original file size.
        originalSizeText.setText("Original Video size :" + estimateCompressedSize(sourceFile, 0));
        compressedSizeText.setText("Compressed Video size :" + estimateCompressedSize(sourceFile, 20));


        // One micro thumbnail is scaled to a square of frames_video_height and stored ten times.
        // If scaling throws, the exception is printed and the unscaled bitmap is stored.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(selectedVideoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        int width = getApplicationContext().getResources().
                getDimensionPixelOffset(R.dimen.frames_video_height);
        for (int i = 0; i < 10; i++) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            thumbnails.put(i, bitmap);
        }
        timeLineView.thumbnails = thumbnails;

        // Only the first frame is read, for its width and height; on any failure these stay 0.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        File file = new File(selectedVideoPath);
        metaRetriever.setDataSource(file.getAbsolutePath());
        Bitmap frame;
        try {

            frame = metaRetriever.getFrameAtTime();
            metaRetriever.release();

            videoHeight = frame.getHeight();
            videoWidth = frame.getWidth();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Either length is later replaced by the full duration in onVideoPrepared.
        if (videoType.equals("boom")) {
            titleText.setText("Boomerang Video");
            setSelectionDuration(10 * 1000);

        } else {
            setSelectionDuration(10);
        }

        // Preparation completes asynchronously, so the prepared listener registered in
        // setupListeners right after is in place when it fires.
        setVideoUri(Uri.parse(selectedVideoPath));
        setupListeners();
        // Reads the range seek bar's first thumb, so it needs the range bar's thumbs already
        // created.
        alignSeekBars();

        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");

        setupAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
