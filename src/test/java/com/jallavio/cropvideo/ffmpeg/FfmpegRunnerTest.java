/*
 * Checks the ffmpeg runner against the binary that Media.linkFfmpeg makes available. It runs one
 * command at a time and reports listener callbacks in a fixed order. It sends bad input to
 * onFailure, and its availability check throws once the binary file is gone. Callbacks arrive
 * later, so the test polls with Media.idleUntil until "finish" has been recorded.
 */
package com.jallavio.cropvideo.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.ffmpeg.errors.CommandException;
import com.jallavio.cropvideo.ffmpeg.errors.UnavailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runReportsInOrderAndRefusesASecondCommand() throws Exception {
        Media.linkFfmpeg(app);
        final List<String> events = new ArrayList<>();
        ConversionListener listener = new ConversionListener() {
            public void onStart() { events.add("start"); }
            // Progress can fire many times, so only the first call is recorded and the order check
            // sees a single "progress" entry.
            public void onProgress(String message) { if (!events.contains("progress")) events.add("progress"); }
            public void onSuccess(String message) { events.add("success"); }
            public void onFailure(String message) { events.add("failure"); }
            public void onFinish() { events.add("finish"); }
        };
        FfmpegRunner runner = FfmpegRunner.getInstance(app);
        // The lavfi source makes one second of sine tone and "-f null -" discards the output, so
        // this command needs no input file.
        runner.run(new String[]{"-f", "lavfi", "-i", "sine=duration=1", "-f", "null", "-"}, listener);
        try {
            // This is issued while the first command is still running, so it must throw
            // CommandException instead of running.
            runner.run(new String[]{"-version"}, listener);
            fail("a second command ran");
        } catch (CommandException expected) {
        }
        // The expected order is start, at least one progress, success, then finish.
        Media.idleUntil(() -> events.contains("finish"));
        assertEquals("[start, progress, success, finish]", events.toString());

        events.clear();
        // A missing input file makes ffmpeg exit with an error, which must reach onFailure before
        // onFinish.
        runner.run(new String[]{"-i", "/no/such/file.mp4", "/tmp/x.mp4"}, listener);
        Media.idleUntil(() -> events.contains("finish"));
        assertTrue(events.contains("failure"));
    }

    @Test(expected = UnavailableException.class)
    public void checkAvailabilityThrowsWithoutTheBinary() throws Exception {
        // linkFfmpeg is not called here, and deleting the file at ffmpegBinaryPath makes sure the
        // binary is absent.
        new java.io.File(StoragePaths.ffmpegBinaryPath(app)).delete();
        FfmpegRunner.getInstance(app).checkAvailability(new NoOpFfmpegListener());
    }
}
