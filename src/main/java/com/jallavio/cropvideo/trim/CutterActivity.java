/*
 * Lets the user pick a start and end inside one local video, then hands that range to
 * Create_video_audio_Service and waits for the output file. onCreate reads the path and operation
 * type from the intent, builds the timeline thumbnails and frame size, loads the video and wires
 * the listeners; once the player is prepared, onVideoPrepared sizes the view and sets the first
 * selection. Dragging the range thumbs moves startTime and endTime, while WeakHandler polls the
 * player and feeds its position to the listeners list, which pauses at endTime and moves the
 * progress bar. The done button formats the range as time strings, starts the service and polls
 * its static progress fields every 50 ms until it opens PlayVideo or posts a notification.
 */
package com.jallavio.cropvideo.trim;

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
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.jallavio.cropvideo.view.TimeLineView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Positions are kept in milliseconds in startTime, endTime and videoDuration; the seek bar works
 * on a 0..1000 scale and the range thumbs on a 0..100 percent scale, and the helpers below convert
 * between them.
 */
public class CutterActivity extends AppCompatActivity {
    private static final String TAG = CutterActivity.class.getSimpleName();
    /**
     * Lives as long as the activity; messages sent to it drive the playback polling loop in
     * WeakHandler.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private SeekBar seekBar;
    String operationType;
    private RangeSeekBarView rangeSeekBar;
    private Button okButton, cancelButton;
    private TimeLineView timeLineView;
    private ProgressBarView progressBarView;
    private VideoView videoView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    private TextView fiveText;
    private TextView sixText;
    private TextView titleText;
    private LinearLayout lowQualityLayout;
    private LinearLayout mediumQualityLayout;
    private LinearLayout highQualityLayout;
    private Uri videoUri;
    private int videoDuration = 0;
    private int endTime = 0;
    /**
     * Holds endTime - startTime in milliseconds, except inside onDoneClicked, where it becomes
     * whole seconds just before the service intent is built.
     */
    private int selectedDuration;
    private Runnable progressChecker;
    private int startTime = 0;
    private int videoWidth, videoHeight;
    /**
     * Length in ms of the window that resetSelection centers on the video; set only through
     * setDuration.
     */
    private int maxDuration;
    /**
     * Filled in setupListeners; the order of the adds matters, see notifyListeners.
     */
    private List<ProgressListener> listeners;
    private ErrorListener errorListener;
    private ReadyCallback readyListener;
    private LinearLayout cutterLayout;
    private String sourcePath;
    private String outputPath;
    private ImageView playButton;
    private LinearLayout playLayout;
    private RelativeLayout videoContainer;
    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressBar;
    private TextView loadingText;
    private TextView playText;
    private File outputFile;
    /**
     * Sent to the service as selectedtype: 1, 2 or 3, set by the three quality rows; starts at 3,
     * the row that highSelected marks.
     */
    private int quality = 3;
    private LinearLayout aspectRatioLayout;
    /**
     * Timeline thumbnails keyed 0..9; onCreate fills every key with the same scaled bitmap.
     */
    private LongSparseArray<Bitmap> thumbnails = new LongSparseArray<>();
    /**
     * Shows the interstitial held by SplashActivity only if it exists and either the splash timer
     * has finished or none has been shown yet. The close listener is attached after show(); it
     * raises the count and restarts the timer, which gates the next call.
     */
    private void showInterstitialAd() {

        if (SplashActivity.interstitialAd != null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");

            SplashActivity.interstitialAd.show();

            SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());

        }

    }

    /**
     * value is a thumb position in percent, and both thumbs map it to ms the same way: a 60000 ms
     * video with value 25 gives 15000. The product is computed in float, so a fractional percent
     * keeps its precision until the int cast. The video seeks to the moved thumb so its frame
     * shows, but the seek bar goes back to startTime whichever thumb moved.
     */
    private void onThumbMoved(int index, float value) {
        switch (index) {
            case 0: {
                startTime = (int) ((videoDuration * value) / 100L);
                videoView.seekTo(startTime);
                break;
            }
            case 1: {
                endTime = (int) ((videoDuration * value) / 100L);
                videoView.seekTo(endTime);
                break;
            }
        }
        setSeekBarPosition(startTime);

        updateTimeLabels();
    }

    /**
     * progress is on the 0..1000 scale, so 250 of a 60000 ms video is 15000 ms. Only user drags
     * are checked: a drag outside startTime..endTime snaps the bar to the nearer edge, and the
     * video is not moved here, since seekToProgress does that on release. setSeekBarPosition calls
     * arrive with fromUser false, so they cannot recurse through this.
     */
    private void clampToSelection(int progress, boolean fromUser) {
        int seekPosition = (int) ((((long) videoDuration) * progress) / 1000L);
        if (fromUser) {
            if (seekPosition < startTime) {
                setSeekBarPosition(startTime);
            } else if (seekPosition > endTime) {
                setSeekBarPosition(endTime);
            }
        }
    }

    /**
     * Fits the video into the container while keeping its aspect ratio. A 1080x1920 container
     * (0.5625) and a 1920x1080 video (1.78) take the first branch and give 1080 wide by 607 high;
     * a portrait video in the same container takes the else branch and fills the height.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        int screenWidth = videoContainer.getWidth();
        int screenHeight = videoContainer.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Set layout dimensions
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        videoView.setLayoutParams(lp);
        // The container is then shrunk to the same size, so it wraps the video with no border.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
        videoContainer.setLayoutParams(params);
        // Starting and then pausing puts a frame on screen while leaving playback stopped with the
        // Play icon.
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        // Message 2 triggers one notifyListeners(true) pass; the player is paused, so WeakHandler
        // does not repeat it.
        handler.sendEmptyMessage(2);
        videoDuration = videoView.getDuration();

        // maxDuration becomes the full length here and replaces the value set in onCreate, so
        // resetSelection takes its first branch: start 0 and end 2 * (videoDuration / 2), so 60000
        // gives 0..60000 and 60001 also gives 0..60000.
        setDuration(videoDuration);
        resetSelection();
        updateTimeLabels();
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    /**
     * Posts a completion notification that opens SplashActivity with the output path as
     * share_path. It stops the polling runnable on the given handler and finishes this activity
     * before posting. On Android O and later the channel is created before notify, because a
     * notification on a missing channel is not shown there. Id 0 and request code 0 with
     * FLAG_UPDATE_CURRENT mean a later notification replaces this one and its extras.
     */
    private void showCreatedNotification(final Handler handler) {
        NotificationCompat.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            notification = new NotificationCompat.Builder(this);
        }
        notification.setSmallIcon(getNotificationIcon());
        notification.setAutoCancel(true);
        notification.setContentTitle(getResources().getString(R.string.app_name));
        notification.setContentText("Video Created");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("share_path", outputPath);
        intent.putExtra("delete", false);
        intent.putExtra("server", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        handler.removeCallbacks(progressChecker);
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "exampleServiceChannel",
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, notification.build());
    }

    /**
     * Runs when the user releases the seek bar: it maps progress 0..1000 back to ms, seeks and
     * resumes. The message to handler is handled only after this method returns on the main
     * thread, when start() has already run, so the WeakHandler loop can keep polling while the
     * video plays. The last call refreshes only the progress bar.
     */
    private void seekToProgress(SeekBar seekBar) {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        int newPosition = (int) (((long) videoDuration) * seekBar.getProgress() / 1000L);
        videoView.seekTo(newPosition);
        handler.sendEmptyMessage(2);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        notifyListeners(false);
    }

    /**
     * Does nothing until videoDuration is known, which also keeps the percentage from dividing by
     * zero. The percent is an integer: 15000 of 60000 gives 25. With allListeners true, listener 0
     * runs onPlaybackPosition, which may pause at endTime.
     */
    private void notifyListeners(boolean allListeners) {
        if (videoDuration == 0) {
            return;
        }
        int playerPosition = videoView.getCurrentPosition();
        if (allListeners) {
            for (ProgressListener listener : listeners) {
                listener.updateProgress(playerPosition, videoDuration, (playerPosition * 100) / videoDuration);
            }
        } else {
            // Index 1 is progressBarView because of the add order in setupListeners. When allListeners
            // is false, only the bar is updated and onPlaybackPosition is skipped, so a seek in
            // progress is not paused or clamped again. Reordering those adds changes which
            // listener this hits.
            listeners.get(1).updateProgress(playerPosition, videoDuration, (playerPosition * 100) / videoDuration);
        }
    }

    /**
     * From API 21 on, the process importance decides: foreground or visible counts, and so does a
     * locked keyguard, in which case the caller opens PlayVideo instead of posting a notification.
     * Older versions compare the package of the top running task with this app's package, ignoring
     * case.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcess);
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode()) {
                return true;
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (taskInfo.get(0).topActivity.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits ms into hours, minutes and seconds and drops the leftover ms. 75000 gives 01:15 and
     * 3725000 gives 1:02:05; hours appear only from 3600000 on and are not zero padded.
     */
    public static String formatTime(int timeInMilSeconds) {
        int totalSeconds = timeInMilSeconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        Formatter timeFormat = new Formatter();
        return hours > 0 ? timeFormat.format("%d:%02d:%02d", hours, minutes, seconds).toString() : timeFormat.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Callback of listener 0. Reaching or passing endTime pauses and shows Play, and the seek bar
     * is not moved then; otherwise the bar follows playback.
     */
    private void onPlaybackPosition(int currentPosition) {
        if (videoView == null) {
            return;
        }
        if (currentPosition >= endTime) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            if (seekBar != null) {
                setSeekBarPosition(currentPosition);
            }
        }
    }

    /**
     * Converts ms to the 0..1000 scale in long arithmetic, so 1000 * position cannot overflow;
     * 15000 of 60000 gives 250. Skipped while the duration is still 0.
     */
    private void setSeekBarPosition(int position) {
        if (videoDuration > 0) {
            long pos = 1000L * position / videoDuration;
            seekBar.setProgress((int) pos);
        }
    }

    /**
     * Must run after onCreate has looked up settingsLayout and the quality texts and checkboxes,
     * because the handlers below use them.
     */
    private void setupListeners() {
        // Mark all the handlers for the listening
        listeners = new ArrayList<ProgressListener>();
        listeners.add(
                new ProgressListener() {
                    @Override
                    public void updateProgress(int currentPosition, int duration, float progress) {
                        onPlaybackPosition(currentPosition);
                    }
                });
        listeners.add(progressBarView);
        findViewById(R.id.ivDone).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.ivDone).startAnimation(myAnim);
                onDoneClicked();
            }
        });
        // A confirmed single tap on the video toggles playback; the touch listener below feeds
        // every event to this detector and consumes it.
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        togglePlayback();
                        return true;
                    }
                });

        // Returning false leaves VideoView to go on with its own error handling after
        // errorListener is told the what code.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError("Something went wrong reason : " + what);
                }
                return false;
            }
        });

        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // progressBarView gets range events first, then the handler that moves startTime or
        // endTime; releasing a thumb plays from startTime.
        rangeSeekBar.addRangeSeekListener(progressBarView);
        rangeSeekBar.addRangeSeekListener(new RangeSeekListener() {
            public void onCreate(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
            }

            public void onSeek(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                onThumbMoved(thumbIndex, value);
            }

            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
            }

            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                playFromStart();
            }
        });
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                clampToSelection(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToProgress(seekBar);
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer playMedia) {
                onVideoPrepared(playMedia);
            }
        });

        // At the end of the file, playback returns to startTime without starting again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetToStart();
            }
        });
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        lowQualityLayout = findViewById(R.id.set1);
        mediumQualityLayout = findViewById(R.id.set2);
        highQualityLayout = findViewById(R.id.set3);
        settingDialog = findViewById(R.id.setting_dialouge);
        settingDialog2 = findViewById(R.id.setting_dialouge2);
        // Pauses and opens both parts of the settings dialog, which cancel, OK and back close
        // again.
        settingsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                Animation myAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                settingsLayout.startAnimation(myAnim);
                settingDialog.startAnimation(myAnim1);
                settingDialog.setVisibility(View.VISIBLE);
                settingDialog2.setVisibility(View.VISIBLE);
            }
        });
        // Cancel and OK do the same thing: hide the dialog and resume. A quality row sets quality
        // the moment it is tapped, so cancel does not undo the choice.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);
                videoView.start();
                playButton.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);
                videoView.start();
                playButton.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");

            }
        });
        // Each quality row sets quality and highlights its own text and checkbox while clearing
        // the other two, so one row stays selected.
        lowQualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.less).startAnimation(myAnim);
                quality = 1;
                lowText.setTextColor(getResources().getColor(R.color.seleeee));
                mediumText.setTextColor(getResources().getColor(R.color.black));
                highText.setTextColor(getResources().getColor(R.color.black));
                lowCheck.setChecked(true);
                mediumCheck.setChecked(false);
                highCheck.setChecked(false);
            }
        });
        mediumQualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.medium).startAnimation(myAnim);
                quality = 2;
                lowText.setTextColor(getResources().getColor(R.color.black));
                highText.setTextColor(getResources().getColor(R.color.black));
                mediumText.setTextColor(getResources().getColor(R.color.seleeee));
                lowCheck.setChecked(false);
                mediumCheck.setChecked(true);
                highCheck.setChecked(false);
            }
        });
        highQualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.high).startAnimation(myAnim);
                quality = 3;
                lowText.setTextColor(getResources().getColor(R.color.black));
                mediumText.setTextColor(getResources().getColor(R.color.black));
                highText.setTextColor(getResources().getColor(R.color.seleeee));
                lowCheck.setChecked(false);
                mediumCheck.setChecked(false);
                highCheck.setChecked(true);
            }
        });


    }

    /**
     * From Lollipop on, the ic_videos drawable is the small icon; otherwise the launcher icon.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }

    /**
     * Insets the timeline and progress bar by half a range thumb on each side, so their ends line
     * up with the thumb centers at 0 and 100 percent. The seek bar gets the same inset minus half
     * its own thumb width, so 20 - 30 / 2 = 5 px, and its thumb center covers the same span.
     * rangeSeekBar must already hold at least one thumb.
     */
    private void alignHandles() {
        int width = rangeSeekBar.getThumbs().get(0).getHalfWidth();
        int seekThumbHalfWidth = seekBar.getThumb().getMinimumWidth() / 2;
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        parms.setMargins(width - seekThumbHalfWidth, 0, width - seekThumbHalfWidth, 0);
        RelativeLayout.LayoutParams newparms = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        newparms.setMargins(width, 0, width, 0);
        timeLineView.setLayoutParams(newparms);
        RelativeLayout.LayoutParams newp = (RelativeLayout.LayoutParams) progressBarView.getLayoutParams();
        newp.setMargins(width, 0, width, 0);
        progressBarView.setLayoutParams(newp);
    }

    /**
     * Both checks work in whole seconds: a 900 ms selection is rejected as under one second, and a
     * 59500 ms selection of a 60000 ms video passes as 59 < 60, but a selection with as many whole
     * seconds as the video is refused.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onDoneClicked() {
        selectedDuration = endTime - startTime;
        if ((selectedDuration / 1000) < 1) {
            Toast.makeText(getApplicationContext(), "Please select more than 0 sec duration", Toast.LENGTH_SHORT).show();
        } else {
            if ((selectedDuration / 1000) < (videoDuration / 1000)) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                // Below an hour formatTime gives mm:ss, so "00:" is put in front to make hh:mm:ss;
                // 15000 gives 00:00:15.
                String startString = (startTime < 3600000 ? "00:" : "") + formatTime(startTime);
                // This second time string carries the selection length, not the end position. For
                // example, start 15000 and length 20000 give "00:00:15" and "00:00:20". From an
                // hour on, formatTime already gives h:mm:ss.
                String durationString = (selectedDuration < 3600000 ? "00:" : "") + formatTime(selectedDuration);
                // Turned into whole seconds only after durationString was built from the ms value;
                // startCutService sends this count as videoduration.
                selectedDuration = selectedDuration / 1000;
                startCutService(startString, durationString);

            } else {
                Toast.makeText(getApplicationContext(), "Please select part which you want to cut..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Polls the service state until the output video is done
    private void startProgressPolling() {
        // The handler binds to the calling thread, the main thread when the done button starts
        // this, so the runnable runs there every 50 ms and reads the service's static progress,
        // isStopped and isCompleted on each tick.
        final Handler timerHandler = new Handler();
        progressChecker = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });
                // isStopped is checked before isCompleted: the overlay hides and polling ends
                // without opening anything.
                if (Create_video_audio_Service.isStopped) {
                    timerHandler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(CutterActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
                } else if (Create_video_audio_Service.isCompleted) {
                    timerHandler.removeCallbacks(this);
                    stopService(new Intent(CutterActivity.this, Create_video_audio_Service.class));
                    // Scans the output so that it appears in the media library; the callback does
                    // nothing.
                    MediaScannerConnection.scanFile(CutterActivity.this,
                            new String[]{outputPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    // In the background the notification path ends polling and finishes the
                    // activity; in the foreground PlayVideo opens with the output path.
                    boolean isForeground = isAppInForeground(CutterActivity.this);
                    if (!isForeground) {
                        showCreatedNotification(timerHandler);
                    } else {
                        timerHandler.removeCallbacks(this);
                        Intent intent = new Intent(getApplicationContext(), PlayVideo.class);
                        intent.putExtra("path", outputPath);
                        startActivity(intent);
                        CutterActivity.this.finish();
                    }
                } else {
                    // Neither flag is set, so poll again in 50 ms.
                    timerHandler.postDelayed(progressChecker, 50L);
                }
            }
        };
        timerHandler.postDelayed(progressChecker, 50L);

    }

    /**
     * Play always restarts at startTime instead of resuming, and sends message 2 so the polling
     * loop starts again.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            handler.sendEmptyMessage(2);
            videoView.seekTo(startTime);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }
    }

    /**
     * Runs when the user grabs the seek bar; pausing lets WeakHandler's loop stop, and only the
     * progress bar is refreshed.
     */
    private void onSeekStart() {
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        videoView.pause();
        notifyListeners(false);
    }

    /**
     * Centers a maxDuration window on the video when it fits: 60000 ms with a maximum of 10000
     * gives 25000..35000, with thumbs at 41 and 58 percent after integer division. A shorter video
     * selects all of it and leaves the thumbs where they are. The seek bar and the player then go
     * to startTime and the thumbs are redrawn.
     */
    private void resetSelection() {
        if (videoDuration >= maxDuration) {
            startTime = ((videoDuration / 2) - (maxDuration / 2));
            endTime = ((videoDuration / 2) + (maxDuration / 2));
            rangeSeekBar.setThumbValue(0, startTime * 100 / videoDuration);
            rangeSeekBar.setThumbValue(1, endTime * 100 / videoDuration);
        } else {
            startTime = 0;
            endTime = videoDuration;
        }
        setSeekBarPosition(startTime);
        videoView.seekTo(startTime);
        rangeSeekBar.refreshThumbs();
    }

    /**
     * Recomputes selectedDuration in ms from the current range, then shows it with both ends.
     */
    private void updateTimeLabels() {
        selectedDuration = endTime - startTime;
        durationText.setText("Duration : " + formatTime(selectedDuration));
        endTimeText.setText(formatTime(endTime));
        startTimeText.setText(formatTime(startTime));

    }

    /**
     * Used when a thumb is released; message 2 restarts the polling loop for this play.
     */
    private void playFromStart() {
        videoView.seekTo(startTime);
        handler.sendEmptyMessage(2);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
    }

    private void resetToStart() {
        videoView.seekTo(startTime);
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests both banners before the network check, then hides both when offline; the
     * interstitial is tried only when online.
     */
    private void loadAds() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView = findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AdView adView1 = findViewById(R.id.adView);
        AdView adView2 = findViewById(R.id.adView2);
        if (!isNetworkAvailable()) {

            adView1.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);

        } else {
            adView1.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);
            showInterstitialAd();

        }
    }

    /**
     * VideoView prepares asynchronously, so the prepared and error listeners that setupListeners
     * attaches afterwards still get the result. timeLineView receives the same URI.
     */
    public void setVideo(Uri videoUri) {
        this.videoUri = videoUri;
        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();
        timeLineView.setVideo(this.videoUri);
    }

    /**
     * Output goes under AppConstants.FOLDER_NAME/Trim_Video on external storage when it is
     * mounted, otherwise under the app's files directory, with a millisecond timestamp in the
     * name. Both branches show the loading overlay, then polling starts.
     */
    public void startCutService(String startString, String durationString) {
        File storageRoot = null;
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            storageRoot = Environment.getExternalStorageDirectory();
        } else {
            storageRoot = getFilesDir();
        }
        // The boom branch always writes mp4 and also passes two fixed intermediate paths, boom1
        // and boom2, plus the frame size read in onCreate.
        if (operationType.equals("boom")) {
            File myDirectory = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Trim_Video/");
            myDirectory.mkdirs();
            File myDirectory2 = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Trim_Video/");
            myDirectory2.mkdirs();
            String fileName = "/Trim_Video" + System.currentTimeMillis() + ".mp4";
            outputFile = new File(myDirectory, fileName);
            outputPath = outputFile.getAbsolutePath();
            File directory = new File(myDirectory2, "/Trim_Video.mp4");
            File directory2 = new File(myDirectory2, "/Trim_Video2_.mp4");
            Intent intent = new Intent(CutterActivity.this, Create_video_audio_Service.class);
            intent.putExtra("type", operationType);
            intent.putExtra("sTime", startString);
            intent.putExtra("tTime", durationString);
            intent.putExtra("selectedVideoPath", sourcePath);
            intent.putExtra("boom1", directory.getAbsolutePath());
            intent.putExtra("boom2", directory2.getAbsolutePath());
            intent.putExtra("outputMyvideoAudio", outputPath);
            intent.putExtra("selectedtype", quality);
            intent.putExtra("videoduration", selectedDuration);
            intent.putExtra("videoWidth", videoWidth);
            intent.putExtra("videoHeight", videoHeight);

            startService(intent);
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            File myDirectory = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/Trim_Video/");
            myDirectory.mkdirs();
            // Other types keep the extension of the source: /a/clip.mov gives mov.
            String ext = sourcePath.substring(sourcePath.lastIndexOf(".") + 1, sourcePath.length());
            String fileName = "/trim_video_" + System.currentTimeMillis() + "." + ext;
            outputFile = new File(myDirectory, fileName);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputPath = outputFile.getAbsolutePath();
            final Intent intent = new Intent(CutterActivity.this, Create_video_audio_Service.class);
            intent.putExtra("type", operationType);
            intent.putExtra("sTime", startString);
            intent.putExtra("tTime", durationString);
            intent.putExtra("selectedVideoPath", sourcePath);
            intent.putExtra("outputMyvideoAudio", outputPath);
            intent.putExtra("selectedtype", quality);
            intent.putExtra("videoduration", selectedDuration);
            startService(intent);
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
        startProgressPolling();
    }

    /**
     * maxDuration is in ms; resetSelection uses it, and onVideoPrepared replaces it with the full
     * length.
     */
    public void setDuration(int duration) {
        maxDuration = duration;
    }

    /**
     * Settings button row, looked up in onCreate and wired in setupListeners.
     */
    LinearLayout settingsLayout;

    /**
     * The two parts of the settings dialog are always shown and hidden together; the visibility of
     * settingDialog alone decides what back does.
     */
    RelativeLayout settingDialog;
    RelativeLayout settingDialog2;

    TextView optionText;

    /**
     * Texts and checkboxes of the three quality rows; the row handlers keep one checkbox checked.
     */
    TextView lowText;

    TextView mediumText;

    TextView highText;

    CheckBox lowCheck;

    CheckBox mediumCheck;

    CheckBox highCheck;

    /**
     * Back first closes an open settings dialog and resumes playback. While the loading overlay is
     * visible a cut is running, so back only shows a toast and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (settingDialog.getVisibility() == View.VISIBLE) {
            settingDialog.setVisibility(View.GONE);
            settingDialog2.setVisibility(View.GONE);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");

        } else {
            if (loadingLayout.getVisibility() == View.VISIBLE) {

                Toast.makeText(this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();
            } else {

                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout has to be set before loadAds and the lookups, since they all call
        // findViewById.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_time_line2);

        loadAds();
        seekBar = this.findViewById(R.id.handlerTop);
        progressBarView = this.findViewById(R.id.timeVideoView);
        rangeSeekBar = this.findViewById(R.id.timeLineBar);
        timeLineView = this.findViewById(R.id.timeLineView);
        videoContainer = this.findViewById(R.id.videoview_addaudio_parentLayout);
        videoView = this.findViewById(R.id.video_loader);
        startTimeText = this.findViewById(R.id.textSize);
        durationText = this.findViewById(R.id.textTimeSelection);
        endTimeText = this.findViewById(R.id.textTime);
        settingsLayout = findViewById(R.id.settings);
        cutterLayout = findViewById(R.id.cutterlay);
        aspectRatioLayout = findViewById(R.id.ivAspectRatio);
        playLayout = findViewById(R.id.ivPlay);
        playButton = findViewById(R.id.play_button);
        playText = findViewById(R.id.play_text);
        loadingLayout = findViewById(R.id.loadingLayout);
        progressBar = findViewById(R.id.progressbar);
        loadingText = findViewById(R.id.textview_loading);
        // Unlike togglePlayback, this resumes from the current position and sends no message to
        // handler.
        playLayout.setOnClickListener(new OnClickListener() {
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

        // Pauses and opens the same settings dialog as settingsLayout.
        aspectRatioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                settingsLayout.startAnimation(myAnim);
                settingDialog.setVisibility(View.VISIBLE);
                settingDialog2.setVisibility(View.VISIBLE);

            }
        });


        // path serves as a file path and, once parsed, as the video URI; type chooses between boom
        // and plain trimming.
        sourcePath = getIntent().getStringExtra("path");
        operationType = getIntent().getStringExtra("type");

        titleText = this.findViewById(R.id.onetv);
        fiveText = this.findViewById(R.id.fivetv);
        sixText = this.findViewById(R.id.sixtv);
        optionText = this.findViewById(R.id.one1tv);
        lowText = this.findViewById(R.id.three1tv);
        mediumText = this.findViewById(R.id.four1tv);
        lowCheck = this.findViewById(R.id.three1tvc);
        mediumCheck = this.findViewById(R.id.four1tvc);
        highCheck = this.findViewById(R.id.five1tvc);
        highText = this.findViewById(R.id.five1tv);
        // The timeline shows one micro thumbnail of the video scaled to a square of
        // frames_video_height, stored under all ten keys. If scaling throws, the error is printed
        // and the previous bitmap is stored.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        int thumbnailListItemDimension = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        Bitmap bitmap = thumbnail;
        for (int i = 0; i < 10; i++) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailListItemDimension, thumbnailListItemDimension, false);
            } catch (Exception e) {

                e.printStackTrace();
            }
            thumbnails.put(i, bitmap);
        }
        timeLineView.thumbnails = thumbnails;
        // Width and height of the frame from getFrameAtTime are kept for the boom service call; if
        // the lookup throws, they stay 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(new File(sourcePath).getAbsolutePath());
        {
            try {
                Bitmap frame = retriever.getFrameAtTime();
                retriever.release();
                videoHeight = frame.getHeight();
                videoWidth = frame.getWidth();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // These values hold only until onVideoPrepared sets maxDuration to the full length.
        if (operationType.equals("boom")) {
            titleText.setText("Boomerang Video");
            setDuration(10000);
        } else {

            setDuration(10);
        }

        // setupListeners needs every view looked up above, and alignHandles runs last.
        setVideo(Uri.parse(sourcePath));
        setupListeners();
        alignHandles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attached to the shared interstitial right after showInterstitialAd shows it.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {

            super.onAdLoaded();

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Each time onAdClosed fires, the shown count rises and the splash timer restarts, so
            // the next interstitial waits for it again.
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
     * cleared reference or a null videoView ends the loop.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<CutterActivity> activityRef;

        WeakHandler(CutterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CutterActivity activity = activityRef.get();
            if (activity == null || activity.videoView == null) {
                return;
            }
            // Every message, whatever its what value, pushes the position to all listeners, which
            // may pause at endTime.
            activity.notifyListeners(true);

            // Repeats every 10 ms only while playing, so a pause ends the loop; it starts again
            // only from the paths that send message 2: onVideoPrepared, seekToProgress,
            // togglePlayback and playFromStart.
            if (activity.videoView.isPlaying()) {
                sendEmptyMessageDelayed(0, 10);
            }
        }
    }
}
