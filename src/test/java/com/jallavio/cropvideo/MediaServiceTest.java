/*
 * Drives Create_video_audio_Service directly with Robolectric, one intent per job type (trim,
 * eaudio, Crop, compress, AChange, Join), and checks the files it writes with the Media helpers.
 * Every successful job goes through runJob. It waits on the service's static isCompleted and
 * isStopped flags and then reads its static outputPath and progress, so the service reports
 * through class-wide state rather than through the intent. The job helper fills the extras that
 * every type shares, and each test adds the ones its type reads.
 */
package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() throws Exception {
        Media.linkFfmpeg(app);
        // Inputs and outputs share this folder under the cache directory, and each job names its
        // own output so no job overwrites a test's input.
        dir = new File(app.getCacheDir(), "clips");
    }

    /**
     * Starts the service with startId 1 and idles until it either finishes or stops. It fails
     * unless the job finished with outputPath equal to the intent's outputMyvideoAudio path and
     * progress at exactly 100, and then returns that file for the caller's media checks.
     */
    private File runJob(Intent intent) throws Exception {
        File out = new File(intent.getStringExtra("outputMyvideoAudio"));
        Robolectric.buildService(Create_video_audio_Service.class, intent).create().startCommand(0, 1);
        Media.idleUntil(() -> Create_video_audio_Service.isCompleted || Create_video_audio_Service.isStopped);
        assertTrue("job failed", Create_video_audio_Service.isCompleted);
        assertEquals(out.getAbsolutePath(), Create_video_audio_Service.outputPath);
        assertEquals(100, (int) Create_video_audio_Service.progress);
        return out;
    }

    /**
     * Sets only the shared extras: the job type, the input path, an output name resolved inside
     * dir, selectedtype 1 and videoduration 4. The same videoduration is sent even for the 2- and
     * 3-second inputs.
     */
    private Intent job(String type, File input, String output) {
        return new Intent(app, Create_video_audio_Service.class).putExtra("type", type)
                .putExtra("selectedVideoPath", input.getAbsolutePath())
                .putExtra("outputMyvideoAudio", new File(dir, output).getAbsolutePath())
                .putExtra("selectedtype", 1).putExtra("videoduration", 4);
    }

    @Test
    public void trimAndExtractTakeTheRange() throws Exception {
        File clip = Media.clip(dir, "in.mp4", 320, 240, 4, true);
        // tTime acts as a length, not an end time: starting at 1 s and taking 00:00:02 gives the
        // asserted 2.0 s, where an end time would give 1 s.
        File trimmed = runJob(job("trim", clip, "trim.mp4").putExtra("sTime", "00:00:01").putExtra("tTime", "00:00:02"));
        assertEquals(2.0, Media.duration(trimmed), 0.2);
        assertEquals("video,audio", Media.streams(trimmed));

        // eaudio over the same range keeps only the audio stream and the same 2-second length.
        File audio = runJob(job("eaudio", clip, "a.aac").putExtra("sTime", "00:00:01").putExtra("tTime", "00:00:02"));
        assertEquals("audio", Media.streams(audio));
        assertEquals(2.0, Media.duration(audio), 0.2);
    }

    @Test
    public void cropKeepsTheRectangle() throws Exception {
        File clip = Media.clip(dir, "in.mp4", 320, 240, 2, true);
        // The size follows from the corners: 200 − 40 = 160 wide and 140 − 20 = 120 tall, which is
        // the asserted 160x120.
        File cropped = runJob(job("Crop", clip, "crop.mp4").putExtra("sTime", "00:00").putExtra("tTime", "00:02")
                .putExtra("cropRectleft", 40).putExtra("cropRecttop", 20).putExtra("cropRectright", 200).putExtra("cropRectbottom", 140));
        assertEquals("160x120", Media.size(cropped));
    }

    @Test
    public void compressMakesASmallerFile() throws Exception {
        File clip = Media.clip(dir, "in.mp4", 640, 480, 4, true);
        // Level 50 with selectedtype 3 must bring the file below three quarters of the input's
        // byte size while keeping all 4 seconds.
        File small = runJob(job("compress", clip, "small.mp4").putExtra("level", 50).putExtra("selectedtype", 3));
        assertTrue(small.length() < clip.length() * 0.75);
        assertEquals(4.0, Media.duration(small), 0.2);
    }

    @Test
    public void audioChangeMutesReplacesAndMixes() throws Exception {
        File clip = Media.clip(dir, "in.mp4", 320, 240, 3, true);
        File song = Media.mp3(dir, "song.mp3", 1);
        // muteaudio drops the audio stream, leaving video only.
        assertEquals("video", Media.streams(runJob(job("AChange", clip, "mute.mp4").putExtra("type1", "muteaudio"))));

        // The 1-second song must not shorten the result, so the output keeps the video's 3
        // seconds.
        File replaced = runJob(job("AChange", clip, "new.mp4").putExtra("type1", "changeaudio").putExtra("selectedAudioPath", song.getAbsolutePath()));
        assertEquals("video,audio", Media.streams(replaced));
        assertEquals(3.0, Media.duration(replaced), 0.2);

        // mixaudio keeps both streams and also keeps the video's length.
        File mixed = runJob(job("AChange", clip, "mix.mp4").putExtra("type1", "mixaudio").putExtra("selectedAudioPath", song.getAbsolutePath()));
        assertEquals("video,audio", Media.streams(mixed));
        assertEquals(3.0, Media.duration(mixed), 0.2);
    }

    @Test
    public void joinPutsClipsOfDifferentSizesEndToEnd() throws Exception {
        File first = Media.clip(dir, "a.mp4", 320, 240, 2, true);
        File second = Media.clip(dir, "b.mp4", 240, 320, 3, true);
        // separated2 lists the clips in playback order, and the first one is also the
        // selectedVideoPath. The clips differ in orientation, 320x240 then 240x320, and their 2
        // and 3 seconds must add up to 5.
        Intent intent = job("Join", first, "joined.mp4")
                .putStringArrayListExtra("separated2", new ArrayList<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())));
        assertEquals(5.0, Media.duration(runJob(intent)), 0.3);
    }

    @Test
    public void aFailingCommandStopsTheJob() throws Exception {
        // The input never exists, so the job cannot complete. runJob is not used here because it
        // asserts success.
        Intent intent = job("trim", new File(dir, "missing.mp4"), "out.mp4").putExtra("sTime", "00:00").putExtra("tTime", "00:01");
        Robolectric.buildService(Create_video_audio_Service.class, intent).create().startCommand(0, 1);
        Media.idleUntil(() -> Create_video_audio_Service.isCompleted || Create_video_audio_Service.isStopped);
        // Failure must show only as isStopped, with isCompleted left false.
        assertTrue(Create_video_audio_Service.isStopped);
        assertFalse(Create_video_audio_Service.isCompleted);
    }
}
