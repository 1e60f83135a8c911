/*
 * Tests the rotate screen on a 320x240 clip whose file name holds a space. A 90 degree rotation
 * must produce a video with width and height swapped, and saving with nothing chosen must be
 * refused. Unlike the service-based tools, the result here is found by waiting for the activity to
 * open PlayVideo with the output path.
 */
package com.jallavio.cropvideo.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
public class RotateVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RotateVideo activity;
    private File clip;

    @Before
    public void setUp() throws Exception {
        clip = Media.describedClip(app, "wide clip.mp4", 320, 240, 2);
        activity = Robolectric.buildActivity(RotateVideo.class, new Intent(app, RotateVideo.class).putExtra("path", clip.getAbsolutePath())).setup().get();
    }

    @Test
    public void rotatingBy90SwapsWidthAndHeight() throws Exception {
        // One press of rotatevideo is a 90 degree turn, as the swapped size below shows.
        activity.findViewById(R.id.rotatevideo).performClick();
        activity.findViewById(R.id.btSave).performClick();
        final Intent[] opened = new Intent[1];
        // Polled, because PlayVideo is opened only once the rotated file has been written.
        Media.idleUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PlayVideo.class.getName(), opened[0].getComponent().getClassName());
        File out = new File(opened[0].getStringExtra("path"));
        assertTrue(out.getParent().endsWith("Rotate_Video"));
        // 320x240 turned by 90 degrees is 240x320.
        assertEquals("240x320", Media.size(out));
    }

    @Test
    public void savingWithoutRotationOrFlipIsRefused() {
        // A rotation chosen for one video is not kept for the next one opened.
        activity.findViewById(R.id.rotatevideo).performClick();
        activity = Robolectric.buildActivity(RotateVideo.class, new Intent(app, RotateVideo.class).putExtra("path", clip.getAbsolutePath())).setup().get();
        activity.findViewById(R.id.btSave).performClick();
        assertEquals("Please select rotation or flip ", ShadowToast.getTextOfLatestToast());
    }
}
