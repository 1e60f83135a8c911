/*
 * Runs one ffmpeg conversion of a chosen clip, shows its progress and then opens the result.
 * onCreate reads the clip path, the start and -t values, the length and the format index from the
 * Intent. It checks that the runner is available, builds an output path and an argument array with
 * buildCommand, and hands them to convert. The listener in convert turns ffmpeg's time= lines into
 * a percentage of durationSeconds. On success it scans the file into the media store and starts
 * PlayVideo; on failure it deletes the partial output. Banner and interstitial ads are shown only
 * when a network is connected.
 */
package com.jallavio.cropvideo.convertor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.ffmpeg.ConversionListener;
import com.jallavio.cropvideo.ffmpeg.FfmpegRunner;
import com.jallavio.cropvideo.ffmpeg.NoOpFfmpegListener;
import com.jallavio.cropvideo.ffmpeg.errors.CommandException;
import com.jallavio.cropvideo.ffmpeg.errors.UnavailableException;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SavingActivity extends AppCompatActivity {
    private FfmpegRunner runner;
    private String logTag = "MOTION";
    private String videoPath;
    private String minTime;
    private String maxTime;
    /**
     * Clip length: holds the "gap" extra in milliseconds until onCreate divides it by 1000, after
     * which it is whole seconds (65500 becomes 65); zero turns off progress percentages.
     */
    int durationSeconds;
    /**
     * Index into extensions and selector in buildCommand: 0 gives an audio-only .mp3 command, any
     * other value a libx264/aac video command with extensions[formatIndex] as its suffix.
     */
    private int formatIndex;
    private String outputPath;
    private MaterialProgressBar progressBar;
    private TextView loadingText;

    /**
     * Suffixes by format index; an index outside 0..9 makes onCreate throw
     * ArrayIndexOutOfBoundsException.
     */
    String extensions[] = {".mp3",".3gp",".mp4",  ".avi", ".mov", ".mkv", ".m2ts", ".mts", ".ts", ".flv"};


    /**
     * Starts the command through the shared runner; onSuccess compares requestCode, and only 222
     * leads to the scan-and-play step. A CommandException thrown by run is reported with the same
     * toast as a failed conversion.
     */
    private void convert(final String[] command, final int requestCode) {
        try {
            runner.run(command, new ConversionListener() {
                @Override
                public void onStart() {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    System.out.println("voice_duration.........444  "+ durationSeconds);

                }

                @Override
                public void onProgress(String message) {
                    Log.d(logTag, "Started command : ffmpeg " + command);
                    Log.d(logTag, "=======PROGRESS======== " + message);

                    // Lookbehind picks the text after "time=" in an ffmpeg output line, e.g.
                    // "00:01:05.50"; a line with "time=N/A" has no match.
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    String[] hms;
                    Scanner sc = new Scanner(message);
                    int percent = 0;
                    String value;
                    // findWithinHorizon with horizon 0 searches the whole message; a line without
                    // a numeric time= value leaves percent at 0 and the text unchanged.
                    if ((value = sc.findWithinHorizon(pattern, 0)) != null) {
                        hms = value.split(":");
                        // The zero check keeps a missing length from dividing by zero.
                        if (durationSeconds != 0) {
                            // elapsed time as a percentage of the clip length
                            percent = (int) ((((Integer.parseInt(hms[0])) * 3600) + ((Integer.parseInt(hms[1])) * 60) + (Float.parseFloat(hms[2]))) / durationSeconds * 100f);

                            // Above 95 the text switches to "Loading", so values past 100 from a
                            // short duration are never shown as numbers.
                            if(percent <= 95) {
                                loadingText.setText(percent + " %");
                            }else {
                                loadingText.setText("Loading" );
                            }

                            Log.d(logTag, "=======PROGRESS======== " + percent);
                        }
                    }
                }

                @Override
                public void onSuccess(String message) {
                    System.out.println("............................................success.................................................");
                    if (requestCode == 222) {
                        // Registers the new file with the media scanner so gallery apps can list
                        // it; the completion callback does nothing.
                        MediaScannerConnection.scanFile(SavingActivity.this,
                                new String[]{outputPath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        Toast.makeText(getApplicationContext(), "VIdeo Created", Toast.LENGTH_SHORT).show();
                        // PlayVideo gets the output location under the "path" extra, and finish
                        // removes this screen from the back stack.
                        Intent intent = new Intent(getApplicationContext(), PlayVideo.class);
                        intent.putExtra("path", outputPath);
                        startActivity(intent);
                        finish();

                    }

                }

                @Override
                public void onFailure(String message) {
                    // Removes any partial output so a failed run leaves no broken file in the
                    // folder.
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    Log.d("sssss", "Create video failure: " + message);
                    Toast.makeText(SavingActivity.this, "Fail ", Toast.LENGTH_SHORT).show();
                    System.out.println("tommmmmmmmmm " +message );
                }

                @Override
                public void onFinish() {
                    Log.d(logTag, "Finished command : ffmpeg " + command);

                }
            });
        }catch (CommandException e) {
            Toast.makeText(SavingActivity.this, "Fail ", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * True only when an active network exists and reports itself connected; onCreate uses it to
     * decide whether ads are shown.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the interstitial held in SplashActivity's static fields only if one exists and either
     * the splash timer has finished or no ad has been shown yet. After the first close
     * adShownCount is above zero, so later calls depend on timerFinished alone.
     */
    private void showInterstitialAd() {
        if (SplashActivity.interstitialAd != null && (SplashActivity.timerFinished || SplashActivity.adShownCount == 0)) {
            System.out.println("qqqqqqqqqqqqq    333333333     ");
            SplashActivity.interstitialAd.show();
            SplashActivity.interstitialAd.setAdListener(new AdTimerListener());
        }
    }

    /**
     * When the interstitial is closed, counts the showing and restarts SplashActivity.splashTimer.
     */
    class AdTimerListener extends com.google.android.gms.ads.AdListener{
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            SplashActivity.adShownCount++;
            SplashActivity.splashTimer.start();
            System.out.println("qqqqqqqqqqqqq    timer start..." );
        }
    }

    /**
     * Asks the runner whether ffmpeg can run; either an UnavailableException or an onCancel
     * callback shows the error dialog, which closes this screen.
     */
    private void checkFfmpeg() {
        try {
            runner.checkAvailability(new NoOpFfmpegListener() {
                @Override
                public void onCancel() {
                    showErrorDialog();
                }
            });
        } catch (UnavailableException e) {
            showErrorDialog();
        }

    }

    /**
     * Not cancelable, so the user can only leave through OK, which finishes the activity.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.ns))
                .setMessage(getString(R.string.nsm))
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
     * Builds ffmpeg arguments without the binary name. -y overwrites the output, -ss seeks to
     * start before the input, -t passes end, which ffmpeg reads as a duration, and -r forces 15
     * frames per second. formatIndex 0 drops video with -vn at a 256k audio bitrate; other indexes
     * encode H.264 at 2500k with AAC audio.
     */
    public String[] buildCommand( String start, String end, String path) {
        String[] cmd;
        if (formatIndex == 0) {
            cmd = new String[]{
                    "-y",
                    "-ss", start,
                    "-i", videoPath,
                    "-t", end,
                    "-vn",
                    "-r", "15",
                    "-ab", "256k",
                    path
            };
        } else {
            cmd = new String[]{
                    "-y",
                    "-ss", start,
                    "-i", videoPath,
                    "-t", end,
                    "-r", "15",
                    "-b:v", "2500k",
                    "-c:v", "libx264",
                    "-c:a", "aac",
                    path
            };
        }
        return cmd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saving);
        runner = FfmpegRunner.getInstance(this);
        progressBar = findViewById(R.id.progressbar);
        loadingText = findViewById(R.id.textview_loading);
        videoPath = getIntent().getStringExtra("videopath");
        minTime = getIntent().getStringExtra("min");
        maxTime = getIntent().getStringExtra("max");
        // Arrives in milliseconds and is turned into seconds below.
        durationSeconds = getIntent().getIntExtra("gap", 0);
        formatIndex = getIntent().getIntExtra("p", 0);

        System.out.println("ffff............" + durationSeconds + " " +formatIndex );
        durationSeconds = durationSeconds / 1000;
        // The availability check is started before the conversion; its error dialog ends the
        // activity if ffmpeg is unusable.
        checkFfmpeg();
        boolean sdCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Falls back to app-private storage when external storage is not mounted.
        File storagePath = sdCardPresent ? Environment.getExternalStorageDirectory() : getFilesDir();
        File outputDir = new File(storagePath.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/ConvertedVideos/");
        // The mkdirs result is ignored; it also returns false when the folder already exists.
        outputDir.mkdirs();
        // The millisecond timestamp gives each run its own name, e.g. Converted_video<millis>.mp4
        // for index 2.
        String outputFileName = "Converted_video" + System.currentTimeMillis() + extensions[formatIndex];
        File outputFile = new File(outputDir, outputFileName);

        if (outputFile.exists()) {
            boolean delete = outputFile.delete();
            System.out.println(" " +delete);
        }

        outputPath = outputFile.toString();
        String[] command = buildCommand(minTime, maxTime, outputPath);
        // 222 is the request code that onSuccess checks before opening the player.
        convert(command, 222);


        System.out.println("ffffff........" + minTime + " " + maxTime + " " +durationSeconds );

        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        ((AdView) findViewById(R.id.adView2)).loadAd(new AdRequest.Builder().build());
        AdView adView = findViewById(R.id.adView);
        AdView adView2 = findViewById(R.id.adView2);
        // Without a connection both banners are hidden and no interstitial is attempted.
        if (!isNetworkAvailable()){
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }
    }
}
