/*
 * Lets the user mute a video's soundtrack, replace it with a picked song, or mix the song in. It
 * previews the choice and hands the encoding to Create_video_audio_Service. In the preview, the
 * VideoView's own MediaPlayer (videoPlayer) and a separate audioPlayer are kept in step by the
 * seek bar and the play button, and progressUpdater re-applies the volumes for the current
 * audioMode every 300 ms while playing. After a song is picked, AudioMixTask loops it with
 * ffmpeg's concat demuxer when it is shorter than the video and trims it with AudioEditor when it
 * is longer; both steps rewrite audioPath. Done opens the quality dialog, OK starts the service,
 * and startProgressPolling watches the service's static flags until it opens the player or posts a
 * notification.
 */
package com.jallavio.cropvideo.audio_changer;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallavio.cropvideo.AppConstants;
import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.UriPathHelper;
import com.jallavio.cropvideo.audio_changer.editor.AudioEditor;
import com.jallavio.cropvideo.ffmpeg.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AudioChangeActivity extends AppCompatActivity {

    RelativeLayout settingsDialogTwo;
    /**
     * The seconds values come from integer division of the millisecond values, so 95800 ms becomes
     * 95. The video pair is set in onPrepared and the audio pair in AudioMixTask.
     */
    private int audioDurationSec, videoDurationSec, audioDurationMs, videoDurationMs;
    private VideoView videoView;
    /**
     * videoPlayer is the MediaPlayer behind videoView, captured in onPrepared, so it stays null
     * until the video is prepared. audioPlayer plays the song alongside the video and is replaced
     * several times as audioPath changes.
     */
    private MediaPlayer videoPlayer, audioPlayer;
    private RelativeLayout videoParentLayout;
    SeekBar seekBar;
    LinearLayout muteOptionLayout;
    LinearLayout newAudioOptionLayout;
    LinearLayout mixOptionLayout;
    CheckBox noAudioCheck;
    CheckBox newAudioCheck;
    CheckBox mixAudioCheck;
    private TextView optionOneText, optionTwoText, optionThreeText, optionFourText, optionFiveText;
    private TextView startTimeText, endTimeText;
    /**
     * Kept in a field so that showCompletionNotification can remove the polling task it did not
     * create.
     */
    private Runnable progressRunnable;
    private LinearLayout playLayout;
    private ImageView playButtonIcon;
    private TextView playText;
    private RelativeLayout loadingLayout;
    private MaterialProgressBar loadingProgressBar;
    private TextView loadingText;
    Button okButton;
    /**
     * Set true by startVideoCreation; from then on onResume no longer rewinds the preview.
     */
    Boolean isProcessing = false;
    RelativeLayout settingsDialog;
    CheckBox qualityLowCheck, qualityMediumCheck, qualityHighCheck;
    TextView qualityTitleLabel, qualityLowLabel, qualityMediumLabel, qualityHighLabel;
    private LinearLayout qualitySet1Layout, qualitySet2Layout, qualitySet3Layout;
    LinearLayout doneButtonLayout,changeAudioLayout;
    private ProgressDialog progressDialog;
    /**
     * Opened on the song by prepareAudioTrack; timeToSample and the trimming thread both read it.
     */
    private AudioEditor audioEditor;
    /**
     * audioFile is the trimmed copy (default4.mp3); concatListFile and concatAudioFile are the
     * ffmpeg list and the looped result written by mergeAudioTrack.
     */
    private File audioFile,concatListFile,concatAudioFile;
    /**
     * audioPath starts as the picked song and is then pointed at the looped or trimmed file.
     * changeType is the launching intent's "type" extra and is passed through to the service
     * unchanged.
     */
    private String videoPath, audioPath, outputPath,changeType;
    private File outputFile;
    /**
     * Each run re-posts itself after 300 ms only while the video is playing, so after a pause the
     * chain stops following one last UI update. That is why every play, pause, seek and mode
     * change posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 300);
                        int progress = seekBar.getProgress();
                        startTimeText.setText(AppConstants.formatTime(progress + 1));

                        // Volumes are set again on every tick so that a mode change takes effect
                        // without restarting playback. Change and mute silence the video's own
                        // track, and mix keeps it.
                        if(audioMode.equals("changeaudio")){
                            videoPlayer.setVolume(0, 0);
                        }else if(audioMode.equals("mixaudio")){
                            videoPlayer.setVolume(1, 1);
                        }else if(audioMode.equals("muteaudio")){
                            videoPlayer.setVolume(0, 0);
                        }

                        // Only touched once a song has been picked. In mute mode the song is
                        // silenced as well, so the preview has no sound at all.
                        if (audioPath != null) {
                            if(audioMode.equals("changeaudio")) {
                                audioPlayer.setVolume(1, 1);
                            }
                            else if(audioMode.equals("mixaudio")){
                                audioPlayer.setVolume(1, 1);
                            }
                            else if(audioMode.equals("muteaudio")){
                                audioPlayer.setVolume(0, 0);
                            }
                        }

                        playButtonIcon.setImageResource(R.drawable.ic_pause);
                        playText.setText("Pause");
                    } else {
                        playButtonIcon.setImageResource(R.drawable.ic_pllay);
                        playText.setText("Play");
                    }

                    // The bar's maximum is the video duration in milliseconds (set in onPrepared),
                    // so the playback position maps directly onto it. This runs after the label
                    // above, so the label shows the previous tick's value.
                    if (seekBar != null) {
                        seekBar.setProgress(videoView.getCurrentPosition());
                    }
                }
            });
        }
    };
    /**
     * Holds one of "muteaudio", "changeaudio" or "mixaudio", or "" once onCreate has run, which
     * means nothing is chosen yet. Done refuses to continue on "". The value picks the output
     * folder and is passed to the service as "type1".
     */
    String audioMode = "muteaudio";



    /**
     * Maps a time to a sample index by scaling it by sampleCount / duration and rounding half up.
     * time must be in the same time unit as audioEditor.getDuration(). With 1000 samples over a
     * duration of 3, time 1 gives 333 and time 2 gives 667. A duration of 0 gives 0 for time 0 and
     * Integer.MAX_VALUE for a later time, because NaN casts to 0 and Infinity casts to the int
     * maximum. audioEditor must already be opened.
     */
    public int timeToSample(double time) {
        int sampleCount = audioEditor.getSampleCount();
        int duration = audioEditor.getDuration();
        return (int) (time * sampleCount / duration + 0.5d);
    }

    /**
     * Fits the picked song to the video's length off the UI thread, then restarts the preview with
     * the song in change mode.
     */
    private class AudioMixTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute because a dialog must be created and shown on the UI thread.
            progressDialog = new ProgressDialog(AudioChangeActivity.this);
            progressDialog.setMessage("Please wait.......");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The song is prepared only to read its length. For example, a 30000 ms song gives
                // audioDurationSec 30.
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(audioPath);
                audioPlayer.prepare();
                audioDurationSec = audioPlayer.getDuration() / 1000;
                audioDurationMs = audioPlayer.getDuration();
                // For a song shorter than the video, such as 30 s against 95 s, the song is
                // repeated until it covers the video.
                if (audioDurationSec < videoDurationSec) {
                    mergeAudioTrack();
                }
                try {
                    // Reopens from audioPath, which mergeAudioTrack may have pointed at the looped
                    // file, so the next check sees the looped length.
                    audioPlayer = new MediaPlayer();
                    audioPlayer.setDataSource(audioPath);
                    audioPlayer.prepare();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioDurationSec = audioPlayer.getDuration() / 1000;
                // For example, a 150 s looped file against a 95 s video is trimmed. The comparison
                // is in whole seconds, so a 95.4 s song and a 95.8 s video are both 95 and neither
                // step runs.
                if (audioDurationSec > videoDurationSec) {
                    // prepareAudioTrack only starts a thread and returns, so the trim may still be
                    // writing when onPostExecute reopens audioPath. The argument is not read.
                    prepareAudioTrack("");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            progressDialog.dismiss();
            seekBar.postDelayed(progressUpdater, 300);
            // Selects change mode the same way a tap would. That handler needs audioPath to be
            // non-null and seeks the current audioPlayer.
            newAudioOptionLayout.performClick();

            try {
                // Releases the old player and prepares a new one from the current audioPath. It
                // starts at volume 0, and the next progressUpdater tick raises it to 1 in change
                // mode.
                audioPlayer.release();
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(audioPath);
                audioPlayer.prepare();
                videoView.start();
                audioPlayer.start();
                audioPlayer.setVolume(0,0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Cuts the selected audio down to the video's length in a background thread
    private void prepareAudioTrack(CharSequence charSequence) {
        // Uses external storage when it is mounted, otherwise the app's files directory. The song
        // goes into a dot-prefixed working folder.
        String storageState = Environment.getExternalStorageState();
        File storageRoot = storageState.equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : getFilesDir();
        File file = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/.Audio_Video/");
        file.mkdirs();
        // The name is fixed, so each trim replaces the previous one.
        audioFile = new File(file, "default4.mp3");
        if (audioFile.exists()) {
            audioFile.delete();
        }
        String absolutePath = audioFile.toString();
        if (absolutePath == null) {
            Toast.makeText(getApplicationContext(), R.string.no_unique_filename, Toast.LENGTH_SHORT).show();
            return;
        }

        double startTime = 0;
        // The segment runs from 0 to the video's whole-second length. A 95800 ms video keeps the
        // first 95 s of the song.
        double duration = videoDurationSec;

        // Ignores the progress value and returns true on every call.
        AudioEditor.ProgressListener progressListener = new AudioEditor.ProgressListener() {
            @Override
            public boolean onProgress(double d) {
                return true;
            }
        };

        try {
            audioEditor = AudioEditor.open(this.audioPath, progressListener);
        } catch (IOException e) {
            // The song is left as it is; the service ends the output with the video.
            e.printStackTrace();
            return;
        }

        // The sample indices are worked out here, before the worker starts. With startTime 0 the
        // start sample is always 0, so the segment length passed below equals endSample.
        int startSample = timeToSample(startTime);
        int endSample = timeToSample(duration);

        // A plain thread that the calling background task does not wait for.
        new Thread() {

            @Override
            public void run() {
                File file = new File(absolutePath);

                try {
                    AudioEditor.ProgressListener progressListener = new AudioEditor.ProgressListener() {
                        @Override
                        public boolean onProgress(double d) {
                            return true;
                        }
                    };

                    audioEditor.writeSegment(file, startSample, endSample - startSample);
                    // The returned editor is not kept. Opening the new file still ends in the
                    // catch below if the file cannot be read, and audioPath is then left
                    // unchanged.
                    AudioEditor.open(absolutePath, progressListener);

                } catch (Exception e) {
                    final CharSequence message;
                    // Only an exception whose message is exactly this text gets the out-of-space
                    // text; any other failure gets the generic write error.
                    if ("No space left on device".equals(e.getMessage())) {
                        message = getResources().getText(R.string.no_space_error);
                    } else {
                        message = getResources().getText(R.string.write_error);
                    }

                    // A Toast must be shown from the UI thread, and this code runs on the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AudioChangeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Reached only after both the write and the reopen succeeded.
                audioPath = audioFile.toString();
            }

        }.start();
    }

    /**
     * Appends one line to audio.txt in the work directory, creating the directory and the file if
     * needed. Each call opens the file in append mode, so lines build up until mergeAudioTrack
     * deletes the file. IO errors are only printed.
     */
    public static void appendConcatEntry(String line) {
        if (!StoragePaths.workDir.exists()) {
            StoragePaths.workDir.mkdirs();
        }
        File file = new File(StoragePaths.workDir, "audio.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.append(line);
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an ffmpeg concat list that repeats the song, joins it into outputDir/audio.mp3, and
     * points audioPath there when ffmpeg exits with 0.
     */
    private void mergeAudioTrack() {
        this.concatListFile = new File(StoragePaths.workDir, "audio.txt");
        this.concatAudioFile = new File(StoragePaths.outputDir, "audio.mp3");
        // Both files are deleted first because appendConcatEntry only ever appends, so a leftover
        // list from an earlier pick would add extra entries.
        this.concatAudioFile.delete();
        this.concatListFile.delete();
        int i = 0;
        // Repeat the audio in the concat list until it covers the whole video
        while (true) {
            // Inside quotes, the concat list writes a quote as '\''.
            appendConcatEntry(String.format("file '%s'", this.audioPath.replace("'", "'\\''")));
            // The check runs after each append, with i one behind the entry count. For a 95000 ms
            // video and a 30000 ms song, the loop stops after 5 entries (95000 <= 120000 at i=4),
            // giving 150 s. An exact multiple, such as 90000 against 30000, stops at 4 entries.
            // The long multiply keeps large products from overflowing int.
            if (((float) this.videoDurationMs) <= (long) this.audioDurationMs * i) {
                break;
            }
            i++;
        }
        try {
            // Runs the concat demuxer; -safe 0 lets the list hold absolute paths, and -c copy
            // joins the streams without re-encoding.
            Process process = Runtime.getRuntime().exec(new String[]{StoragePaths.ffmpegBinaryPath(this), "-f", "concat", "-safe", "0", "-i", this.concatListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", this.concatAudioFile.getAbsolutePath()});
            // stderr is read to the end so that ffmpeg cannot block on a full pipe before waitFor
            // returns.
            while (new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine() != null) {
            }
            // On a failed run the song is left as it is.
            if (process.waitFor() == 0) {
                this.audioPath = this.concatAudioFile.toString();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any app that can return an audio item; request code 117 is what onActivityResult
     * checks for.
     */
    private void pickAudioFile() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 117);
    }

    private boolean isNetworkConnected() {
        // Reports connected only when an active network exists and is connected right now.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Both banners are asked to load whatever the network state. Connectivity only decides whether
     * they are shown and whether an interstitial is tried.
     */
    private void loadAds() {

        AdView banner = (AdView) findViewById(R.id.adView);
        AdView banner2 = (AdView) findViewById(R.id.adView2);
        banner.loadAd(new AdRequest.Builder().build());
        banner2.loadAd(new AdRequest.Builder().build());

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdView mAdView2 = (AdView) findViewById(R.id.adView2);

        if (!isNetworkConnected()) {
            mAdView.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            mAdView2.setVisibility(View.VISIBLE);
            showInterstitialAd();
        }
    }

    private void showInterstitialAd() {

        // The interstitial is shared through static fields on SplashActivity. It is shown when the
        // shared timer has finished or when no ad has been shown yet.
        if (SplashActivity.interstitialAd != null) {
            if (SplashActivity.timerFinished || SplashActivity.adShownCount == 0) {
                System.out.println("qqqqqqqqqqqqq    333333333     ");
                SplashActivity.interstitialAd.show();
                // The listener is attached after show(), so only events that come later, such as
                // closing, reach it.
                SplashActivity.interstitialAd.setAdListener(new AdEventListener());
            }
        }

    }

    /**
     * When an ad closes, it counts the ad in the shared counter and restarts the shared timer that
     * showInterstitialAd checks.
     */
    class AdEventListener extends AdListener {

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
     * Set to 1, 2 or 3 by the three quality rows and sent to the service as "selectedtype". The
     * default of 3 matches the third row.
     */
    private int selectedQuality = 3;


    /**
     * Builds a timestamped output path in a folder chosen by mode, starts the service with every
     * setting as an extra, shows the overlay, and starts polling. Calling it twice starts a second
     * poll loop.
     */
    public void startVideoCreation() {

        String storageState = Environment.getExternalStorageState();
        File storageRoot = storageState.equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : getFilesDir();

        // Mute output goes to Mute_Video and the other modes to Audio_Video, both under the same
        // root as the trimmed song.
        File file = new File(storageRoot.getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + (audioMode.equals("muteaudio") ? "/Mute_Video/" : "/Audio_Video/"));
        file.mkdirs();
        // The millisecond timestamp keeps runs from overwriting each other.
        String fileName = "/audio_video_" + System.currentTimeMillis() + ".mp4";

        this.outputFile = new File(file, fileName);
        if (this.outputFile.exists()) {
            this.outputFile.delete();
        }
        this.outputPath = this.outputFile.toString();
        // Set before the service starts so that onResume, which may run while the service works,
        // does not rewind the preview.
        this.isProcessing = true;


        Intent intent = new Intent(this, Create_video_audio_Service.class);
        intent.putExtra("type", this.changeType);
        intent.putExtra("selectedVideoPath", this.videoPath);
        intent.putExtra("outputMyvideoAudio", this.outputPath);
        intent.putExtra("selectedtype", selectedQuality);
        intent.putExtra("videoduration", this.videoDurationSec);
        intent.putExtra("type1", audioMode);
        // May be the looped or trimmed file rather than the song picked; it is null in mute mode
        // if no song was picked.
        intent.putExtra("selectedAudioPath", audioPath);
        startService(intent);
        if (this.loadingLayout.getVisibility() != View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }

        startProgressPolling();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns null data, and nothing changes.
        if (requestCode == 117 && data != null) {

            Uri uri = data.getData();
            try {
                // If resolving throws, audioPath keeps its previous value, which may be null or an
                // earlier song.
                audioPath = UriPathHelper.getPath(this, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Rewinds the video so that it and the song start together at 0.
            videoView.seekTo(0);

            if (audioPath != null) {
                seekBar.postDelayed(progressUpdater, 300);
                if (!StoragePaths.workDir.exists()) {
                    StoragePaths.workDir.mkdirs();
                }
                playButtonIcon.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");
                // Progress posting and the directory are set up first because AudioMixTask writes
                // into the work directory and restarts playback when it finishes.
                new AudioMixTask().execute();

            } else {
                Toast.makeText(this, "Please select proper file  " + uri, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the quality dialog, then is swallowed while the overlay is up, and
        // only otherwise leaves.
        if (settingsDialog.getVisibility() == View.VISIBLE) {
            settingsDialog.setVisibility(View.INVISIBLE);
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
        // Hides the status bar for the preview screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        this.setContentView(R.layout.activity_achange);
        videoView = (VideoView) findViewById(R.id.vedioplay);
        videoParentLayout = (RelativeLayout) findViewById(R.id.videoview_addaudio_parentLayout);

        doneButtonLayout = (LinearLayout) findViewById(R.id.ivDone);

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        muteOptionLayout = (LinearLayout) findViewById(R.id.nillmusic);
        newAudioOptionLayout = (LinearLayout) findViewById(R.id.newmusic);
        mixOptionLayout = (LinearLayout) findViewById(R.id.mixxmusic);

        noAudioCheck = (CheckBox) findViewById(R.id.no_one);
        mixAudioCheck = (CheckBox) findViewById(R.id.mix_one);
        newAudioCheck = (CheckBox) findViewById(R.id.new_one);

        endTimeText = (TextView) findViewById(R.id.end);
        startTimeText = (TextView) findViewById(R.id.start);

        optionOneText = (TextView) findViewById(R.id.onetv);
        optionTwoText = (TextView) findViewById(R.id.twotv);
        optionThreeText = (TextView) findViewById(R.id.threetv);
        optionFourText = (TextView) findViewById(R.id.fourtv);
        optionFiveText = (TextView) findViewById(R.id.fivetv);

        qualityLowCheck = (CheckBox) findViewById(R.id.three1tvc);
        qualityMediumCheck = (CheckBox) findViewById(R.id.four1tvc);
        qualityHighCheck = (CheckBox) findViewById(R.id.five1tvc);

        qualityTitleLabel = findViewById(R.id.one1tv);
        qualityLowLabel = findViewById(R.id.three1tv);
        qualityMediumLabel = findViewById(R.id.four1tv);
        qualityHighLabel = findViewById(R.id.five1tv);

        // Starts with no mode and every box unchecked, so Done asks for a choice until the user
        // picks one.
        audioMode = "";
        noAudioCheck.setChecked(false);
        newAudioCheck.setChecked(false);
        mixAudioCheck.setChecked(false);

        playLayout = (LinearLayout) findViewById(R.id.ivPlay);
        playButtonIcon = (ImageView) findViewById(R.id.play_button);
        playText = (TextView) findViewById(R.id.play_text);

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingProgressBar = (MaterialProgressBar) findViewById(R.id.progressbar);
        loadingText = (TextView) findViewById(R.id.textview_loading);


        changeAudioLayout = (LinearLayout) findViewById(R.id.caudio);
        changeAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAudioLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                pickAudioFile();
            }
        });

        // Mute needs no song, so it is the only mode available before a pick. Its row and its
        // checkbox run the same steps.
        muteOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioMode = "muteaudio";
                videoView.seekTo(0);
                noAudioCheck.setChecked(true);
                newAudioCheck.setChecked(false);
                mixAudioCheck.setChecked(false);
                seekBar.postDelayed(progressUpdater, 300);
            }
        });

        noAudioCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioMode = "muteaudio";
                videoView.seekTo(0);
                noAudioCheck.setChecked(true);
                newAudioCheck.setChecked(false);
                mixAudioCheck.setChecked(false);
                seekBar.postDelayed(progressUpdater, 300);
            }
        });

        // Change mode needs a song and seeks audioPlayer, so it refuses when no song has been
        // picked. The checkbox below repeats the same logic.
        newAudioOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioPath != null) {
                    newAudioCheck.setChecked(true);
                    noAudioCheck.setChecked(false);
                    mixAudioCheck.setChecked(false);
                    audioMode = "changeaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressUpdater, 300);
                }else{
                    newAudioCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadAds();

        newAudioCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioPath != null) {
                    newAudioCheck.setChecked(true);
                    noAudioCheck.setChecked(false);
                    mixAudioCheck.setChecked(false);
                    audioMode = "changeaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressUpdater, 300);
                }else{
                    newAudioCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mix mode also needs a song. Unlike the other handlers, this row does not uncheck the mix
        // box on refusal.
        mixOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioPath != null) {
                    mixAudioCheck.setChecked(true);
                    newAudioCheck.setChecked(false);
                    noAudioCheck.setChecked(false);
                    audioMode = "mixaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressUpdater, 300);

                }else{
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mixAudioCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioPath != null) {
                    mixAudioCheck.setChecked(true);
                    newAudioCheck.setChecked(false);
                    noAudioCheck.setChecked(false);
                    audioMode = "mixaudio";
                    videoView.seekTo(0);
                    audioPlayer.seekTo(0);
                    seekBar.postDelayed(progressUpdater, 300);

                }else{
                    mixAudioCheck.setChecked(false);
                    Toast.makeText(getApplicationContext(), "please Select Song", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Unprepared at first; AudioMixTask and its onPostExecute replace it with players prepared
        // on the song.
        audioPlayer = new MediaPlayer();

        // Both extras come from the activity that launched this screen; type is only passed on to
        // the service.
        videoPath = getIntent().getStringExtra("path");
        changeType = getIntent().getStringExtra("type");

        try {
            videoView.setVideoPath(videoPath);
            videoView.setMediaController(null);
            videoView.requestFocus();
            videoView.start();
            seekBar.postDelayed(progressUpdater, 300);
            // onPrepared sets this label again once the real duration is known.
            endTimeText.setText(AppConstants.formatTime(videoView.getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sizes the view to the video's aspect ratio inside the parent. For example, 1920x1080
        // (1.78) in a 1080x1200 parent (0.9) is wider, so the view becomes 1080x607.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoPlayer = mp;

                float videoRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();

                int parentLayoutWidth = videoParentLayout.getWidth();
                int parentLayoutHeight = videoParentLayout.getHeight();
                float parentLayoutRatio = (float) parentLayoutWidth / parentLayoutHeight;


                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (videoRatio > parentLayoutRatio) {
                    layoutParams.width = parentLayoutWidth;
                    layoutParams.height = (int) ((float) parentLayoutWidth / videoRatio);
                } else {
                    layoutParams.width = (int) (videoRatio * parentLayoutHeight);
                    layoutParams.height = parentLayoutHeight;
                }

                videoView.setLayoutParams(layoutParams);

                // These lengths are what AudioMixTask compares the song against, so a song should
                // be picked only after this has run.
                videoDurationSec = videoView.getDuration() / 1000;
                videoDurationMs = videoView.getDuration();
                seekBar.setMax(videoView.getDuration());
                endTimeText.setText(AppConstants.formatTime(videoView.getDuration()));
                seekBar.postDelayed(progressUpdater, 300);
                playButtonIcon.setImageResource(R.drawable.ic_pause);
                playText.setText("Pause");


                // The parent is shrunk to the fitted size too, with FrameLayout params for its own
                // container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        layoutParams.width,
                        layoutParams.height
                );
                videoParentLayout.setLayoutParams(params);
            }
        });

        playButtonIcon.setImageResource(R.drawable.ic_pause);
        playText.setText("Pause");
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {


                playButtonIcon.setImageResource(R.drawable.ic_pllay);
                playText.setText("Play");
                videoView.pause();
                // Only when the song is playing is it released and reloaded, prepared and set to
                // loop, with both players back at 0. A song that has already stopped is left as it
                // is.
                if (audioPlayer.isPlaying()) {
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                        audioPlayer.release();
                        audioPlayer = null;
                        seekBar.setProgress(0);
                        videoView.seekTo(0);
                        try {
                            audioPlayer = new MediaPlayer();
                            audioPlayer.setDataSource(audioPath);
                            audioPlayer.prepare();
                            audioPlayer.setLooping(true);
                        } catch (IOException e) {
                            Toast.makeText(AudioChangeActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

                seekBar.postDelayed(progressUpdater, 300);

            }
        });

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses or starts both players together. The song player is only touched once a
                // song exists.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    seekBar.postDelayed(progressUpdater, 300);
                    playButtonIcon.setImageResource(R.drawable.ic_pllay);
                    playText.setText("Play");
                    if (audioPath != null) {
                        audioPlayer.pause();
                    }
                } else {
                    if (audioPath != null) {
                        seekBar.postDelayed(progressUpdater, 300);

                        videoView.start();
                        audioPlayer.start();
                        playButtonIcon.setImageResource(R.drawable.ic_pause);
                        playText.setText("Pause");
                    } else {
                        videoView.start();
                    }
                    seekBar.postDelayed(progressUpdater, 300);
                    // Replaces the listener set in onCreate, so any later prepare only resets the
                    // bar's maximum and the updater and no longer resizes the view.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            seekBar.setMax(videoView.getDuration());
                            seekBar.postDelayed(progressUpdater, 300);
                        }
                    });
                    playButtonIcon.setImageResource(R.drawable.ic_pause);
                    playText.setText("Pause");
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The updater's own setProgress calls report fromUser
                // false, which avoids a feedback loop. The song is seeked to the same millisecond
                // because both start at 0.
                if (fromUser) {
                    videoView.seekTo(progress);
                    if (audioPath != null) {
                        audioPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        doneButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                // Needs a chosen mode. It pauses the preview before showing the quality dialog,
                // whose OK button starts creation.
                if (audioMode.equals("")) {
                    Toast.makeText(getApplicationContext(), "please Select change type..", Toast.LENGTH_SHORT).show();
                } else {

                    videoView.pause();
                    seekBar.postDelayed(progressUpdater, 300);

                    playButtonIcon.setImageResource(R.drawable.ic_pllay);
                    playText.setText("Play");
                    if (audioPath != null) {
                        audioPlayer.pause();
                    }
                    if (settingsDialog.getVisibility() != View.VISIBLE) {
                        settingsDialog.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        okButton = (Button) findViewById(R.id.ok);
        qualitySet1Layout = (LinearLayout) findViewById(R.id.set1);
        qualitySet2Layout = (LinearLayout) findViewById(R.id.set2);
        qualitySet3Layout = (LinearLayout) findViewById(R.id.set3);
        settingsDialog = (RelativeLayout) findViewById(R.id.setting_dialouge);
        settingsDialogTwo = (RelativeLayout) findViewById(R.id.setting_dialouge2);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoCreation();
            }
        });

        // Each row sets selectedQuality, highlights its label and checks its box, and clears the
        // other two so only one stays selected.
        qualitySet1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.less).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                selectedQuality = 1;
                qualityLowLabel.setTextColor(getResources().getColor(R.color.seleeee));
                qualityMediumLabel.setTextColor(getResources().getColor(R.color.black));
                qualityHighLabel.setTextColor(getResources().getColor(R.color.black));
                qualityLowCheck.setChecked(true);
                qualityMediumCheck.setChecked(false);
                qualityHighCheck.setChecked(false);
            }
        });

        qualitySet2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.medium).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                selectedQuality = 2;
                qualityLowLabel.setTextColor(getResources().getColor(R.color.black));
                qualityHighLabel.setTextColor(getResources().getColor(R.color.black));
                qualityMediumLabel.setTextColor(getResources().getColor(R.color.seleeee));
                qualityLowCheck.setChecked(false);
                qualityMediumCheck.setChecked(true);
                qualityHighCheck.setChecked(false);
            }
        });

        qualitySet3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.high).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_bounce));
                selectedQuality = 3;
                qualityLowLabel.setTextColor(getResources().getColor(R.color.black));
                qualityMediumLabel.setTextColor(getResources().getColor(R.color.black));
                qualityHighLabel.setTextColor(getResources().getColor(R.color.seleeee));
                qualityLowCheck.setChecked(false);
                qualityMediumCheck.setChecked(false);
                qualityHighCheck.setChecked(true);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    @Override
    protected void onPause() {
        // Pauses both players when the screen leaves view and posts the updater once so the
        // controls show Play.
        super.onPause();
        videoView.pause();
        seekBar.postDelayed(progressUpdater, 300);
        if (audioPath != null) {
            audioPlayer.pause();
        }
        playButtonIcon.setImageResource(R.drawable.ic_pllay);
        playText.setText("Play");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before creation starts, returning to the screen rewinds both players to 0. Once
        // isProcessing is set, the preview is left alone.
        if (!isProcessing) {
            seekBar.postDelayed(progressUpdater, 300);
            videoView.seekTo(0);
            if (audioPath != null) {
                audioPlayer.seekTo(0);
            }
            playButtonIcon.setImageResource(R.drawable.ic_pause);
            playText.setText("Pause");
        }
    }



    private int getNotificationIcon() {
        // API 21 and above get the ic_videos drawable; older versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= 21);
        return useWhiteIcon ? R.drawable.ic_videos : R.mipmap.ic_launcher;
    }



    /**
     * Polls the service's static flags every 50 ms on a Handler created on the calling thread.
     * A stop ends the polling and takes the overlay away. Completion stops the service, scans the
     * output, and then either opens the player or posts a notification.
     */
    private void startProgressPolling() {
        // The Handler is bound to the calling thread's looper, which here is the UI thread,
        // through OK's click.
        Handler handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The float progress is cut toward zero, so 42.9 shows "42 %".
                        loadingText.setText((int) Create_video_audio_Service.progress + " %");
                    }
                });

                if (Create_video_audio_Service.isStopped) {
                    // If cancelled, stop
                    handler.removeCallbacks(this);
                    // The runnable is not posted again, so polling ends here.
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(AudioChangeActivity.this, "Failed ", Toast.LENGTH_SHORT).show();
                } else if (Create_video_audio_Service.isCompleted) {

                    // The service is stopped here, and the scan makes the new file visible to
                    // media apps.
                    stopService(new Intent(AudioChangeActivity.this, Create_video_audio_Service.class));

                    String[] thePath = new String[]{
                            outputPath
                    };
                    MediaScannerConnection.scanFile(
                            AudioChangeActivity.this,
                            thePath,
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String s, Uri uri) {

                                }
                            }
                    );

                    // In the foreground, the result opens in PlayVideo and this screen closes.
                    // Otherwise a notification stands in for it.
                    if (isAppInForeground(AudioChangeActivity.this)) {
                        handler.removeCallbacks(this);
                        Intent playActivity = new Intent(getApplicationContext(), PlayVideo.class);
                        playActivity.putExtra("path", outputPath);
                        startActivity(playActivity);
                        finish();
                    } else {
                        showCompletionNotification(handler);
                    }

                } else {
                    // Continue polling
                    handler.postDelayed(progressRunnable, 50);
                }
            }
        };
        handler.postDelayed(progressRunnable, 50);
    }

    /**
     * On API 21 and above, reports true when this process is foreground or visible, and otherwise
     * whenever the lock screen is showing. Older versions compare the top task's package with this
     * app's, ignoring case.
     */
    private boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return true; // App is in foreground
            } else {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return keyguardManager.inKeyguardRestrictedInputMode();
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String mainActivityName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            return mainActivityName.toLowerCase().equals(context.getPackageName().toLowerCase());
        }
    }

    /**
     * The notification opens SplashActivity with the output path. Polling is stopped and the
     * activity finished before posting. On O and above the channel is created first, because a
     * notification is not shown without its channel. Id 0 replaces any earlier one.
     */
    private void showCompletionNotification(Handler handler) {
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(this, "exampleServiceChannel");
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        mBuilder
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");
        Intent shareIntent = new Intent(this, SplashActivity.class);
        shareIntent.putExtra("share_path", outputPath);
        shareIntent.putExtra("delete",false);
        shareIntent.putExtra("server",1);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);


        handler.removeCallbacks(progressRunnable);

        finish();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "exampleServiceChannel",
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
    }

}
