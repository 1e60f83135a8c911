/*
 * Previews one video with a crop overlay and a two-thumb range bar, then builds a crop job from
 * the selected range and rectangle and hands it to a background service. The player controller
 * reports the video length to onRangeReset and playback positions to onSliderProgress. The range
 * bar reports thumb moves to onSeekBarValueChanged, and its left and right values decide both
 * where playback starts and the trim sent to the service. After the done button starts the job, a
 * main-thread handler polls static fields on the service every 50 ms. When they show success it
 * opens the player screen, or posts a notification if the app is no longer in front.
 */
package com.jallavio.cropvideo.mycrop;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.Cropp.CropVideoView;
import com.jallavio.cropvideo.Cropp.PlayerController;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * This screen previews a video, lets the user pick a time range on the seek bar and a crop
 * rectangle, then hands the job to Create_video_audio_Service. It polls the service's static flags until the
 * video is done.
 */
public class CropActivity extends AppCompatActivity implements PlayerController.PlaybackListener, VideoSliceSeekBarH.SeekBarListener {

    /**
     * Holds the play state chosen by the last togglePlay call, so onStart can resume playback
     * after onStop paused it; onStop itself leaves this flag alone.
     */
    private boolean wasPlaying = false;
    private TextView progressText, durationText;

    /**
     * Set only to 0 in onRangeReset in this class, so the trimDuration computed from it equals the
     * full video length.
     */
    private int leftTime;
    /**
     * Full video length in milliseconds as reported to onRangeReset; it stays 0 until that
     * callback has run.
     */
    private long videoDuration;
    /**
     * Shared buffer and formatter for Util.getStringForTime, which clears the builder on each call
     * and returns a new String, so one pair serves every label and job time.
     */
    private StringBuilder timeBuilder;
    private Formatter formatter;
    private VideoSliceSeekBarH seekBar;
    private PlayerController cropController;
    private CropVideoView cropVideoView;
    /**
     * Whole-video length (videoDuration minus leftTime) in ms, set in onDoneClicked;
     * startVideoCreation sends this value divided by 1000 as "videoduration", not the selected
     * range.
     */
    private int trimDuration;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    /**
     * Both paths come from separate createOutputFile calls, so each holds its own timestamped
     * name; the notification opens sharePath while the in-app player opens the service's
     * outputPath.
     */
    private String outputPath;
    private LinearLayout playLayout;
    private ImageView playButton;
    private TextView playText;
    private Typeface typeface;
    private TextView toolbarText;
    private LinearLayout aspectRatioLayout;
    /**
     * Passed to initBounds and to the service; nothing in this class assigns it a value other than
     * 0.
     */
    private int rotation = 0;
    private Animation slideAnimation;
    LinearLayout doneLayout;
    TextView startText;
    TextView endText;
    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressBar;
    private TextView loadingText;
    private View aspectMenu;
    private TextView aspectCustomText,aspectSquareText,aspectPortraitText,aspectLandscapeText,aspect4by3Text,aspect16by9Text;
    /**
     * Kept as a field so showNotification can cancel the same runnable that startPollingBackend
     * posted.
     */
    private Runnable pollRunnable;
    private String mediaType;
    private String sharePath;


    @Override
    public void onBackPressed() {

        // Back presses are handled in order: an open aspect menu is closed first, a running job
        // blocks leaving with a toast, and only otherwise does the activity finish.
        if (aspectMenu.getVisibility() == View.VISIBLE){
            AccelerateInterpolator accelerate = new AccelerateInterpolator();
            aspectMenu.animate()
                    .translationY(400* Resources.getSystem().getDisplayMetrics().density)
                    .alpha(0.0f)
                    .setInterpolator(accelerate)
                    .start();
            // Visibility changes at once while the slide-down and fade animation is only started,
            // so the menu is already gone when the call returns.
            aspectMenu.setVisibility(View.GONE);
           }

        else if (loadingLayout.getVisibility()==View.VISIBLE){
            Toast.makeText(this, "Please Wait Your Video is Creating", Toast.LENGTH_SHORT).show();

        }
        else          super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videocroping);


        toolbarText = findViewById(R.id.toolbarText1);
        typeface = Typeface.createFromAsset(getAssets(),"font.ttf");
        toolbarText.setTypeface(typeface);


