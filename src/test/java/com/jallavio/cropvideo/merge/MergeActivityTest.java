/*
 * Drives the merge screen end to end. setUp adds two generated clips through the picker flow: one
 * with sound (2 s, 320x240) and one silent (3 s, 240x320). The tests check the summed duration
 * label, the joined output, and how removing a clip or a failed merge changes what the next merge
 * joins. Each merge is a started service, polled for and then carried out by Media.runJob or
 * Media.runFailedJob against the activity.
 */
package com.jallavio.cropvideo.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MergeActivity activity;
    private File withSound;

    @Before
    public void setUp() throws Exception {
        Media.linkFfmpeg(app);
        File dir = new File(app.getCacheDir(), "clips");
        withSound = Media.clip(dir, "a.mp4", 320, 240, 2, true);
        File silent = Media.clip(dir, "b.mp4", 240, 320, 3, false);
        activity = Robolectric.buildActivity(MergeActivity.class).setup().get();
        for (File clip : new File[]{withSound, silent}) {
            // Each clip goes through the same round trip. The add button must launch a picker for
            // result with request code 201, and the result carries the clip's file Uri.
            Media.describe(clip);
            activity.findViewById(R.id.add_video).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(201, picker.requestCode);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        }
    }

    /**
     * Reads the total label, which the activity rewrites after every add or remove.
     */
    private String total() {
        return ((TextView) activity.findViewById(R.id.duration_total)).getText().toString();
    }

    @Test
    public void twoClipsOneSilentBecomeOneFileAsLongAsBoth() throws Exception {
        // 2 s plus 3 s gives the "00:05" total.
        assertEquals("total duration - 00:05", total());
        activity.findViewById(R.id.imgShare).performClick();
        activity.findViewById(R.id.ok).performClick();
        final Intent[] job = new Intent[1];
        // The job is polled for instead of read directly, because it need not have started by the
        // time the click returns.
        Media.idleUntil(() -> (job[0] = shadowOf(app).getNextStartedService()) != null);
        File out = Media.runJob(activity, job[0], PlayVideo.class);
        assertTrue(out.getParent().endsWith("merge_video"));
        assertEquals(5.0, Media.duration(out), 0.3);
        // b.mp4 has no sound, yet the output still holds an audio stream next to the video, and it
        // runs the full 5 s.
        assertEquals("video,audio", Media.streams(out));
    }

    @Test
    public void afterAFailedMergeTheNextOneJoinsOnlyTheClipsLeft() throws Exception {
        // Deleting a.mp4 before merging makes the first job fail. a.mp4 stays in the list at
        // position 0, where it is removed below.
        withSound.delete();
        activity.findViewById(R.id.ok).performClick();
        final Intent[] job = new Intent[1];
        Media.idleUntil(() -> (job[0] = shadowOf(app).getNextStartedService()) != null);
        Media.runFailedJob(activity, job[0]);

        RecyclerView list = activity.findViewById(R.id.selected_photos);
        // RecyclerView binds no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        activity.findViewById(R.id.ok).performClick();
        Media.idleUntil(() -> (job[0] = shadowOf(app).getNextStartedService()) != null);
        // Only b.mp4 is left, so the second merge lasts its 3 s.
        assertEquals(3.0, Media.duration(Media.runJob(activity, job[0], PlayVideo.class)), 0.3);
    }

    @Test
    public void aFileWithoutADurationCountsAsNone() throws Exception {
        File unknown = new File(app.getCacheDir(), "clips/unknown.mp4");
        // Three bytes are not a readable video, so no duration can be read from this file. The
        // total must stay at 00:05, as if the file added zero.
        Files.write(unknown.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.add_video).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(unknown)));
        assertEquals("total duration - 00:05", total());
    }

    @Test
    public void removingAClipUpdatesTheTotal() {
        RecyclerView list = activity.findViewById(R.id.selected_photos);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 0 holds a.mp4, the 2 s clip, so removing it leaves 00:03.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertEquals("total duration - 00:03", total());
        // The list is laid out again so the holder at position 0 is rebound to the remaining clip
        // and shows its own 00:03.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView left = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.duration);
        assertEquals("00:03", left.getText().toString());
    }
}
