/*
 * Opens PlayVideo and PlayAudio on generated files and checks their controls. For the video, the
 * test prepares the VideoView through Media.prepare. It then toggles play and pause with one
 * button while checking its icon, seeks through the seek bar's stop-tracking callback, and follows
 * the share button into the chooser. For the audio, it reads the activity's private player field
 * to see whether playback runs.
 */
package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        dir = new File(app.getFilesDir(), "VideoCropper/Trim_Video");
        Media.forgetFileProviderRoots();
    }

    @Test
    public void playVideoPlaysPausesSeeksAndShares() throws Exception {
        File clip = Media.clip(dir, "clip.mp4", 160, 120, 3, true);
        Media.describe(clip);
        PlayVideo activity = Robolectric.buildActivity(PlayVideo.class, new Intent(app, PlayVideo.class).putExtra("path", clip.getAbsolutePath())).setup().get();
        // The toolbar shows the bare file name, without its folder.
        assertEquals("clip.mp4", ((TextView) activity.findViewById(R.id.toolbarText1)).getText().toString());
        VideoView video = activity.findViewById(R.id.videoView);
        Media.prepare(video, clip);
        assertTrue(video.isPlaying());
        ImageView button = activity.findViewById(R.id.ivPlayPause);
        // One button toggles both ways, and its drawable shows the action the next click takes:
        // the play icon while paused, the pause icon while playing.
        button.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play_button, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_round_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        SeekBar seek = activity.findViewById(R.id.sbVideo);
        // The seek bar works in milliseconds, so progress 2000 puts the video at 2000 ms. The seek
        // happens in onStopTrackingTouch, which is called directly here as a finger lift would
        // call it.
        seek.setProgress(2000);
        activity.onStopTrackingTouch(seek);
        assertEquals(2000, video.getCurrentPosition());

        activity.findViewById(R.id.imgShare).performClick();
        // Sharing goes through a chooser. Its wrapped intent carries the file as a content URI
        // under the app's file provider authority, not as a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.jallavio.cropvideo.fileprovider", shared.getAuthority());
    }

    @Test
    public void playAudioPlaysAndPausesItsFile() throws Exception {
        File song = Media.mp3(dir, "song.mp3", 2);
        Media.describe(song);
        PlayAudio activity = Robolectric.buildActivity(PlayAudio.class, new Intent(app, PlayAudio.class).putExtra("path", song.getAbsolutePath())).setup().get();
        assertEquals("song.mp3", ((TextView) activity.findViewById(R.id.toolbarText1)).getText().toString());
        // The duration label uses mm:ss, so the 2-second song reads 00:02.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
        // The activity keeps its MediaPlayer in a private field named player, which is read here
        // by reflection.
        android.media.MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(player.isPlaying());
    }
}
