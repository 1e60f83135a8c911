/*
 * Robolectric tests for the extract-audio screen. Each test opens ExtractActivity on a clip from
 * Media.describedClip, prepares its VideoView, drags the two RangeSeekBarView thumbs to
 * percentages of the timeline and presses done. A valid range must start exactly one background
 * job, which Media.runJob carries through to PlayAudio so its output file can be checked. A range
 * that is too short must start no job and only show a toast.
 */
package com.jallavio.cropvideo.extractaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.PlayAudio;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.view.RangeSeekBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExtractActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void setUp() throws Exception {
        Media.forgetFileProviderRoots();
        clip = Media.describedClip(app, "six.mp4", 320, 240, 6);
    }

    /**
     * Thumb 100 is moved before thumb 0, so the start thumb is placed with the end already at its
     * final spot. The "eaudio" type is the value the main screen sends when it opens this tool.
     */
    private ExtractActivity extract(float startPercent, float endPercent) throws Exception {
        Intent intent = new Intent(app, ExtractActivity.class).putExtra("path", clip.getAbsolutePath()).putExtra("type", "eaudio");
        ExtractActivity activity = Robolectric.buildActivity(ExtractActivity.class, intent).setup().get();
        Media.prepare((VideoView) activity.findViewById(R.id.video_loader), clip);
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        Media.dragThumb(bar, 100, endPercent);
        Media.dragThumb(bar, 0, startPercent);
        activity.findViewById(R.id.ivDone).performClick();
        return activity;
    }

    @Test
    public void theRangesSoundBecomesAnAacFile() throws Exception {
        // The clip is treated as six seconds long, so 50 to 100 percent keeps its second half, the
        // 3.0 s (±0.3) asserted below.
        ExtractActivity activity = extract(50, 100);
        File out = Media.runJob(activity, shadowOf(app).getNextStartedService(), PlayAudio.class);
        assertTrue(out.getName().endsWith(".aac") && out.getParent().endsWith("Extract_Video"));
        assertEquals("audio", Media.streams(out));
        assertEquals(3.0, Media.duration(out), 0.3);
    }

    @Test
    public void aRangeUnderOneSecondIsRefused() throws Exception {
        // 45 to 50 percent of six seconds is 0.3 s, so done is refused with the toast and no
        // service is started.
        extract(45, 50);
        assertEquals("Please select more than 0 sec duration", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
