/*
 * Shared fixture code for the Robolectric tests, working on the host's real files. run starts an
 * external process and fails the test on a nonzero exit. clip and mp3 generate media with ffmpeg,
 * and duration, streams and size read ffprobe output. describe feeds those facts into
 * ShadowMediaPlayer and ShadowMediaMetadataRetriever, so app code sees real durations and sizes.
 * startJob and runJob drive Create_video_audio_Service through its static flags, while idleUntil
 * pumps the main looper. Call linkFfmpeg or describedClip before a screen looks for the binary.
 */
package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.jallavio.cropvideo.ffmpeg.StoragePaths;
import com.jallavio.cropvideo.view.RangeSeekBarView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: makes clips with Debian's ffmpeg, asks ffprobe about files, links ffmpeg where the
 * device keeps it, and idles the main looper until a condition holds.
 */
public final class Media {

    private Media() {
    }

    public static String run(String... command) throws Exception {
        // Stderr is merged into stdout, so a failing tool's messages become the assertion text.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The collected output becomes the failure message if the exit code is not 0. Reading
        // before waitFor keeps a full pipe from blocking the process.
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    /** A testsrc clip of the given size and seconds, with a sine track unless audio is false. */
    public static File clip(File dir, String name, int width, int height, int seconds, boolean audio) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        // H.264 in yuv420p at the fastest preset; -y overwrites an existing file of the same name.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", out.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return out;
    }

    /**
     * A clip with sound in the app's cache, told to the host's media framework, with ffmpeg where
     * the device keeps it: what every screen's test starts from.
     */
    public static File describedClip(Context context, String name, int width, int height, int seconds) throws Exception {
        linkFfmpeg(context);
        File clip = clip(new File(context.getCacheDir(), "clips"), name, width, height, seconds, true);
        describe(clip);
        return clip;
    }

    /** An MP3 of a sine tone. */
    public static File mp3(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, "-c:a", "libmp3lame", out.getAbsolutePath());
        return out;
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getAbsolutePath()));
    }

    /** The codec types of the file's streams, e.g. "video,audio". */
    public static String streams(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getAbsolutePath()).replace("\n", ",");
    }

    /** "WIDTHxHEIGHT" of the first video stream. */
    public static String size(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0", file.getAbsolutePath());
    }

    /**
     * Creates a symbolic link, so it needs a filesystem that allows links and /usr/bin/ffmpeg on
     * the host.
     */
    public static void linkFfmpeg(Context context) throws IOException {
        File link = new File(StoragePaths.ffmpegBinaryPath(context));
        link.getParentFile().mkdirs();
        // createSymbolicLink fails if the link already exists, so any earlier one is removed
        // first.
        link.delete();
        Files.createSymbolicLink(link.toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 60 s of wall time by failing the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the host's clock too, so that work posted for later on any looper runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets work on other threads progress between looper steps.
            Thread.sleep(20);
        }
        // A final idle runs whatever the condition's change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the host's media framework what ffprobe says of a file, as a device's would know it. */
    public static void describe(File file) throws Exception {
        String path = file.getAbsolutePath();
        int ms = (int) Math.round(duration(file) * 1000);
        // The provider is global and re-probes whatever path a player was given, so it covers
        // every file, not only this one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // Reads the shadow's private field through reflection to learn which path the
                // player was set to.
                File played = new File((String) ReflectionHelpers.getField(source, "dataSource"));
                return new ShadowMediaPlayer.MediaInfo((int) Math.round(duration(played) * 1000), 0);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        });
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // ffprobe runs once per check; each metadata key is added only when its stream exists.
        if (streams(file).contains("audio")) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        if (streams(file).contains("video")) {
            String[] size = size(file).split("x");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            // One blank frame at time 1 with the video's size, so frame grabs return a bitmap of
            // the right dimensions.
            ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
        }
    }

    /** Prepares a screen's VideoView as its player does once the clip is loaded. */
    public static void prepare(VideoView view, File clip) throws Exception {
        // Relies on describe having installed the media info provider, which supplies the
        // duration.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getAbsolutePath());
        player.prepare();
        String[] size = size(clip).split("x");
        ShadowMediaPlayer shadow = shadowOf(player);
        // MediaInfo carries only a duration, so width and height are set on the shadow's fields
        // directly.
        ReflectionHelpers.setField(shadow, "videoWidth", Integer.parseInt(size[0]));
        ReflectionHelpers.setField(shadow, "videoHeight", Integer.parseInt(size[1]));
        // The VideoView shadow's duration is copied so getDuration on the view matches the player.
        ReflectionHelpers.setField(shadowOf(view), "duration", player.getDuration());
        // Calls the listener the screen registered, as a real prepare would.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Runs the job a screen started as Android runs a started service. */
    public static void startJob(Intent job) {
        // On a device the start is handled before the screen's first poll; here the controller
        // idles the looper first, so the last job's flags are cleared as that start clears them.
        Create_video_audio_Service.isCompleted = false;
        Create_video_audio_Service.isStopped = false;
        // Builds the service with the job intent, runs onCreate, then onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(Create_video_audio_Service.class, job).create().startCommand(0, 1);
    }

    /**
     * Runs the job a screen started as Android runs a started service, waits for the screen to open
     * the given player, and gives the file it plays.
     */
    public static File runJob(Activity screen, Intent job, Class<? extends Activity> player) throws Exception {
        startJob(job);
        final Intent[] opened = new Intent[1];
        idleUntil(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(player.getName())) {
                opened[0] = started;
            }
            // Also stops waiting once the service reports it stopped, so a failed job ends the
            // wait early and the next assert reports it.
            return opened[0] != null || Create_video_audio_Service.isStopped;
        });
        assertTrue("the job failed", Create_video_audio_Service.isCompleted);
        // The player screen receives the output file in the path extra.
        File out = new File(opened[0].getStringExtra("path"));
        // The service's static outputPath must name the same file.
        assertEquals(Create_video_audio_Service.outputPath, out.getAbsolutePath());
        return out;
    }

    /**
     * Runs a job that fails as Android runs a started service, and waits for the screen to take
     * its loading layout away and say so.
     */
    public static void runFailedJob(Activity screen, Intent job) throws Exception {
        startJob(job);
        // The screen hides R.id.loadingLayout when the job ends.
        idleUntil(() -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // The expected toast text includes a trailing space.
        assertEquals("Failed ", ShadowToast.getTextOfLatestToast());
    }

    /** Drags a thumb of the range bar from one percent to another. */
    public static void dragThumb(RangeSeekBarView bar, float fromPercent, float toPercent) {
        int half = bar.getThumbs().get(0).getHalfWidth();
        // Mirrors the bar's mapping: x is half a thumb plus the percent of the width minus both
        // halves.
        float usable = bar.getWidth() - 2 * half;
        long now = SystemClock.uptimeMillis();
        // y 5 is arbitrary, since the bar reads only x. The down event at fromPercent picks the
        // nearer thumb, which the move then sets.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, half + usable * fromPercent / 100, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, half + usable * toPercent / 100, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, half + usable * toPercent / 100, 5, 0));
    }

    /**
     * FileProvider keeps the folders of the first app it served for the whole JVM; each test has
     * its own app folders, as each device would.
     */
    public static void forgetFileProviderRoots() {
        // Replaces the private static cache with an empty map, so the next getUriForFile rebuilds
        // roots from the current app.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
