/*
 * Lets the user pick several videos, shows each one's length and their sum, and joins them into
 * one MP4 through Create_video_audio_Service. The picked paths and their formatted durations sit
 * in two index-aligned lists, which onActivityResult and the adapter's removal callback keep in
 * step. Pressing OK in the quality dialog runs mergeFromIndex over the list. Videos with audio are
 * used as they are; the others first get a silent AAC track from ffmpeg in mergeDir, and each
 * ffmpeg success resumes the walk at the next index. After the last index, startMerge starts the
 * service and polls its static progress and flags every 50 ms until it reports stopped or
 * completed.
 */
package com.jallavio.cropvideo.merge;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.UriPathHelper;
import com.jallavio.cropvideo.ffmpeg.ConversionListener;
import com.jallavio.cropvideo.ffmpeg.FfmpegRunner;
import com.jallavio.cropvideo.ffmpeg.NoOpFfmpegListener;
import com.jallavio.cropvideo.ffmpeg.errors.CommandException;
import com.jallavio.cropvideo.ffmpeg.errors.UnavailableException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@SuppressWarnings("deprecation")
public class MergeActivity extends AppCompatActivity {
    /**
     * videoPaths and videoDurations stay aligned by index: entry i of videoDurations is the mm:ss
     * or hh:mm:ss text for entry i of videoPaths.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    ArrayList<String> videoDurations = new ArrayList<>();
    /**
     * Rebuilt for each merge. Entry i is the file the service gets for video i, either the picked
     * path or its silent-audio copy in mergeDir.
     */
    ArrayList<String> separatedPaths = new ArrayList<>();

    /**
     * Request code of the document picker; onActivityResult ignores any other code.
     */
    private static final int VIDEO_SELECT = 201;
    String channelId = "videomerge";
    TextView optionText, lowText, mediumText, highText;
    CheckBox lowCheck, mediumCheck, highCheck;
    /**
     * Quality choice sent to the service as "selectedtype": 1 is low, 2 medium and 3 high. It
     * starts at 3, which matches the high row.
     */
    public int selectedType = 3;
    /**
     * mergeDir holds the temporary silent-audio copies. mergeFile is reused, first for each copy
     * and then for the final output.
     */
    private File mergeDir, mergeFile;

    /**
     * Sum of the picked videos' lengths in whole seconds, passed to the service as
     * "videoduration".
     */
    private int totalDuration;
    private FfmpegRunner ffmpegRunner;

    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressBar;
    private TextView loadingPercentText;

    private String outputPath;


    /**
     * Kept in a field so the runnable can post itself again and can be removed from the handler
     * once the merge ends.
     */
    private Runnable pollRunnable;
    private LinearLayout shareLayout;

    private RelativeLayout settingDialog;
    private RelativeLayout settingDialog2;
    private TextView titleText, fiveTextView, sixTextView;
    private Button okButton;
    private Button cancelButton;
    private LinearLayout lowQualityLayout, mediumQualityLayout, highQualityLayout;

