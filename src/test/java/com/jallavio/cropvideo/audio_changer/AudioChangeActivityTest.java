/*
 * Walks AudioChangeActivity through its three choices (no audio, a new song and a mixed song) and
 * checks the files the started job writes. open starts the screen on a 4-second clip and prepares
 * its VideoView. make presses done and then ok, runs the service intent the activity started
 * through Media.runJob, and checks the output's folder, which differs per choice. A new song
 * arrives as a picker result, so the test waits for the new_one box before choosing. Failure and a
 * missing choice are checked from the screen's side: the loading overlay must go away, or a toast
 * must appear.
 */
package com.jallavio.cropvideo.audio_changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioChangeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private File clip;

    @Before
    public void setUp() throws Exception {
        Media.linkFfmpeg(app);
        dir = new File(app.getCacheDir(), "clips");
        // The clip lasts 4 seconds, and every output's length is compared with that.
        clip = Media.clip(dir, "four.mp4", 320, 240, 4, true);
        Media.describe(clip);
    }

    private AudioChangeActivity open() throws Exception {
        Intent intent = new Intent(app, AudioChangeActivity.class).putExtra("type", "AChange").putExtra("path", clip.getAbsolutePath());
        AudioChangeActivity activity = Robolectric.buildActivity(AudioChangeActivity.class, intent).setup().get();
        Media.prepare((VideoView) activity.findViewById(R.id.vedioplay), clip);
        return activity;
    }

    private File make(AudioChangeActivity activity, String folder) throws Exception {
        // Done opens a dialog, and its ok button starts the service. The started intent is read
        // from the application shadow and run to the end, where a PlayVideo activity is expected.
        activity.findViewById(R.id.ivDone).performClick();
        activity.findViewById(R.id.ok).performClick();
        File out = Media.runJob(activity, shadowOf(app).getNextStartedService(), PlayVideo.class);
        // Each choice writes into its own folder, identified by the parent folder's name.
        assertTrue(out.getParent().endsWith(folder));
        return out;
    }

    @Test
    public void noAudioMutesTheVideo() throws Exception {
        AudioChangeActivity activity = open();
        activity.findViewById(R.id.nillmusic).performClick();
        assertEquals("video", Media.streams(make(activity, "Mute_Video")));
    }

    @Test
    public void newAndMixedSongsLastAsLongAsTheVideo() throws Exception {
        File m4a = new File(dir, "long.m4a");
        // A 7-second AAC sine tone in an m4a file adds a song that is not an MP3.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=7", "-c:a", "aac", m4a.getAbsolutePath());
        // The songs are shorter and longer than the 4-second video, and one name contains a space
        // and an apostrophe.
        File[] songs = {Media.mp3(dir, "it's short.mp3", 2), Media.mp3(dir, "long.mp3", 7), m4a};
        int[] choices = {R.id.newmusic, R.id.mixxmusic};
        for (File song : songs) {
            for (int choice : choices) {
                AudioChangeActivity activity = open();
                activity.findViewById(R.id.caudio).performClick();
                ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
                // The song picker uses request code 117, and its result hands back a file URI.
                assertEquals(117, picker.requestCode);
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
                CheckBox newAudio = activity.findViewById(R.id.new_one);
                // Waiting for new_one to be checked keeps the choice from being made before the
                // picked song has been taken in.
                Media.idleUntil(newAudio::isChecked);
                activity.findViewById(choice).performClick();
                File out = make(activity, "Audio_Video");
                assertEquals("video,audio", Media.streams(out));
                // ffprobe reads the audio stream's own duration, which must match the video's 4
                // seconds for all six song and choice pairs. The 7-second songs must be cut down,
                // and the 2-second one must be stretched to fill.
                String audio = Media.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=duration",
                        "-of", "csv=p=0", out.getAbsolutePath());
                // The song and the choice id are put in the message so a failure names the pair.
                assertEquals(song + " " + choice, 4.0, Double.parseDouble(audio), 0.3);
                // A short song is repeated, not followed by silence.
                String end = Media.run("ffmpeg", "-ss", "3", "-i", out.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
                assertTrue(song + " " + choice, !end.contains("max_volume: -91"));
            }
        }
    }

    @Test
    public void aFailedJobTakesTheLoadingScreenAway() throws Exception {
        AudioChangeActivity activity = open();
        activity.findViewById(R.id.nillmusic).performClick();
        activity.findViewById(R.id.ivDone).performClick();
        activity.findViewById(R.id.ok).performClick();
        // The clip is deleted after ok and before the service runs, so the job fails on a missing
        // input.
        clip.delete();
        Media.runFailedJob(activity, shadowOf(app).getNextStartedService());
        // The first back closes the quality dialog, which stays open behind the overlay.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithoutAChoiceIsRefused() throws Exception {
        open().findViewById(R.id.ivDone).performClick();
        // Pressing done before picking no, new or mixed audio shows this toast.
        assertEquals("please Select change type..", ShadowToast.getTextOfLatestToast());
    }
}
