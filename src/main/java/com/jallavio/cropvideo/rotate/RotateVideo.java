/*
 * Runs a screen that previews a chosen video, lets the user rotate it a quarter turn at a time,
 * and re-encodes it with ffmpeg into a new file. onCreate reads the input path, resets the static
 * rotation and flip, loads metadata and wires the buttons and ads. A save click builds an ffmpeg
 * command from the static rotation, flip, input path and preset, then runs it under request code
 * 666. Progress lines from ffmpeg update the loading text using the shared static duration in
 * seconds. On success the output is media-scanned and opened in PlayVideo, and this activity
 * finishes.
 */
package com.jallavio.cropvideo.rotate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.Cropp.CropVideoView;
import com.jallavio.cropvideo.Cropp.PlayerController;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.ffmpeg.errors.CommandException;
import com.jallavio.cropvideo.ffmpeg.errors.UnavailableException;
import com.jallavio.cropvideo.ffmpeg.ConversionListener;
import com.jallavio.cropvideo.ffmpeg.FfmpegRunner;
import com.jallavio.cropvideo.ffmpeg.NoOpFfmpegListener;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class RotateVideo extends AppCompatActivity implements PlayerController.PlaybackListener {

    /**
     * Static so the static buildCommand can place it after "-i"; set from the "path" intent extra
     * in onCreate.
     */
    private static String inputPath;
    /**
     * Selects the x264 speed preset in buildCommand: 1 or any unmatched value gives ultrafast, 2
     * superfast, 3 veryfast.
     */
    private  static int encodePreset = 1;
    LinearLayout saveButton;


    /**
     * Static so the static buildCommand can read them; onCreate starts each video with none.
     */
    private static int rotation, flip;
    /**
     * Seconds of video as last written: onCreate stores the player's reported duration, then
     * loadVideoInfo overwrites it with metadata milliseconds divided by 1000, which onProgress
     * divides elapsed seconds by.
     */
    public  static int duration;
    private CropVideoView cropVideoView;
    private RelativeLayout loadingLayout;
    private MaterialProgressBar progressBar;
    private TextView loadingText;
    private LinearLayout playLayout;
    private ImageView playButton;
    ImageView smallPlayButton;
    private TextView playText;

    // variables to work with video
    private int videoWidth, videoHeight, videoRotation;
    private PlayerController player;
    private File outputFile;
    private FfmpegRunner ffmpeg;
    private String logTag = "ADDING";
    private String outputPath;

    /**
     * True when the last togglePlayback started playback; onStart uses it to play again after the
     * activity returns to the foreground.
     */
    private boolean resumePlayback = false;

    /**
     * Hands the argument array to the shared FfmpegRunner and reacts to its callbacks; failure and
     * success handling only run for request code 666, the code startRotation passes, while start
     * and progress updates run for any code.
     */
    private void runFfmpeg(final String[] command, final int requestCode) {
        // Create a listener to track ffmpeg progress.
        try {
            ffmpeg.run(command, new ConversionListener() {
                @Override
                public void onFailure(String message) {
                    // Called on process error.
                    if (requestCode == 666) {
                        // Hides the loading overlay that onStart or onSaveClicked made visible, so
                        // the user can try again.
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        Log.d("sssss", "Create video failure: " + message);
                        Toast.makeText(RotateVideo.this, "Failed ", Toast.LENGTH_SHORT).show();
                        System.out.println("rammmmmmmmmm " + message);
                    }
                }

                @Override
                public void onStart() {
                    // Called when the command has started.
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    System.out.println("voice_duration.........444  " + duration);
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    // Called when the command was successful.
                    System.out.println("............................................success.................................................");
                    if (requestCode == 666) {
                        // Registers the new file with the media scanner so it becomes visible to
                        // other apps; the completion callback does nothing.
                        MediaScannerConnection.scanFile(RotateVideo.this, new String[]{
                                        outputPath},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });

                        // outputPath was set by startRotation before the command ran, so the
                        // player opens the file just written; finish() removes this screen from
                        // the back stack.
                        Intent intent = new Intent(getApplicationContext(), PlayVideo.class);
                        intent.putExtra("path", outputPath);
                        startActivity(intent);
                        finish();

                    }

                }

                @Override
                public void onFinish() {
                    // Called when the command has finished.
                    Log.d(logTag, "Finished command : ffmpeg " + command);
                }

                @Override
                public void onProgress(String message) {
                    // Called for each line ffmpeg reports while encoding.
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    Log.d(logTag, "=======PROGRESS======== " + message);

                    // Captures the text after "time=" in an ffmpeg progress line, e.g.
                    // "time=00:02:46.00" gives "00:02:46.00"; "time=N/A" gives no match.
                    Pattern regex = Pattern.compile("(?<=time=)[\\d:.]+");

                    // A horizon of 0 lets the scanner search the whole message for the pattern;
                    // null means the line carried no time value.
                    String match = new Scanner(message).findWithinHorizon(regex, 0);     // the elapsed time as a string, formatted like 00:02:46.00

                    if (match != null) {             // only parse when a time value was found
                        // Splits "HH:MM:SS.ss" into hours, minutes and seconds, e.g. "00:01:30.50"
                        // gives "00", "01", "30.50".
                        String[] units = match.split(":");

                        // Skipped when duration is 0, which would otherwise divide by zero.
                        if (duration != 0) {
                            // With "00:01:30.50" this is 0*3600 + 1*60 + 30.5 = 90.5 seconds;
                            // against a duration of 180 the next line gives about 50.3 percent.
                            float seconds = (Integer.parseInt(units[0]) * 3600 + Integer.parseInt(units[1]) * 60 + Float.parseFloat(units[2]));
                            float percentComplete = (seconds / duration) * 100;
                            // The percentage is truncated, so 50.3 shows as "50 %"; past 90
                            // percent the text switches to "Loading" instead of a number.
                            if (percentComplete <= 90) {
                                loadingText.setText((int) percentComplete + " %");
                            } else {
                                loadingText.setText("Loading");
                            }

                        }


                    }
                }
            });
        } catch (CommandException e) {
            // A command is already running.
            Toast.makeText(RotateVideo.this, "Failed ", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the static rotation, flip, inputPath and encodePreset, so onCreate must have set them
     * before a save; the argument becomes the last element, the output file. Every preset produces
     * an H.264 video and AAC audio MP4 with the same filter.
     */
    public static String[] buildCommand(String filename) {

        System.out.println("sdsvv............" + rotation + " " + flip);
        String videoFilter = "";

        // Set the video rotation or flip, if any.
        switch (rotation) {
            // Flip is only considered when there is no rotation; with rotation 90, 180 or 270 any
            // flip value is not used. Flip 1 mirrors left to right and flip 2 top to bottom.
            case 0:
                videoFilter = "";
                if (flip == 1) {
                    videoFilter = "hflip";
                } else if (flip == 2) {
                    videoFilter = "vflip";
                }
                break;
            // ffmpeg's transpose=1 turns the frame 90 degrees clockwise; transpose=2 turns it 90
            // degrees counterclockwise, so two of them make 180 and one alone gives the 270
            // clockwise case.
            case 90:
                videoFilter = "transpose=1";
                break;
            case 180:
                videoFilter = "transpose=2,transpose=2";
                break;
            case 270:
                videoFilter = "transpose=2";
                break;
        }

        String[] command;
        // "+faststart" moves the MP4 index to the start of the file so playback can begin before
        // the whole file is read; "-shortest" ends output when the shortest stream ends.
        switch (encodePreset) {
            case 1:
                command = new String[]{"-i", inputPath, "-vf", videoFilter, "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", filename};
                break;
            case 2:
                command = new String[]{"-i", inputPath, "-vf", videoFilter, "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "superfast", filename};
                break;
            case 3:
                command = new String[]{"-i", inputPath, "-vf", videoFilter, "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "veryfast", filename};
                break;
            default:
                command = new String[]{"-i", inputPath, "-vf", videoFilter, "-c:v", "libx264", "-c:a", "aac", "-movflags", "+faststart", "-shortest", "-preset", "ultrafast", filename};
                break;
        }

        System.out.println("ededdeedsddddddd......." + String.join(" ", command));
        return command;
    }

    /**
     * Reads width, height, rotation and duration from the file's metadata, then passes the size
     * and rotation to the preview view so it can size its bounds.
     */
    private void loadVideoInfo(String videoLoc) {
         /* Retrieve metadata from a media file */
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(new File(videoLoc).getAbsolutePath());

        //Get video meta information
        videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoRotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Metadata duration is in milliseconds and integer division drops the remainder, e.g.
        // "125400" becomes 125 seconds.
        duration = Integer.parseInt(time) / 1000;
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("voice_duration.........444  " + duration);
        // Runs after release, using the values already copied into fields.
        cropVideoView.initBounds(videoWidth, videoHeight, videoRotation);
    }

    /**
     * The override of onAdClosed counts the shown ad and restarts the splash timer.
     * showInterstitialAd shows another ad only once SplashActivity.timerFinished is set or no ad
     * has been counted.
     */
    class InterstitialAdListener extends AdListener {
        /**
         * Defers to the base AdListener behaviour.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // adShownCount becomes nonzero after the first close, so from then on
            // showInterstitialAd needs SplashActivity.timerFinished before showing another ad.
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start...");
        }
    }

    /**
     * Called from onCreate only when a network is connected; the interstitial object and its
     * pacing state are shared statics on SplashActivity.
     */
    private void showInterstitialAd() {
        // Show the interstitial ad if one is available
        if (SplashActivity.interstitialAd!= null) {
            // Has the timer finished, or has no ad been shown yet?
            if (SplashActivity.timerFinished || SplashActivity.adShownCount == 0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                // The listener is attached after show(), and it is what counts the ad and restarts
                // the timer once the ad is closed.
                SplashActivity.interstitialAd.setAdListener(new InterstitialAdListener());
            }
        }
    }

    /**
     * Returns false when there is no active network, otherwise whether the active one is
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Resets the play button to its idle look, then starts encoding only when a rotation or flip
     * has been chosen.
     */
    private void onSaveClicked() {
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");

        // Both zero means the output would match the input, so the user is asked to pick a change
        // instead.
        if (rotation == 0 && flip == 0) {
            Toast.makeText(this, "Please select rotation or flip ", Toast.LENGTH_SHORT).show();
        } else {
            // The availability check and the encode are started one after another; a failed check
            // shows a dialog whose OK button closes the screen.
            runIfSupported();
            startRotation();
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both a reported failure from the check and an UnavailableException lead to the same dialog.
     */
    private void runIfSupported() {
        try {
            ffmpeg.checkAvailability(new NoOpFfmpegListener() {
                @Override
                public void onFailure(String message) {
                    // Device is not supported.
                    showUnsupportedDialog();
                }
            });
        } catch (UnavailableException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way out.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Pauses if playing; otherwise rewinds to the start and plays, so each play begins from the
     * beginning of the video.
     */
    private void togglePlayback() {
        // Captured before the state changes, so it records whether this call starts playback.
        resumePlayback = !player.isPlaying();

        if (player.isPlaying()) {

            player.setPlaying(!player.isPlaying());
            System.out.println("...........1111111........");
            playButton.setImageResource(R.drawable.ic_pllay);
            playText.setText("Play");
        } else {
            System.out.println("...........222222........");
            player.seekTo(0L);
            player.setPlaying(!player.isPlaying());
        }
    }

    @Override
    public void onRangeReset(long totalDuration, long currentPosition) {
    }

    /**
     * Called with positions in milliseconds; once the playhead reaches the last whole second the
     * player is paused through togglePlayback, which also restores the Play label.
     */
    @Override
    public void onSliderProgress(long position, long totalDuration, long limit) {
        // Stop playback when the end is reached
        if (player.isPlaying()) {
            // Comparing whole seconds, a position of 9800 against a total of 9999 gives 9 >= 9, so
            // playback stops within the final second.
            if (position / 1000 >= totalDuration / 1000) {
                togglePlayback();
                System.out.println("sadccws.....done....");
            }
        }
        System.out.println("sadccws........." + position + " " + totalDuration + " " + limit);
    }


    /**
     * Picks the output folder, makes a unique file name, stores its path in outputPath for the
     * success callback, and runs the command.
     */
    public void startRotation() {

        String root = null;
        // Uses shared external storage when it is mounted, otherwise the app's private files
        // directory.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = getFilesDir().getAbsolutePath();
        }
        //output file generation
        File mediaStorageDir = new File(root + "/"+AppConstants.FOLDER_NAME+"/Rotate_Video/");
        // mkdirs creates any missing parent folders and returns false if the folder already
        // exists, which is not treated as an error.
        mediaStorageDir.mkdirs();
        // The millisecond timestamp makes each save a new file name.
        String fileName = "/rotate_video_" + System.currentTimeMillis() + ".mp4";
        outputFile = new File(mediaStorageDir, fileName);
        // A file with the same name is deleted first so ffmpeg writes a fresh output.
        if (outputFile.exists()) {
            boolean isDeleted = outputFile.delete();
            System.out.println(" " + isDeleted);
        }
        outputPath = outputFile.getAbsolutePath();
        String[] finalCommand = buildCommand(outputPath);
        runFfmpeg(finalCommand, 666);
    }


    /**
     * Sets up the screen in order: views, input path and reset of the static choices, player,
     * metadata, click handlers, then ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_rotate_video2);

        ffmpeg = FfmpegRunner.getInstance(this);

        cropVideoView = findViewById(R.id.cropVideoView);
        loadingLayout = findViewById(R.id.loadingLayout);
        progressBar = findViewById(R.id.progressbar);
        loadingText = findViewById(R.id.textview_loading);

        playLayout = findViewById(R.id.ivPlay);
        playButton = findViewById(R.id.play_button);
        playText = findViewById(R.id.play_text);
        smallPlayButton = findViewById(R.id.smallplay);

        saveButton = findViewById(R.id.btSave);

        // Stored statically and used both by the player and by buildCommand.
        inputPath = getIntent().getStringExtra("path");
        // Rotation and flip are static, so they are reset here; otherwise a previous video's
        // choice would carry over.
        rotation = 0;
        flip = 0;

        player = new PlayerController(this);

        // The preview view must be bound to the player before the data source is set.
        cropVideoView.setPlayer(player.getPlayer(), true);
        player.setDataSource(this, inputPath);
        player.setListener(this);
        duration = (int) player.getPlayer().getDuration();
        System.out.println("voice_duration.........444  " + duration);

        // Also overwrites duration with the metadata value in seconds, which the progress
        // percentage relies on.
        loadVideoInfo(inputPath);


        // Each tap moves rotation through 0, 90, 180, 270 and back to 0, clears any flip, resets
        // the preview's scale and rotates the preview view to match.
        findViewById(R.id.rotatevideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                findViewById(R.id.rotatevideo).startAnimation(myAnim);
                switch (rotation) {
                    case 0:
                        rotation = 90;
                        flip = 0;
                        cropVideoView.setScaleY(1.0f);
                        cropVideoView.setScaleX(1.0f);
                        cropVideoView.setRotation(rotation);
                        Toast.makeText(getApplicationContext(), rotation + " degrees", Toast.LENGTH_SHORT).show();
                        break;
                    case 90:
                        rotation = 180;
                        flip = 0;
                        cropVideoView.setScaleY(1.0f);
                        cropVideoView.setScaleX(1.0f);
                        cropVideoView.setRotation(rotation);
                        Toast.makeText(getApplicationContext(), rotation + " degrees", Toast.LENGTH_SHORT).show();
                        break;
                    case 180:
                        rotation = 270;
                        flip = 0;
                        cropVideoView.setScaleY(1.0f);
                        cropVideoView.setScaleX(1.0f);
                        cropVideoView.setRotation(rotation);
                        Toast.makeText(getApplicationContext(), rotation + " degrees", Toast.LENGTH_SHORT).show();
                        break;
                    case 270:
                        rotation = 0;
                        flip = 0;
                        cropVideoView.setScaleY(1.0f);
                        cropVideoView.setScaleX(1.0f);
                        cropVideoView.setRotation(rotation);
                        Toast.makeText(getApplicationContext(), rotation + " degrees", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });


        // Plays the bounce animation, then runs the save flow.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce);
                saveButton.startAnimation(myAnim);
                onSaveClicked();
            }
        });

        // Both banners are loaded with the same request object.
        AdView adView = findViewById(R.id.adView);
        AdView adView2 = findViewById(R.id.adView2);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView2.loadAd(adRequest);

        adView = findViewById(R.id.adView);
        adView2 = findViewById(R.id.adView2);


        // if network is not available, hide ad view
        if (!isNetworkConnected()) {
            // Offline, the banners are hidden and no interstitial is attempted.
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            // Otherwise show ads
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }



    }

    /**
     * Only resets the play control's label and icon; it does not change resumePlayback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playButton.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays again only if the last toggle had started playback.
        if (resumePlayback) {
            player.setPlaying(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player once the activity is destroyed; it is not used after this point.
        player.release();
    }

}