    /**
     * When the shared interstitial is closed, counts it as shown and restarts the splash timer;
     * showInterstitialAd reads both before showing another one.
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


    private RecyclerView videosRecycler;
    private SelectedVideoAdapter videosAdapter;
    private TextView emptyStatusText;
    private TextView durationText;


    /**
     * Posts a "Video Created" notification whose tap opens SplashActivity with the output path,
     * after dropping any pending poll and finishing this screen.
     */
    private void showCompletionNotification(Handler handler) {
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(getNotificationIcon()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Video Created");
        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.putExtra("share_path", outputPath);
        resultIntent.putExtra("delete", false);
        resultIntent.putExtra("server", 1);
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent from an earlier run is
        // reused with its extras replaced, so the tap carries the newest outputPath.
        mBuilder.setContentIntent(PendingIntent.getActivity(MergeActivity.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        handler.removeCallbacks(pollRunnable);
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
        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 0, so a later completion replaces the previous notification rather than adding
        // another.
        notificationManager.notify(0, notification);
    }


    /**
     * Runs one ffmpeg command. requestCode 199 marks the silent-audio step of mergeFromIndex:
     * success records outputFile and continues with the next video, while failure empties mergeDir
     * and ends the chain with a toast. Other codes only log.
     */
    private void runFfmpegCommand(final String[] ffmpegCommand,
                                  final int requestCode,
                                  final int index, final String outputFile) {

        try {
            ffmpegRunner.run(ffmpegCommand, new ConversionListener() {
                @Override
                public void onSuccess(String message) {
                    if (requestCode == 199) {
                        // add(index, …) needs separatedPaths.size() >= index. That holds because
                        // the list is cleared before the walk and filled in index order, so this
                        // call appends.
                        separatedPaths.add(index, outputFile);
                        mergeFromIndex(index + 1);
                    }
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    if (requestCode == 199) {
                        // Removes every temporary copy made so far, since no merge follows a
                        // failed step.
                        if (mergeDir.exists()) {
                            File[] mergeFiles = mergeDir.listFiles();
                            for (File file : mergeFiles) {
                                file.delete();
                            }
                        }

                        Toast.makeText(MergeActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    Log.d("aaaaaaa", "Started command : ffmpeg " + ffmpegCommand);
                }


                @Override
                public void onFinish() {
                    Log.d("aaaaaaa", "Finished command : ffmpeg " + ffmpegCommand);
                }

            });
        } catch (CommandException e) {
            // The command could not be started, so the chain stops here as well.
            Toast.makeText(MergeActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 21, compares the package of the top running task with this app's package. From API
     * 21 on, asks for this process's importance and accepts foreground or visible.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            String mainAppProcessName = context.getPackageName();
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks.get(0).topActivity.getPackageName().toLowerCase().equals(mainAppProcessName.toLowerCase())) {
                return true;
            }
            return false;
        } else {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            }

            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // In the background the app only counts as in front while the keyguard is shown
            return km.inKeyguardRestrictedInputMode();
        }
    }


    /**
     * Returns the METADATA_KEY_HAS_AUDIO value, which is null when the file has no audio track;
     * mergeFromIndex tests only for null. A path the retriever cannot open throws from
     * setDataSource.
     */
    private String extractVideoMetadata(String path) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);

        String hasAudio = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return hasAudio;
    }


    /**
     * Splits the seconds into parts and drops the hour field when it is zero. For example, 3725
     * gives 1 h, 2 min, 5 s, so "01:02:05", while 125 gives "02:05".
     */
    private String formatDuration(int secondsDuration) {
        int hours = secondsDuration / 3600;
        int minutes = (secondsDuration % 3600) / 60;
        int seconds = secondsDuration % 60;
        if (padTwoDigits(hours).equals("00")) {
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    private String padTwoDigits(int num) {
        // Pads single digits with a zero: 7 becomes "07", while 42 stays "42" and 123 stays "123".
        return num == 0 ? "00" : num / 10 == 0 ? "0" + num : String.valueOf(num);
    }

    /**
     * Shows the status text instead of the list while no video is picked.
     */
    private void updateEmptyState() {
        if (videoPaths.size() == 0) {
            emptyStatusText.setVisibility(View.VISIBLE);
            videosRecycler.setVisibility(View.GONE);
        } else {
            emptyStatusText.setVisibility(View.GONE);
            videosRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the unsupported message and finishes the screen when ffmpeg is unavailable, whether
     * the runner throws or calls onCancel.
     */
    private void checkDeviceSupport() {
        try {
            ffmpegRunner.checkAvailability(new NoOpFfmpegListener() {
                @Override
                public void onCancel() {
                    showUnsupportedDevice();
                }
            });
        } catch (UnavailableException e) {
            showUnsupportedDevice();
        }
    }


    /**
     * Every 50 ms, copies the service's static progress into the label. isStopped stops polling,
     * empties mergeDir and takes the overlay away. isCompleted cleans up, stops the service, scans
     * the output and then notifies or opens PlayVideo. Otherwise it posts itself again.
     */
    private void startProgressPolling() {
        // Bound to the looper of the thread that calls startMerge, which must have one; the
        // runnable and all its re-posts run there.
        final Handler handler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The label update goes through runOnUiThread, so it reaches the UI thread
                // whatever looper the handler uses.
                runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("bdsjbchs      " + Create_video_audio_Service.progress);
                        // The cast drops any fraction of the service's progress before it is
                        // shown.
                        loadingPercentText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });
                // Stopped is tested before completed, so a stopped run is reported as failed even
                // if the completed flag is also set.
                if (Create_video_audio_Service.isStopped) {
                    handler.removeCallbacks(this);
                    if (mergeDir.exists()) {
                        File[] mergeFiles = mergeDir.listFiles();
                        for (File file : mergeFiles) {
                            file.delete();
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(MergeActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
                } else {
                    if (Create_video_audio_Service.isCompleted) {
                        if (mergeDir.exists()) {
                            File[] mergeFiles = mergeDir.listFiles();
                            for (File file : mergeFiles) {
                                file.delete();
                            }
                        }

                        stopService(new Intent(MergeActivity.this, Create_video_audio_Service.class));

                        // Asks the media scanner to index the new file so other apps can list it;
                        // the completion callback does nothing.
                        MediaScannerConnection.scanFile(MergeActivity.this,
                                new String[]{outputPath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });


                        // In the background the result is announced by a notification. In front,
                        // the player opens directly with the output path.
                        if (!isAppInForeground(MergeActivity.this)) {
                            showCompletionNotification(handler);
                        } else {
                            handler.removeCallbacks(this);
                            Intent intent = new Intent(getApplicationContext(), PlayVideo.class);
                            intent.putExtra("path", outputPath);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Neither flag is set yet, so poll again in 50 ms.
                        handler.postDelayed(pollRunnable, 50);
                    }
                }

            }
        };
        // The first poll runs 50 ms after the service is started.
        handler.postDelayed(pollRunnable, 50);
    }

    /**
     * From Lollipop on, uses the ic_videos drawable; before that, the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }

    private void showUnsupportedDevice() {
        Toast.makeText(this, "Sorry your device is not supported", Toast.LENGTH_SHORT).show();
        finish();
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected. No active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests both banners even when offline, then hides them if there is no network. The
     * interstitial is tried only when online.
     */
    private void loadAds() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();

        AdView bannerAdView = findViewById(R.id.adView);
        AdView bannerAdView2 = findViewById(R.id.adView2);

        bannerAdView.loadAd(adRequest);
        bannerAdView2.loadAd(adRequest2);

        bannerAdView = findViewById(R.id.adView);
        bannerAdView2 = findViewById(R.id.adView2);

        if (!isNetworkAvailable()) {
            bannerAdView.setVisibility(View.GONE);
            bannerAdView2.setVisibility(View.GONE);
        } else {
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView2.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }
    }


    private void showInterstitialAd() {
        // Shows the interstitial preloaded by SplashActivity only if its timer has finished or no
        // ad has been shown yet. It then attaches the listener that counts the ad and restarts the
        // timer on close.
        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.timerFinished || SplashActivity.adShownCount == 0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");

                SplashActivity.interstitialAd.show();

                SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());
            }
        }
    }


    /**
     * Reads the duration in milliseconds and truncates it to whole seconds, e.g. 125900 ms gives
     * 125. A missing value makes Long.valueOf throw NumberFormatException, which counts as 0.
     * Anything else thrown, including from release in finally, is rethrown unchanged through
     * rethrowUnchecked.
     */
    public int getVideoDurationSeconds(String filePath) {

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);

                long time = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                return (int) (((float) time) / 1000f);
            } catch (RuntimeException e) {
                // A file that cannot be read, or has no duration, counts as 0 s.
                return 0;
            } finally {
                retriever.release();
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }

    }

