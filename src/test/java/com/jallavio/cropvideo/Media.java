package com.jallavio.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jallavio.cropvideo.ffmpeg.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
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
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", out.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return out;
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

    public static void linkFfmpeg(Context context) throws IOException {
        File link = new File(StoragePaths.ffmpegBinaryPath(context));
        link.getParentFile().mkdirs();
        link.delete();
        Files.createSymbolicLink(link.toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the host's clock too, so that work posted for later on any looper runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
