/*
 * Runs CompressVideo on a generated 640x480, 4-second clip. compressBy opens the screen, prepares
 * its VideoView, presses done, sets the compress percentage and presses ok, which starts the
 * compression service when the percentage is accepted. The tests tell runs apart by what follows:
 * an output folder and size when it works, the screen finishing when it fails, or a toast with no
 * service when it is refused. A separate test drags the top handle on a 40-minute clip to check
 * where the video seeks.
 */
package com.jallavio.cropvideo.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompressVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void setUp() throws Exception {
        clip = Media.describedClip(app, "big.mp4", 640, 480, 4);
    }

    private CompressVideo compressBy(int percent) throws Exception {
        Intent intent = new Intent(app, CompressVideo.class).putExtra("path", clip.getAbsolutePath()).putExtra("type", "compress");
        CompressVideo activity = Robolectric.buildActivity(CompressVideo.class, intent).setup().get();
        Media.prepare((VideoView) activity.findViewById(R.id.video_loader), clip);
        activity.findViewById(R.id.ivDone).performClick();
        ((SeekBar) activity.findViewById(R.id.compress_seekbar)).setProgress(percent);
        activity.findViewById(R.id.ok).performClick();
        return activity;
    }

    @Test
    public void halfMakesASmallerFile() throws Exception {
        CompressVideo activity = compressBy(50);
        File out = Media.runJob(activity, shadowOf(app).getNextStartedService(), PlayVideo.class);
        assertTrue(out.getParent().endsWith("CompressVideo"));
        // 50 percent must cut the file below three quarters of the input's size.
        assertTrue(out.length() < clip.length() * 0.75);
    }

    @Test
    public void aFailedJobTakesTheLoadingScreenAway() throws Exception {
        CompressVideo activity = compressBy(50);
        // Deleting the input after ok and before the service runs makes the job fail.
        clip.delete();
        Media.runFailedJob(activity, shadowOf(app).getNextStartedService());
        // One back press finishes the screen once the failed job has removed the loading screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releasingTheHandleLateInALongVideoSeeksThere() throws Exception {
        // A 16x16 clip of 40 × 60 = 2400 seconds.
        clip = Media.clip(clip.getParentFile(), "long.mp4", 16, 16, 40 * 60, false);
        Media.describe(clip);
        Intent intent = new Intent(app, CompressVideo.class).putExtra("path", clip.getAbsolutePath()).putExtra("type", "compress");
        CompressVideo activity = Robolectric.buildActivity(CompressVideo.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_loader);
        Media.prepare(video, clip);
        SeekBar handle = activity.findViewById(R.id.handlerTop);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(handle).getOnSeekBarChangeListener();
        // The listener is called by hand in the order a drag produces: start, a change from the
        // user, then stop.
        listener.onStartTrackingTouch(handle);
        handle.setProgress(900);
        listener.onProgressChanged(handle, 900, true);
        listener.onStopTrackingTouch(handle);
        // The expected position is progress 900 times the length in seconds: 900 × 2400 =
        // 2,160,000 ms, which is nine tenths of the 2,400,000 ms clip.
        assertEquals(40 * 60 * 900, video.getCurrentPosition());
    }

    @Test
    public void ninetyPercentIsRefused() throws Exception {
        compressBy(90);
        // 90 percent is refused with this toast, and no service is started.
        assertEquals("Please Select Suitable compress percent", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