    /**
     * Sums milliseconds over every path and truncates only once at the end, so two 1.6 s clips
     * give 3 s, not 2. Unreadable files add nothing, and an empty list gives 0. Each call opens
     * every file again.
     */
    public int getTotalDurationSeconds(ArrayList<String> videoPaths) {

        try {
            float duration = 0;
            for (int i = 0; i < videoPaths.size(); i++) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPaths.get(i));

                    long time = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    duration = duration + (float) time;
                } catch (RuntimeException e) {
                    // A file that cannot be read, or has no duration, adds nothing.
                } finally {
                    retriever.release();
                }
            }
            return (int) (duration / 1000);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }

    }


    /**
     * Throws the given throwable unchanged, without wrapping it. T is inferred as RuntimeException
     * at the call sites, and the erased cast does no check, so checked exceptions pass without
     * being declared. The return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

    /**
     * Walks videoPaths from index and fills separatedPaths at the same index. Files with audio
     * recurse at once, while a file without audio starts an ffmpeg job and the walk resumes from
     * its success callback, so the steps run one at a time in order. The list must be cleared
     * before calling with 0, and an ffmpeg failure ends the walk without merging.
     */
    void mergeFromIndex(int index) {

        if (index < videoPaths.size()) {
            String hasAudio = extractVideoMetadata(videoPaths.get(index));
            if (hasAudio != null) {
                separatedPaths.add(index, videoPaths.get(index));
                mergeFromIndex(index + 1);
            } else {
                // Videos without an audio track get a silent one so all parts can be joined
                String fileName = "/merge_video_" + index + ".mp4";
                mergeFile = new File(mergeDir, fileName);
                if (mergeFile.exists()) {
                    mergeFile.delete();
                }

                // Copies the video stream and takes audio from the endless anullsrc silence,
                // encoded as AAC. -shortest cuts the output at the end of the video.
                String[] ffmpegCommand = {"-i", videoPaths.get(index),
                        "-f", "lavfi", "-i", "anullsrc", "-shortest", "-c:v", "copy", "-c:a", "aac", "-preset", "ultrafast", mergeFile.getAbsolutePath()};
                runFfmpegCommand(ffmpegCommand, 199, index, mergeFile.getAbsolutePath());

            }
        } else {
            //End of all paths
            startMerge();
        }
    }

    public void dummy(View v) {
    }

    /**
     * Writes to a new timestamped file in the merge_video folder under FOLDER_NAME and hands
     * separatedPaths, the quality and the total duration to the service. It then shows the overlay
     * and starts polling.
     */
    public void startMerge() {

        File storageRoot;
        // Without mounted external storage, the output goes to internal files storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageRoot = Environment.getExternalStorageDirectory();
        } else {
            storageRoot = getFilesDir();
        }
        File outputDir = new File(storageRoot.getAbsolutePath() + '/' + AppConstants.FOLDER_NAME + '/' + "merge_video/");

        outputDir.mkdirs();

        // The millisecond timestamp gives each merge its own file name, so earlier results are not
        // overwritten.
        String fileName = "/" + "merge_video_" + System.currentTimeMillis() + ".mp4";
        mergeFile = new File(outputDir, fileName);
        if (mergeFile.exists()) {
            mergeFile.delete();
        }
        // Kept for the polling loop, the media scan, the notification and PlayVideo.
        outputPath = mergeFile.getAbsolutePath();
        Intent mediaService = new Intent(this, Create_video_audio_Service.class);
        mediaService.putExtra("type", "Join");
        mediaService.putExtra("separated2", separatedPaths);
        mediaService.putExtra("outputMyvideoAudio", outputPath);
        mediaService.putExtra("selectedtype", selectedType);
        mediaService.putExtra("videoduration", totalDuration);
        startService(mediaService);

        // While the overlay is visible, onBackPressed refuses to leave.
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        startProgressPolling();
    }


    public void showSettingDialog() {
        settingDialog.setVisibility(View.VISIBLE);
        settingDialog2.setVisibility(View.VISIBLE);
    }


    /**
     * Handles only VIDEO_SELECT results that carry data. The picked URI is turned into a file
     * path; when that fails, the user sees a toast and the lists stay unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_SELECT && data != null) {
            Uri videoUri = data.getData();
            String path = null;
            try {
                path = UriPathHelper.getPath(this, videoUri);
            } catch (URISyntaxException e) {
                System.out.println("zcc.................");
                System.out.println("cjhsdvcjds   222222    " + e);
                e.printStackTrace();
            }
            System.out.println("cjhsdvcjds    " + path);
            if (path != null) {
                // The path and its formatted duration are appended together, so both lists stay
                // aligned.
                videoPaths.add(path);
                videoDurations.add(formatDuration(getVideoDurationSeconds(path)));
                videosAdapter.notifyDataSetChanged();
                // The total is recomputed by reading every picked file again, rather than by
                // adding the new one.
                int duration = getTotalDurationSeconds(videoPaths);
                durationText.setText("total duration - " + formatDuration(duration));
                System.out.println("cjhsdvcjds    3333333   " + videoPaths.size());
                totalDuration = duration;
                updateEmptyState();

            } else {
                Toast.makeText(getApplicationContext(), "Failed to select video", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the merge overlay shows.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();
        } else

            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_merge);

        loadingLayout = findViewById(R.id.loadingLayout);
        progressBar = findViewById(R.id.progressbar);
        loadingPercentText = findViewById(R.id.textview_loading);

        ffmpegRunner = FfmpegRunner.getInstance(this);
        durationText = findViewById(R.id.duration_total);
        shareLayout = findViewById(R.id.imgShare);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettingDialog();
            }
        });
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);


        // OK hides the dialog, checks ffmpeg support and clears separatedPaths so the walk can
        // fill it from index 0. It then starts the merge chain.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSettingDialog();
                checkDeviceSupport();
                separatedPaths.clear();
                mergeFromIndex(0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingDialog.setVisibility(View.GONE);
                settingDialog2.setVisibility(View.GONE);
            }
        });


        titleText = findViewById(R.id.onetv);
        fiveTextView = findViewById(R.id.fivetv);
        sixTextView = findViewById(R.id.sixtv);


        optionText = findViewById(R.id.one1tv);
        lowText = findViewById(R.id.three1tv);
        mediumText = findViewById(R.id.four1tv);
        lowCheck = findViewById(R.id.three1tvc);
        mediumCheck = findViewById(R.id.four1tvc);
        highCheck = findViewById(R.id.five1tvc);
        highText = findViewById(R.id.five1tv);
        lowQualityLayout = findViewById(R.id.set1);
        mediumQualityLayout = findViewById(R.id.set2);
        highQualityLayout = findViewById(R.id.set3);


        // The three rows behave like radio buttons. Rows 1–3 set selectedType 1–3 and check only
        // the low, medium and high box respectively.
        lowQualityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                selectedType = 1;
                lowCheck.setChecked(true);
                mediumCheck.setChecked(false);
                highCheck.setChecked(false);
            }
        });

        mediumQualityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                selectedType = 2;

                lowCheck.setChecked(false);
                mediumCheck.setChecked(true);
                highCheck.setChecked(false);
            }
        });

        highQualityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                selectedType = 3;
                lowCheck.setChecked(false);
                mediumCheck.setChecked(false);
                highCheck.setChecked(true);
            }
        });

        settingDialog = findViewById(R.id.setting_dialouge);
        settingDialog2 = findViewById(R.id.setting_dialouge2);

        // Opens the system document picker for any video type; the pick comes back in
        // onActivityResult.
        findViewById(R.id.add_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO_SELECT);
            }
        });
        emptyStatusText = findViewById(R.id.video_files_status);

        // Both lists start empty on every creation, before the adapter is built from them.
        videoPaths.clear();
        videoDurations.clear();

        videosAdapter = new SelectedVideoAdapter(this, videoPaths, videoDurations);
        videosRecycler = findViewById(R.id.selected_photos);
        // Two-column grid of the picked videos.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        videosRecycler.setLayoutManager(manager);
        videosRecycler.setAdapter(videosAdapter);
        videosRecycler.setItemAnimator(new DefaultItemAnimator());
        // Removes the same position from both lists to keep them aligned, then recomputes the
        // total by reading the remaining files.
        videosAdapter.setItemRemovedListener(new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {

                videoPaths.remove(position);
                videoDurations.remove(position);
                videosAdapter.notifyDataSetChanged();
                int duration = getTotalDurationSeconds(videoPaths);
                if (videoPaths.size() > 0) {
                    durationText.setText("total duration - " + formatDuration(duration));
                } else {
                    durationText.setText("total duration - " + "00:00");
                }
                totalDuration = duration;
                System.out.println("cjhsdvcjds    3333333   " + videoPaths.size());
                updateEmptyState();
            }
        });

        updateEmptyState();


        File storageRoot;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageRoot = Environment.getExternalStorageDirectory();
        } else {
            storageRoot = getFilesDir();
        }
        // Temporary folder for the silent-audio copies, under the same storage root as the output
        // folder. Files left from an earlier run are deleted at startup.
        mergeDir = new File(storageRoot.getAbsolutePath() + '/' + AppConstants.FOLDER_NAME + '/' + ".merge_video/");

        mergeDir.mkdirs();
        if (mergeDir.exists()) {
            File[] mergeFiles = mergeDir.listFiles();
            for (File file : mergeFiles) {
                file.delete();
            }
        }

        loadAds();
    }


    /**
     * Hides both dialog layers, just as the cancel button does.
     */
    public void hideSettingDialog() {
        settingDialog.setVisibility(View.GONE);
        settingDialog2.setVisibility(View.GONE);
    }

}
