/*
 * Previews a local video, lets the user mark a time range, and starts a background service that
 * extracts that range's audio to an .aac file. A two-handle range bar sets startPosition and
 * endPosition, a top seek bar scrubs within them, and a self-reposting PlaybackHandler feeds the
 * playback position to a listener list that moves the progress bar and pauses at the range end.
 * All positions are milliseconds and stay 0 until onVideoPrepared reads the real duration. After
 * the service starts, static fields on it are polled for progress, and the result opens a player
 * screen or posts a notification.
 */
package com.jallavio.cropvideo.extractaudio;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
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
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.PlayAudio;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ExtractActivity extends AppCompatActivity {
    private static final String TAG = "ExtractActivity";

    private Uri videoUri;
    /**
     * Created with the activity so it is on the main thread's looper; any message to it starts one
     * round of progress updates.
     */
    private final PlaybackHandler playbackHandler = new PlaybackHandler(this);

    private VideoView videoView;
    private TimeLineView timeLineView;
    private RangeSeekBarView rangeSeekBar;
    private SeekBar seekBar;
    private ProgressBarView progressBarView;
    private TextView startTimeText, durationText, endTimeText;
    LinearLayout settingsLayout;
    private LinearLayout cutterLayout, cutterButton, aspectRatioLayout, playLayout;
    private ImageView playButton;
    private TextView playText;
    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressSpinner;
    private TextView loadingText;
    RelativeLayout settingDialog, settingDialog2;
    private RelativeLayout videoContainer;
    Button okButton, cancelButton;
    /**
     * Length in milliseconds that resetSelection centres the default range on; onVideoPrepared
     * overwrites the value set in onCreate with the clip's full duration.
     */
    private int maxDuration;
    /**
     * Positions are milliseconds into the clip, and duration is 0 until the player is prepared,
     * which the seek and progress helpers use as a guard. selectedType is the quality row picked,
     * 1, 2 or 3. selectedDuration holds milliseconds except inside startExtraction, where it is
     * turned into seconds just before being sent to the service.
     */
    private int duration = 0, startPosition = 0, endPosition = 0, selectedType = 1, selectedDuration;
    private String videoPath;
    String videoType;
    private TextView titleText, sixText, fiveText;
    TextView optionText, lowText, mediumText, highText;
    private File outputFile;
    /**
     * Set in startAudioExtraction and reused as the share path in the completion notification's
     * content intent.
     */
    private String outputPath;
    CheckBox lowCheck, mediumCheck, highCheck;
    /**
     * Kept in a field so showCompletionNotification can remove the same runnable from the polling
     * handler.
     */
    private Runnable progressRunnable;
    private LinearLayout lowQualityLayout, mediumQualityLayout, highQualityLayout;
    /**
     * Read from the first frame in onCreate; both stay 0 if that frame cannot be retrieved.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Order matters: index 0 is the range-end check and index 1 is progressBarView, and
     * notifyProgressListeners(false) addresses index 1 directly.
     */
    private List<ProgressListener> progressListeners;
    /**
     * Keyed by thumbnail slot 0 to 9 and handed to TimeLineView in onCreate.
     */
    private LongSparseArray<Bitmap> frameBitmaps = new LongSparseArray<>();
    private ErrorListener errorReporter;
    private ReadyCallback readyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_extract);

        // initialize things

        seekBar = (SeekBar) findViewById(R.id.handlerTop);
        progressBarView = (ProgressBarView) findViewById(R.id.timeVideoView);

        rangeSeekBar = (RangeSeekBarView) findViewById(R.id.timeLineBar);
        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        videoContainer = (RelativeLayout) findViewById(R.id.videoview_addaudio_parentLayout);
        videoView = (VideoView) findViewById(R.id.video_loader);
        startTimeText = (TextView) findViewById(R.id.textSize);
        durationText = (TextView) findViewById(R.id.textTimeSelection);
        endTimeText = (TextView) findViewById(R.id.textTime);

        settingsLayout = (LinearLayout) findViewById(R.id.settings);
        cutterLayout = (LinearLayout) findViewById(R.id.cutterlay);
        cutterButton = (LinearLayout) findViewById(R.id.cutterrr);
        aspectRatioLayout = (LinearLayout) findViewById(R.id.ivAspectRatio);
        playLayout = (LinearLayout) findViewById(R.id.ivPlay);
        playButton = (ImageView) findViewById(R.id.play_button);
        playText = (TextView) findViewById(R.id.play_text);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        progressSpinner = (MaterialProgressBar) findViewById(R.id.progressbar);

        loadingText = (TextView) findViewById(R.id.textview_loading);

        // Unlike a single tap on the video, which goes through togglePlayback and restarts from
        // startPosition, this resumes or pauses at the current position.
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
        // Pauses playback before showing the quality dialog; its ok and cancel buttons and the
        // back key restart playback.
        aspectRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                settingsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                settingDialog.setVisibility(View.VISIBLE);
                settingDialog2.setVisibility(View.VISIBLE);
            }
        });

        // The intent must carry "path" and "type"; a missing "type" makes the equals call below
        // throw.
        videoPath = getIntent().getStringExtra("path");
        videoType = getIntent().getStringExtra("type");

        titleText = findViewById(R.id.onetv);
        fiveText = (TextView) findViewById(R.id.fivetv);
        sixText = (TextView) findViewById(R.id.sixtv);
        optionText = findViewById(R.id.one1tv);
        lowText = findViewById(R.id.three1tv);
        mediumText = findViewById(R.id.four1tv);
        lowCheck = findViewById(R.id.three1tvc);
        mediumCheck = findViewById(R.id.four1tvc);
        highCheck = findViewById(R.id.five1tvc);
        highText = findViewById(R.id.five1tv);

        // generating images for frames
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);

        // The same dimension is used for both sides, so every timeline thumbnail is square.
        int width = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        int height = width;

        // Each of the ten slots gets the same thumbnail scaled to width by height; if scaling
        // throws, the exception is only printed and the current bitmap value is stored as is.
        for (int i = 0; i < 10; i++) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            frameBitmaps.put(i, bitmap);
        }
        // Assigned to a static field, so the bitmaps are shared by every TimeLineView rather than
        // held by this instance.
        TimeLineView.thumbnails = frameBitmaps;

        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        File video = new File(videoPath);
        mr.setDataSource(video.getAbsolutePath());
        // If no frame can be retrieved, reading its size throws, the exception is printed, and
        // frameWidth and frameHeight keep 0.
        try {
            Bitmap frame = mr.getFrameAtTime();
            mr.release();
            frameHeight = frame.getHeight();
            frameWidth = frame.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initializing the max duration

        if (videoType.equals("boom")) {
            titleText.setText("Boomerang Video");
            setMaxDuration(10000);
        } else
            setMaxDuration(10);

        // Must come after the views are found; setupListeners then registers the prepared
        // listener, which fires asynchronously after the VideoView has its URI.
        setVideo(Uri.parse(videoPath));
        setupListeners();
        alignSeekBars();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    /**
     * Wires every control; settingDialog and settingDialog2 are only looked up here, so the aspect
     * ratio click and onBackPressed depend on this having run.
     */
    private void setupListeners() {
        progressListeners = new ArrayList<>();

        progressListeners.add(new ProgressListener() {
            @Override
            public void updateProgress(int currentMillis, int maxMillis, float percent) {
                checkPlaybackEnd(currentMillis);
            }
        });

        // Must stay second in the list because pausePlayback and onSeekStop update only index 1.
        progressListeners.add(progressBarView);

        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.ivDone).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // Builds the time strings from the current range and starts the extraction
                // service; a range under one second only shows a toast.
                startExtraction();
            }
        });
        cutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutterButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // Flips the cutter panel between visible and invisible, keeping its space in the
                // layout.
                cutterLayout.setVisibility(cutterLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Only a confirmed single tap, not part of a double tap, toggles playback.
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        togglePlayback();
                        return true;
                    }
                });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if (errorReporter != null) {
                    errorReporter.onError("Something went wrong reason : " + what);
                }
                // Returning false leaves the VideoView to handle the error after the report.
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Consuming every touch, including ACTION_DOWN, is what lets the gesture detector
                // receive the rest of each touch sequence.
                return true;
            }
        });

        // The progress bar view receives handle moves as well as playback progress.
        rangeSeekBar.addRangeSeekListener(progressBarView);

        rangeSeekBar.addRangeSeekListener(new RangeSeekListener() {
            @Override
            public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // index 0 is the left handle and index 1 the right; value is a percentage of the
                // clip.
                onRangeHandleMoved(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {

            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // Releasing either handle restarts playback from the current start of the range.
                playFromStart();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for programmatic setProgress calls as well, with fromUser false, which is
                // why snapping back inside onSeekProgress does not loop.
                onSeekProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekStop(seekBar);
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
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackCompleted();
            }
        });

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        lowQualityLayout = findViewById(R.id.set1);
        mediumQualityLayout = findViewById(R.id.set2);
        highQualityLayout = findViewById(R.id.set3);
        settingDialog = (RelativeLayout) findViewById(R.id.setting_dialouge);
        settingDialog2 = (RelativeLayout) findViewById(R.id.setting_dialouge2);
        // A click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Cancel does the same as ok; the quality rows store selectedType as soon as they are
        // tapped, so cancelling does not revert a choice.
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
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);
                videoView.start();
                playButton.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");
            }
        });
        // The three rows act as a radio group: each sets selectedType and leaves exactly its own
        // box checked.
        lowQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                lowCheck.setChecked(true);
                mediumCheck.setChecked(false);
                highCheck.setChecked(false);
            }
        });
        mediumQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                lowCheck.setChecked(false);
                mediumCheck.setChecked(true);
                highCheck.setChecked(false);
            }
        });
        highQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 3;
                lowCheck.setChecked(false);
                mediumCheck.setChecked(false);
                highCheck.setChecked(true);
            }
        });

        // banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AdView mAdView2 = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdView adView2 = (AdView) findViewById(R.id.adView2);

        // Both banner views are hidden without an active connection, and the interstitial is only
        // tried when one exists.
        if (!isNetworkAvailable()) {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);

            showInterstitialAd();
        }

    }

    private int getNotificationIcon() {
        // From Lollipop on the small icon comes from a separate drawable; older versions use the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }


    /**
     * Points both the player and the thumbnail timeline at the same URI.
     */
    public void setVideo(Uri videoURI) {
        this.videoUri = videoURI;
        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();

        timeLineView.setVideo(videoUri);
    }

    /**
     * Insets the seek bar, timeline and progress bar so their ends line up with the centres of the
     * range thumbs. For a range thumb half width of 20 px and a seek thumb minimum width of 30 px,
     * the seek bar gets 5 px side margins (20 - 15) so its thumb centre sits 20 px in, matching
     * the 20 px margins of the timeline and progress bar.
     */
    private void alignSeekBars() {
        List<RangeThumb> thumbs = rangeSeekBar.getThumbs();
        int centerStart = thumbs.get(0).getHalfWidth();

        int correctionStart = centerStart - seekBar.getThumb().getMinimumWidth() / 2;

        RelativeLayout.LayoutParams outerParams =
                (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        outerParams.setMargins(correctionStart, 0, correctionStart, 0);

        RelativeLayout.LayoutParams innerParams =
                (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        innerParams.setMargins(centerStart, 0, centerStart, 0);
        timeLineView.setLayoutParams(innerParams);


        RelativeLayout.LayoutParams innerParams2 =
                (RelativeLayout.LayoutParams) progressBarView.getLayoutParams();
        innerParams2.setMargins(centerStart, 0, centerStart, 0);
        progressBarView.setLayoutParams(innerParams2);
    }

    @TargetApi(16)
    private void startExtraction() {
        // The check uses integer seconds, so any range under 1000 ms is rejected. For example,
        // start 5000 and end 5900 give 900 ms, 900 / 1000 = 0, and only the toast is shown.
        selectedDuration = endPosition - startPosition;
        if (selectedDuration / 1000 < 1) {
            Toast.makeText(getApplicationContext(), "Please select more than 0 sec duration", Toast.LENGTH_SHORT).show();
        } else {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
            // The strings are built from milliseconds before selectedDuration is converted to
            // seconds, so these two steps must stay in this order. Below an hour formatTime
            // returns mm:ss, which makes the result 00:mm:ss; from an hour on it gives h:mm:ss.
            String startTime = (startPosition < 3600000 ? "00:" : "") + formatTime(startPosition);
            // Example: start 65000 and end 125000 give "00:01:05" and "00:01:00", then
            // selectedDuration becomes 60.
            String durationTime = (selectedDuration < 3600000 ? "00:" : "") + formatTime(selectedDuration);
            // the service expects the duration in seconds
            selectedDuration /= 1000;
            startAudioExtraction(startTime, durationTime);
        }
    }

    public void startAudioExtraction(String startTime, String durationTime) {
        String dstPath;
        // Writes under the external storage root when it is mounted, otherwise under the app's
        // private files directory.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            dstPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dstPath = getFilesDir().getAbsolutePath();
        }

        File outputDir = new File(dstPath + "/" + AppConstants.FOLDER_NAME + "/Extract_Video/");
        outputDir.mkdirs();
        String extension = videoPath.substring(videoPath.lastIndexOf(".") + 1, videoPath.length());

        // The millisecond timestamp makes each output name distinct between runs; any file already
        // at that path is deleted below.
        String fileName = "/extract_audio" + System.currentTimeMillis() + ".aac";
        outputFile = new File(outputDir, fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        outputPath = outputFile.getAbsolutePath();


        // Every value the service needs travels as an intent extra: the type, start and duration
        // strings, the source and output paths, the quality choice and the duration in seconds.
        Intent i = new Intent(ExtractActivity.this, Create_video_audio_Service.class);
        i.putExtra("type", videoType);
        i.putExtra("sTime", startTime);
        i.putExtra("tTime", durationTime);
        i.putExtra("selectedVideoPath", videoPath);
        i.putExtra("outputMyvideoAudio", outputPath);
        i.putExtra("selectedtype", selectedType);
        i.putExtra("videoduration", selectedDuration);


        startService(i);


        // The loading overlay stays up until the polling runnable sees the service stop or
        // complete.
        if (loadingLayout.getVisibility() != View.VISIBLE)
            loadingLayout.setVisibility(View.VISIBLE);
        pollExtractionProgress();
    }

    /**
     * This polls static fields of the service every 50 ms. isStopped is checked before
     * isCompleted, so a stopped service ends polling, and takes the overlay away, even if it also
     * reports completion.
     */
    private void pollExtractionProgress() {
        final Handler myHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The int cast drops any fraction from the service's progress value before it is
                // shown with a percent sign.
                ExtractActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });

                if (!Create_video_audio_Service.isStopped) {
                    // On completion, polling ends, the service is stopped, and the output file is
                    // handed to the media scanner so it shows up in media libraries.
                    if (Create_video_audio_Service.isCompleted) {
                        myHandler.removeCallbacks(this);
                        Intent intent = new Intent(ExtractActivity.this, Create_video_audio_Service.class);
                        stopService(intent);

                        MediaScannerConnection.scanFile(ExtractActivity.this, new String[]{Create_video_audio_Service.outputPath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });

                        // In the background the user gets a notification; in the foreground the
                        // output opens directly in the PlayAudio screen and this activity
                        // finishes.
                        if (!isAppInForeground(ExtractActivity.this)) {

                            showCompletionNotification(myHandler);
                        } else {
                            myHandler.removeCallbacks(this);
                            Intent playIntent = new Intent(ExtractActivity.this, PlayAudio.class);

                            File shareFile = new File(Create_video_audio_Service.outputPath);
                            // Above API 22 the file is shared as a content URI from the app's
                            // FileProvider authority; on older versions a plain file URI is used.
                            Uri shareUri = Build.VERSION.SDK_INT > 22 ? FileProvider.getUriForFile(ExtractActivity.this,
                                    "com.jallavio.cropvideo.fileprovider", shareFile) : Uri.fromFile(shareFile);

                            // Read and write access to the output is granted to every activity
                            // that can resolve playIntent.
                            List<ResolveInfo> resInfoList = ExtractActivity.this.getPackageManager().queryIntentActivities(playIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                ExtractActivity.this.grantUriPermission(packageName, shareUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            playIntent.putExtra("path", Create_video_audio_Service.outputPath);
                            startActivity(playIntent);
                            finish();
                        }


                    } else {

                        // Neither stopped nor completed yet, so the same runnable is posted again
                        // 50 ms later.
                        myHandler.postDelayed(progressRunnable, 50L);
                    }
                } else {
                    // A stopped service ends polling, hides the overlay and shows a failure toast.
                    myHandler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ExtractActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
                }

            }
        };


        myHandler.postDelayed(progressRunnable, 50L);

    }

    /**
     * From API 21 the process counts as in the foreground when its importance is foreground or
     * visible, and also whenever the keyguard restricts input, so a locked screen counts as
     * foreground. Below API 21 it compares the package of the top task's top activity with this
     * app's package, ignoring case.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcess);
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.inKeyguardRestrictedInputMode();
        }
        //below 21 api
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().toLowerCase().
                equals(context.getPackageName().toLowerCase());
    }

    /**
     * On Android O and later the builder and the channel share the id "exampleServiceChannel";
     * creating a channel that already exists does not make a second one. The content intent opens
     * SplashActivity with the output path, and FLAG_UPDATE_CURRENT with request code 0 replaces
     * the extras of any pending intent already held under that code. Posting with id 0 replaces
     * any earlier notification with the same id.
     */
    private void showCompletionNotification(Handler myHandler) {

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(getResources()
                        .getString(R.string.app_name))
                .setContentText("Video Created");
        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.putExtra("share_path", outputPath);
        resultIntent.putExtra("delete", false);
        resultIntent.putExtra("server", 1);
        PendingIntent resultPending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPending);

        // Stop polling the extraction progress
        myHandler.removeCallbacks(progressRunnable);
        finish();
        NotificationManager notificationManager = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "exampleServiceChannel",
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }

        // Show the notification
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, builder.build());
    }

    /**
     * callback when one of the points is moved. `pointIndex` can be either
     * `left` (0) - or `right` (1)
     */
    private void onRangeHandleMoved(int pointIndex, float pointValueRatio) {
        // Example: with a 60000 ms clip, dragging the left handle to 25.0 gives 60000 * 25 / 100 =
        // 15000 ms. The player seeks to the moved handle for a preview, while the top seek bar is
        // reset to the range start either way.
        switch (pointIndex) {
            case 0:
                startPosition = (int) (duration * pointValueRatio / 100L);
                videoView.seekTo(startPosition);
                break;
            case 1:
                endPosition = (int) (duration * pointValueRatio / 100L);
                videoView.seekTo(endPosition);
                break;
            default:
                break;
        }
        setSeekPosition(startPosition);
        updateTimeLabels();
    }

    /**
     * Sets the top seek bar to the given progress.
     */
    private void setSeekPosition(int positionMs) {
        // Maps milliseconds onto the seek bar's 0 to 1000 scale, for example 15000 of 60000 ms
        // gives 250; before the player is prepared duration is 0 and nothing changes.
        if (duration > 0) {
            long pos = 1000L * positionMs / duration;
            seekBar.setProgress((int) pos);
        }
    }

    /**
     * @param progress progress in the 0 - 1000 range
     * @param fromUser
     */
    private void onSeekProgress(int progress, boolean fromUser) {
        // Example: progress 100 on a 60000 ms clip is 6000 ms; with the range 15000 to 45000 the
        // thumb is snapped back to 15000. Only user drags are clamped.
        int absProgress = (int) ((long) duration * progress / 1000L);
        if (fromUser) {
            if (absProgress < startPosition) {
                setSeekPosition(startPosition);
            } else if (absProgress > endPosition) {
                setSeekPosition(endPosition);
            }
        }
    }

    /**
     * The dragged thumb position is turned back into milliseconds, and the message to
     * playbackHandler restarts its update loop, which stops whenever playback pauses.
     */
    private void onSeekStop(SeekBar seekBar) {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        int position = (int) ((long) duration * seekBar.getProgress() / 1000L);
        videoView.seekTo(position);
        playbackHandler.sendEmptyMessage(2);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        notifyProgressListeners(false);
    }

    private void onVideoPrepared(MediaPlayer mp) {

        // Adjust the size of the video
        // so it fits on the screen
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
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(lp.width, lp.height);
        // The container is resized to the fitted video size, so its parent must lay it out with
        // FrameLayout parameters.
        videoContainer.setLayoutParams(containerParams);

        // Starting and then pausing leaves the player paused with Play shown, and the message to
        // playbackHandler sends one progress update.
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        videoView.pause();

        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        playbackHandler.sendEmptyMessage(2);

        // Because maxDuration is set to the clip's full duration here, resetSelection takes its
        // first branch and selects the whole clip.
        duration = videoView.getDuration();
        setMaxDuration(duration);
        resetSelection();
        updateTimeLabels();

        // readyCallback is only notified when one has been set.
        if (readyCallback != null) {
            readyCallback.onReady();
        }
    }

    /**
     * At the end of the clip the player returns to the range start, paused.
     */
    private void onPlaybackCompleted() {
        videoView.seekTo(startPosition);
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            // The message is queued and handled after this method returns, by which time start()
            // has run, so the handler sees the video playing and keeps reposting.
            playbackHandler.sendEmptyMessage(2);
            videoView.seekTo(startPosition);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }
    }

    private void playFromStart() {
        videoView.seekTo(startPosition);
        playbackHandler.sendEmptyMessage(2);
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
    }

    private void pausePlayback() {
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
        videoView.pause();

        notifyProgressListeners(false);
    }

    /**
     * Resets both pointers to the default position
     */
    private void resetSelection() {
        // Centres a maxDuration-long range on the clip. Example: duration 60000 and maxDuration
        // 60000 give start 30000 - 30000 = 0 and end 60000, so the thumbs go to 0 and 100. For an
        // odd duration such as 60001 the end becomes 60000 and the right thumb 6000000 / 60001 =
        // 99 after integer division. Shorter clips fall back to the whole clip.
        if (duration >= maxDuration) {

            startPosition = duration / 2 - maxDuration / 2;
            endPosition = duration / 2 + maxDuration / 2;

            rangeSeekBar.setThumbValue(0, startPosition * 100 / duration);

            rangeSeekBar.setThumbValue(1, endPosition * 100 / duration);

        } else {
            startPosition = 0;
            endPosition = duration;

        }

        setSeekPosition(startPosition);

        videoView.seekTo(startPosition);

        // Redraws the thumbs after their values change.
        rangeSeekBar.refreshThumbs();
    }

    private void updateTimeLabels() {
        // Refreshes the duration, start and end labels from the current range in milliseconds.
        selectedDuration = endPosition - startPosition;
        durationText.setText("Duration : " + formatTime(selectedDuration));
        endTimeText.setText(formatTime(endPosition));
        startTimeText.setText(formatTime(startPosition));
    }

    /**
     * Example: 65000 ms gives 65 s, which prints as "01:05"; 3725000 ms gives 3725 s, which is 1
     * h, 2 min and 5 s and prints as "1:02:05". Hours are not padded, and below one hour no hours
     * field appears.
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        int remainingSeconds = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;

        Formatter f = new Formatter();

        if (hours > 0)
            return f.format("%d:%02d:%02d", hours, minutes, remainingSeconds)
                    .toString();
        else
            return f.format("%02d:%02d", minutes, remainingSeconds).toString();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * After an interstitial is closed, the shared counter in SplashActivity is increased and its
     * timer restarted; that counter and timer gate the next interstitial.
     */
    class AdCallback extends AdListener {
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
     * Shows the ad preloaded in SplashActivity only when one exists and either its timer has
     * finished or no ad has been shown yet.
     */
    private void showInterstitialAd() {
        if (SplashActivity.interstitialAd != null
                && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0)) {

            System.out.println("qqqqqqqqqqqqq    333333333     ");

            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new AdCallback());
        }
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;

    }


    /**
     * Runs on every playback tick through listener 0; pausing at or past endPosition also ends the
     * handler's repost loop, since it only continues while playing.
     */
    private void checkPlaybackEnd(int currentMillis) {
        // Not ready yet
        if (videoView == null) {
            return;
        }

        if (currentMillis >= endPosition) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            if (seekBar != null) {
                setSeekPosition(currentMillis);
            }
        }
    }

    private void notifyProgressListeners(boolean allListeners) {
        // Guards the divisions below before the player is prepared. The percent is integer
        // arithmetic, for example 15000 of 60000 gives 25, passed on as a float.
        if (duration == 0) return;

        int position = videoView.getCurrentPosition();
        if (allListeners) {
            for (ProgressListener listener : progressListeners) {
                listener.updateProgress(position, duration, 100 * position / duration);
            }
        } else {
            // Index 1 is progressBarView, so this redraws the progress bar without running the
            // range-end check.
            progressListeners.get(1).updateProgress(position, duration,
                    100 * position / duration);
        }
    }

    @Override
    public void onBackPressed() {
        // While the quality dialog is open, back closes it and resumes playback instead of leaving
        // the screen.
        if (settingDialog.getVisibility() == View.VISIBLE) {
            settingDialog.setVisibility(View.GONE);
            settingDialog2.setVisibility(View.GONE);
            videoView.start();
            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        } else {
            super.onBackPressed();
        }

    }

    public void dummy(View view){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * this handler constantly posts delayed messages to itself in order to have
     * views updated according to video playback.
     */
    private static class PlaybackHandler extends Handler {

        private final WeakReference<ExtractActivity> activityRef;

        PlaybackHandler(ExtractActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExtractActivity activity = activityRef.get();
            if (activity != null && activity.videoView != null) {
                // Any message triggers an update; the loop reposts what 0 every 10 ms only while
                // the video plays, so callers resend a message after each start.
                activity.notifyProgressListeners(true);
                if (activity.videoView.isPlaying()) {
                    sendEmptyMessageDelayed(0, 10);
                }
            }
        }
    }

}
