/*
 * Drives VideoConvertor's slice bar and format buttons, then runs the SavingActivity that save
 * opens and checks the converted file. saving drags the slice bar's two thumbs to given sixths of
 * a 6-second clip, so one sixth is one second. It then picks a format button and returns the
 * intent sent to SavingActivity. Each test builds SavingActivity from that intent. It then waits
 * either for PlayVideo to open on the output path or, with the ffmpeg binary deleted, for the
 * not-supported dialog.
 */
package com.jallavio.cropvideo.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.ffmpeg.StoragePaths;
import com.jallavio.cropvideo.mycrop.VideoSliceSeekBarH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void setUp() throws Exception {
        clip = Media.describedClip(app, "six.mp4", 320, 240, 6);
    }

    /** Chooses a slice, from and to the given sixths of the clip, and a format on VideoConvertor and saves. */
    private Intent saving(int typeButton, float fromSixths, float toSixths) throws Exception {
        VideoConvertor convertor = Robolectric.buildActivity(VideoConvertor.class,
                new Intent(app, VideoConvertor.class).putExtra("input_path", clip.getAbsolutePath())).setup().get();
        Media.prepare((VideoView) convertor.findViewById(R.id.vedio), clip);
        VideoSliceSeekBarH slice = convertor.findViewById(R.id.tmbProgress);
        // The expression reduces to 8 × density pixels, the inset at each end of the bar. usable
        // is the track length between the two insets.
        float half = (slice.getWidth() - (slice.getWidth() - 2 * 8 * app.getResources().getDisplayMetrics().density)) / 2;
        float usable = slice.getWidth() - 2 * half;
        long now = SystemClock.uptimeMillis();
        // Each pair is a start x and a target x. The right thumb moves first, from usable + half,
        // then the left one from half. With density 1 and a 200 px bar, half is 8 and usable is
        // 184, so toSixths 5 lands at 8 + 184 × 5 / 6 ≈ 161.3.
        float[][] drags = {{usable + half, half + usable * toSixths / 6}, {half, half + usable * fromSixths / 6}};
        for (float[] drag : drags) {
            slice.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drag[0], 5, 0));
            slice.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, drag[1], 5, 0));
            slice.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, drag[1], 5, 0));
        }
        convertor.findViewById(typeButton).performClick();
        convertor.findViewById(R.id.save).performClick();
        // Save opens SavingActivity rather than converting in place, and its intent carries the
        // slice, including the gap read below.
        Intent saving = shadowOf(convertor).getNextStartedActivity();
        assertEquals(SavingActivity.class.getName(), saving.getComponent().getClassName());
        return saving;
    }

    @Test
    public void aSliceBecomesAnMkvAndAnMp3() throws Exception {
        // type6 must give an mkv with video and audio, and type1 an mp3 with audio only.
        int[] types = {R.id.type6, R.id.type1};
        String[] streams = {"video,audio", "audio"};
        for (int i = 0; i < types.length; i++) {
            // From 2 to 5 sixths of the 6-second clip is 3 seconds, the length asserted for both
            // formats.
            SavingActivity activity = Robolectric.buildActivity(SavingActivity.class, saving(types[i], 2, 5)).setup().get();
            final Intent[] opened = new Intent[1];
            // The assignment inside the condition keeps the started activity, because
            // getNextStartedActivity removes it from the shadow once read.
            Media.idleUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(PlayVideo.class.getName(), opened[0].getComponent().getClassName());
            File out = new File(opened[0].getStringExtra("path"));
            assertTrue(out.getParent().endsWith("ConvertedVideos"));
            assertTrue(out.getName().endsWith(i == 0 ? ".mkv" : ".mp3"));
            assertEquals(streams[i], Media.streams(out));
            assertEquals(3.0, Media.duration(out), 0.3);
        }
    }

    @Test
    public void aSliceWithHalfSecondsKeepsItsLength() throws Exception {
        // 1.7 to 4.4 sixths are 1.7 s to 4.4 s, about 2.7 s, a length that is not a whole number
        // of seconds.
        Intent intent = saving(R.id.type3, 1.7f, 4.4f);
        SavingActivity activity = Robolectric.buildActivity(SavingActivity.class, intent).setup().get();
        // Saving again while the first conversion runs is refused.
        Robolectric.buildActivity(SavingActivity.class, intent).setup();
        // The refusal toast text includes its trailing space.
        assertEquals("Fail ", ShadowToast.getTextOfLatestToast());
        final Intent[] opened = new Intent[1];
        Media.idleUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The gap extra is read as milliseconds, and the output must match it to within 0.3 s.
        assertEquals(intent.getIntExtra("gap", 0) / 1000.0, Media.duration(new File(opened[0].getStringExtra("path"))), 0.3);
    }

    @Test
    public void withoutTheBinaryTheNotSupportedDialogClosesTheScreen() throws Exception {
        Intent intent = saving(R.id.type3, 2, 5);
        // The binary is deleted after the save intent is built and before SavingActivity starts,
        // so only the saving screen finds it missing.
        new File(StoragePaths.ffmpegBinaryPath(app)).delete();
        SavingActivity activity = Robolectric.buildActivity(SavingActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ns), shadowOf(dialog).getTitle().toString());
        // Pressing the positive button and then draining the main looper lets the close take
        // effect before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
