/*
 * Tests the crop screen. Once the clip has loaded, choosing the 4:3 aspect must set a centred crop
 * rectangle. Done starts a background job, and back is held with a toast while that job is
 * pending. A second test makes the job fail and checks that back then finishes the activity.
 */
package com.jallavio.cropvideo.mycrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;

import com.jallavio.cropvideo.Cropp.CropVideoView;
import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fourByThreeCropsTheRectangleAndBackWaitsForIt() throws Exception {
        File clip = Media.describedClip(app, "wide.mp4", 320, 180, 2);
        Intent intent = new Intent(app, CropActivity.class).putExtra("type", "Crop").putExtra("path", clip.getAbsolutePath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        VideoSliceSeekBarH slice = activity.findViewById(R.id.tmbProgress);
        // No button is pressed until the slice bar's right progress is past 1000.
        Media.idleUntil(() -> slice.getRightProgress() > 1000);

        activity.findViewById(R.id.ivAspectRatio).performClick();
        activity.findViewById(R.id.tvAspect4by3).performClick();
        Rect crop = ((CropVideoView) activity.findViewById(R.id.cropVideoView)).getCropRect();
        // For a 320x180 frame, 4:3 keeps the full height of 180 and a width of 180 × 4 / 3 = 240.
        // Centring puts the left edge at (320 - 240) / 2 = 40, so the rectangle spans 40 to 280.
        assertEquals(new Rect(40, 0, 280, 180), crop);
        activity.findViewById(R.id.ivDone).performClick();
        // Back while the job is pending must not leave the screen; it only shows the wait toast.
        activity.onBackPressed();
        assertEquals("Please Wait Your Video is Creating", ShadowToast.getTextOfLatestToast());

        File out = Media.runJob(activity, shadowOf(app).getNextStartedService(), PlayVideo.class);
        assertTrue(out.getParent().endsWith("CroppingVideos"));
        // The output is the 240x180 size of the crop rectangle.
        assertEquals("240x180", Media.size(out));
    }

    @Test
    public void aFailedJobTakesTheLoadingScreenAway() throws Exception {
        File clip = Media.describedClip(app, "wide.mp4", 320, 180, 2);
        Intent intent = new Intent(app, CropActivity.class).putExtra("type", "Crop").putExtra("path", clip.getAbsolutePath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        VideoSliceSeekBarH slice = activity.findViewById(R.id.tmbProgress);
        Media.idleUntil(() -> slice.getRightProgress() > 1000);
        activity.findViewById(R.id.ivDone).performClick();
        // The source is deleted after done, so the job has started but then fails.
        clip.delete();
        Media.runFailedJob(activity, shadowOf(app).getNextStartedService());
        activity.onBackPressed();
        // After the failure clears the loading screen, back leaves at once.
        assertTrue(activity.isFinishing());
    }
}