        timeBuilder = new StringBuilder();
        // Built with the default locale, so the digits in every formatted time follow the device
        // locale.
        formatter = new Formatter(timeBuilder, Locale.getDefault());
        cropVideoView = findViewById(R.id.cropVideoView);
        doneLayout=findViewById(R.id.ivDone);
        startText=findViewById(R.id.start);
        endText=findViewById(R.id.end);



        loadAds();
        loadingLayout=findViewById(R.id.loadingLayout);
        progressBar=findViewById(R.id.progressbar);
        loadingText = findViewById(R.id.textview_loading);


        aspectMenu=findViewById(R.id.aspectMenu);
        aspectCustomText=findViewById(R.id.tvAspectCustom);
        aspectSquareText=findViewById(R.id.tvAspectSquare);
        aspectPortraitText=findViewById(R.id.tvAspectPortrait);
        aspectLandscapeText=findViewById(R.id.tvAspectLandscape);
        aspect4by3Text=findViewById(R.id.tvAspect4by3);
        aspect16by9Text=findViewById(R.id.tvAspect16by9);

        // Custom frees the crop box; each other entry fixes the box to one ratio, for example 16
        // by 9 for widescreen or 10 by 10 for a square, and then closes the menu.
        aspectCustomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(false);
                hideAspectMenu();

            }
        });
        aspectSquareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(10, 10);
                hideAspectMenu();
            }
        });  aspectPortraitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                // 8 by 16 gives a box twice as tall as it is wide, and the landscape entry below
                // swaps it to twice as wide.
                cropVideoView.setAspectRatio(8, 16);
                hideAspectMenu();
            }
        });
        aspectLandscapeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(16, 8);
                hideAspectMenu();
            }
        });
        aspect4by3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(4, 3);
                hideAspectMenu();
            }
        });
        aspect16by9Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(16, 9);
                hideAspectMenu();
            }
        });


        aspectRatioLayout = findViewById(R.id.ivAspectRatio);
        playLayout = findViewById(R.id.ivPlay);
        playButton = findViewById(R.id.play_button);
        playText = findViewById(R.id.play_text);
        progressText = findViewById(R.id.tvProgress);
        durationText = findViewById(R.id.tvDuration);
        seekBar = findViewById(R.id.tmbProgress);
        videoPath = getIntent().getStringExtra("path");
        mediaType=getIntent().getStringExtra("type");


        // The view is given the controller's player before the data source is set, and the
        // listener is attached last, so range and progress callbacks come back to this activity.
        cropController = new PlayerController(this);
        cropVideoView.setPlayer(cropController.getPlayer(), false);
        cropController.setDataSource(this, this.videoPath);
        cropController.setListener(this);

        // Reads the first frame to learn the video size, which the crop view needs before it can
        // lay out its crop box.
        loadVideoFrame(videoPath);



        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));

                // The bounce only plays visually; the job is started in the same click without
                // waiting for the animation.
                onDoneClicked();

            }
        });


        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();

            }
        });


        slideAnimation=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_to_right);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               // Playback starts only when this slide animation ends; nothing in this class starts
               // slideAnimation.
               cropController.setPlaying(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        aspectRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Acts as a toggle: a hidden menu slides back to its resting position at full
                    // opacity, and a shown menu slides 400 dp down and fades out.
                    if(aspectMenu.getVisibility() != View.VISIBLE){
                        DecelerateInterpolator decelerate = new DecelerateInterpolator();
                        aspectMenu.animate()
                                .translationY(0)
                                .alpha(1.0f)
                                .setInterpolator(decelerate)
                                .start();
                        aspectMenu.setVisibility(View.VISIBLE);

                    }else {
                        AccelerateInterpolator accelerate = new AccelerateInterpolator();
                        aspectMenu.animate()
                                .translationY(400* Resources.getSystem().getDisplayMetrics().density)
                                .alpha(0.0f)
                                .setInterpolator(accelerate)
                                .start();
                        aspectMenu.setVisibility(View.GONE);


                    }

            }
        });



    }



    @Override
    public void onDestroy() {
        System.out.println("------------------------------");

        super.onDestroy();
        // The player is released after super.onDestroy, so it stays valid until the activity
        // itself is torn down.
        cropController.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only if the user had playback running through togglePlay; a fresh activity with
        // wasPlaying false stays paused.
        if (this.wasPlaying) {
            cropController.setPlaying(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Always pauses when the screen is left, without touching wasPlaying, so onStart can
        // restore the earlier state.
        cropController.setPlaying(false);
    }

    /**
     * This resets the seek bar to the full range 0..duration and registers this activity for its
     * callbacks. Both thumbs start at the ends.
     */
    @Override
    public void onRangeReset(long duration, long position) {




        this.leftTime = 0;

        this.videoDuration = duration;
        this.seekBar.setSeekBarChangeListener(this);
        this.seekBar.setMaxValue(duration);
        this.seekBar.setLeftProgress(0);
        this.seekBar.setRightProgress(duration);
        // A minimum difference of 0 lets both thumbs meet, so a zero-length range can be selected.
        this.seekBar.setProgressMinDiff(0);

    }

    @Override
    public void onSliderProgress(long position, long duration, long limit) {

        System.out.println("ddiuav..........."+position);


        // Moves the play marker on the bar to the current position reported by the player.
        this.seekBar.setPlayingProgress(position);
        // Only a playing video at or past the right thumb gets paused; for example, with the right
        // thumb at 20000 ms a report at 20010 ms calls togglePlay, which pauses it.
        if (!cropController.isPlaying() || position >= this.seekBar.getRightProgress()) {
            if (cropController.isPlaying()) {
                togglePlay();
            }
        }


        // The slice is unblocked on each progress report, so the thumbs stay draggable during
        // playback.
        seekBar.setSliceBlocked(false);
        seekBar.refreshSliceState();
    }

    @Override
    public void onSeekBarValueChanged(long left, long right) {
        // The player jumps to the left value only when the bar reports thumb 1 as the one being
        // dragged; other thumb moves just update the labels.
        if (this.seekBar.getSelectedThumb() == 1) {
            this.cropController.seekTo(left);
        }
        // Both labels go through Util.getStringForTime; for example left 5000 and right 20000 ms
        // show "00:05" and "00:20".
        this.durationText.setText(Util.getStringForTime(this.timeBuilder, this.formatter, right));

        this.progressText.setText(Util.getStringForTime(this.timeBuilder, this.formatter, left));
    }

    public void dummy(View view) {
    }

    public void startVideoCreation() {
        long trimStart = this.seekBar.getLeftProgress();

        // Selected range length in ms; for example thumbs at 5000 and 20000 give 15000, which is
        // sent as "00:15". This local shadows the trimDuration field.
        long trimDuration = seekBar.getRightProgress() - seekBar.getLeftProgress();



        String startTime = Util.getStringForTime(this.timeBuilder, this.formatter, trimStart);
        String durationTime = Util.getStringForTime(this.timeBuilder, this.formatter, trimDuration);
        outputPath=createOutputFile();
        sharePath=createOutputFile();
        System.out.println("swcswviun............"+ cropController+" "+videoWidth+" "+videoHeight);
        System.out.println("voice_duration.........444  "+this.trimDuration);

        // The crop rectangle's four edges are sent as separate int extras, since the service
        // receives them one key at a time.
        final Rect cropRect = this.cropVideoView.getCropRect();
        System.out.println("swcswviun............"+cropRect.right+" "+cropRect.bottom+" "+cropRect.left+" "+cropRect.top);



        // These extra keys must match the names Create_video_audio_Service reads.
        Intent intent=new Intent(this,Create_video_audio_Service.class);
        intent.putExtra("sTime",startTime);
        intent.putExtra("tTime",durationTime);
        intent.putExtra("type",mediaType);
        intent.putExtra("selectedVideoPath",videoPath);
        intent.putExtra("outputMyvideoAudio",outputPath);
        intent.putExtra("outputMyvideoAudio2",sharePath);
        intent.putExtra("selectedtype",3);
        intent.putExtra("cropRectright",cropRect.right);
        intent.putExtra("cropRectleft",cropRect.left);
        intent.putExtra("cropRecttop",cropRect.top);
        intent.putExtra("cropRectbottom",cropRect.bottom);
        intent.putExtra("rotation",rotation);


        // Integer division drops the fraction, so a 12500 ms trimDuration is sent as 12.
        intent.putExtra("videoduration", this.trimDuration / 1000);


        // The loading overlay appears after the service is started, and from then on onBackPressed
        // refuses to leave the screen.
        startService(intent);

        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        startPollingBackend();




    }

    // Checks the backend service state every 50 ms until the video is created or has failed
    private void startPollingBackend() {

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // because this chain begins in the done button's click listener.
        final Handler handler = new Handler();
         pollRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("sbxshsa     videoCreated--"+Create_video_audio_Service.isCompleted+"-----video_fail----"+Create_video_audio_Service.isStopped);

                // The runnable stops polling here by not posting itself again.
                if(Create_video_audio_Service.isStopped){
                    System.out.println("sbxshsa    fail");
                    // Failure is checked before completion, so if both flags are set the job is
                    // reported as failed.
                    handler.removeCallbacks(this);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(CropActivity.this, "Failed ", Toast.LENGTH_SHORT).show();

                }
                else if(Create_video_audio_Service.isCompleted){
                    System.out.println("sbxshsa    Created");

                    System.out.println("DDDDDDDDDD......................");


                    // The service is stopped here, and the finished file is passed to the media
                    // scanner so it shows up in media apps; the scan callback does nothing.
                    stopService(new Intent(CropActivity.this,Create_video_audio_Service.class));

                    MediaScannerConnection.scanFile(CropActivity.this, new String[] {Create_video_audio_Service.outputPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });





                    // A background app gets a notification instead of a new screen; in both
                    // branches the runnable does not post itself again, so polling ends.
                    if(!isAppInForeground(CropActivity.this)){

                        showNotification(handler);


                    }else {

                        handler.removeCallbacks(this);

                        Intent intent=new Intent(getApplicationContext(),PlayVideo.class);
                        intent.putExtra("path",Create_video_audio_Service.outputPath);
                        startActivity(intent);

                        // Finishing removes the crop screen so back from the player does not
                        // return to a finished job.
                        finish();
                    }


                }
                else {
                    // While the service reports loading, the text shows "Loading.." instead of a
                    // percentage, and polling continues at the same 50 ms rate.
                    if(Create_video_audio_Service.loading){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingText.setText("Loading..");

                            }
                        });


                        handler.postDelayed(this, 50);

                    }else {

                        System.out.println("sbxshsa     "+Create_video_audio_Service.progress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is cut to a whole number before display, so 42.9 shows
                                // as "42 %".
                                loadingText.setText((int)Create_video_audio_Service.progress+" %");

                            }
                        });

                        handler.postDelayed(this, 50);
                        System.out.println("sbxshsa    delay");
                    }

                }

            }

        };
        // The first check runs 50 ms after the job starts, not immediately.
        handler.postDelayed(pollRunnable, 50);
    }

    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and newer the process importance decides: foreground or visible counts as
            // in front.
            ActivityManager.RunningAppProcessInfo appProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcess);
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true;
            } else {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Otherwise a locked keyguard also counts as in front, so a job finishing under
                // the lock screen opens the player instead of notifying.
                return   km.inKeyguardRestrictedInputMode();
            }
        } else {
            // Before API 21 the top activity of the most recent task is compared by package name,
            // ignoring case.
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private int notificationIcon() {
        // API 21 and newer uses the ic_videos drawable; older versions fall back to the launcher
        // icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }




    private void showNotification(Handler handler) {

        NotificationCompat.Builder mBuilder;
        // Oreo is Api 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a channel id is required; the same id is registered further down before
            // notify is called.
            mBuilder = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(notificationIcon())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");


        // Tapping the notification opens SplashActivity with sharePath, a false "delete" flag and
        // a "server" value of 1.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.putExtra("share_path", sharePath);
        notificationIntent.putExtra("delete",false);
        notificationIntent.putExtra("server",1);

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later notification replace the extras of
        // an earlier pending intent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        // Polling is cancelled and the activity finishes before the notification is posted, so
        // nothing is left running on this screen.
        handler.removeCallbacks(pollRunnable);
        finish();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "exampleServiceChannel",
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            // Registering an existing channel id again does not create a duplicate, so this can
            // run on every completed job.
            manager.createNotificationChannel(serviceChannel);

        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 means a new notification replaces any earlier one posted under that id.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Output goes under AppConstants.FOLDER_NAME/CroppingVideos on external storage when its state
     * is "mounted", and under the app's files directory otherwise. The name is "Cropped_video"
     * followed by the milliseconds and ".mp4".
     */
    private String createOutputFile() {

        File storageRoot;
        // Only the exact "mounted" state selects external storage; any other state, including
        // read-only, falls back to internal app storage.
        boolean isStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isStorageAvailable) {
            storageRoot = Environment.getExternalStorageDirectory();
        } else {
            storageRoot = getFilesDir();
        }


        File outputDir = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/CroppingVideos/");


        // The mkdirs result is not checked; an existing folder is left as is.
        outputDir.mkdirs();
        String fileName = "Cropped_video" + System.currentTimeMillis() + ".mp4";
        File outputFile = new File(outputDir, fileName);
        // A file left at the same path is deleted, so the service always writes to a path with no
        // file on it.
        if (outputFile.exists()) {

            boolean delete = outputFile.delete();
            System.out.println(" " + delete);

        }



        return outputFile.toString();
    }

    private void loadVideoFrame(String path) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The path is turned into an absolute file path before being handed to the retriever.
        retriever.setDataSource(new File(path).getAbsolutePath());


        System.out.println("edddddww........000"+videoWidth+" "+videoHeight);
        try {


            // getFrameAtTime with no argument returns a representative frame; if it fails or
            // returns null, the exception is caught and the width and height keep their earlier
            // values, 0 on first use.
            Bitmap bitmap = retriever.getFrameAtTime();
            retriever.release();
            videoHeight=bitmap.getHeight();
            videoWidth=bitmap.getWidth();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The bounds are set after the try block, so the crop view is laid out even when no frame
        // could be read.
        cropVideoView.initBounds(videoWidth,videoHeight, rotation);
        // For 1500 ms the box is given a 1 by 1 ratio on each tick, starting with a tick at once;
        // when the timer finishes, the fixed ratio is turned off, leaving a free crop box.
        new CountDownTimer(1500, 1000) {
            public void onTick(long millisUntilFinished) {
                cropVideoView.setAspectRatio(1,1);
                System.out.println("jjjjjjjjjjjjjjjjjjjjj");
            }

            public void onFinish() {
                System.out.println("llllllllllll;llllllll");
                cropVideoView.setFixedAspectRatio(false);
            }
        }.start();

    }
    private void hideAspectMenu(){
        AccelerateInterpolator accelerate = new AccelerateInterpolator();
        aspectMenu.animate()
                .translationY(400* Resources.getSystem().getDisplayMetrics().density)
                .alpha(0.0f)
                .setInterpolator(accelerate)
                .start();
        // Same slide-down as the back and toggle paths: 400 dp converted to pixels with the system
        // density, plus a fade.
        aspectMenu.setVisibility(View.GONE);
    }


    private void togglePlay() {
       // The flag takes the state that follows this toggle, so onStart resumes only if this call
       // started playback.
       wasPlaying=!cropController.isPlaying();
        if (cropController.isPlaying()) {
            cropController.setPlaying(!cropController.isPlaying());
            System.out.println("...........1111111........");
            seekBar.setSliceBlocked(false);
            seekBar.refreshSliceState();

            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else  {
            // Playback always restarts from the left thumb, never from where it paused, and the
            // bar's marker is moved there too.
            cropController.seekTo(seekBar.getLeftProgress());
            cropController.setPlaying(!cropController.isPlaying());
            seekBar.setPlayingProgress(seekBar.getLeftProgress());

            playButton.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // A null active network counts as offline, so the banners are hidden and no interstitial
        // is tried.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void onDoneClicked() {
        // Computed before the player is paused and the job is built; startVideoCreation reads this
        // field for the "videoduration" extra.
        trimDuration = (int) (videoDuration - leftTime);
        this.cropController.setPlaying(false);
        startVideoCreation();
    }


    private void loadAds() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        ((AdView) findViewById(R.id.adView2)).loadAd(new AdRequest.Builder().build());

        AdView adView=findViewById(R.id.adView);
        AdView adView1=findViewById(R.id.adView2);
        // Both banners request ads before the network check; without a connection they are only
        // hidden, and the interstitial is shown only when online.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
            adView1.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView1.setVisibility(View.VISIBLE);
showInterstitialAd();
        }
    }
    class InterstitialCallback extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing an interstitial bumps the shared counter and restarts the splash timer,
            // which showInterstitialAd consults before showing another one.
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    private void showInterstitialAd() {
        // The first ad shows when none has been shown yet; after that another one shows only once
        // the splash timer has finished, and only if the ad object exists.
        if (SplashActivity.interstitialAd != null && (SplashActivity.timerFinished  || SplashActivity.adShownCount==0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");

            SplashActivity.interstitialAd.show();
            // The listener is attached after show is called, so its close callback counts this ad.
            SplashActivity.interstitialAd.setAdListener(new InterstitialCallback());
        }
    }
}
