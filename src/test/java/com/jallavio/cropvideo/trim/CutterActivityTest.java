/*
 * Tests the trimmer. Each test opens CutterActivity on a six-second clip, prepares its VideoView,
 * sets the range thumbs and presses done, which starts the trimming service. The tests check that
 * the chosen quality reaches the job and that the output has the trimmed length. They also check
 * the notification posted when the app is in the background, the loading screen clearing after a
 * failure, and the refusal of a range under a second.
 */
package com.jallavio.cropvideo.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.content.Intent;
import android.widget.VideoView;

import com.jallavio.cropvideo.Create_video_audio_Service;
import com.jallavio.cropvideo.Media;
import com.jallavio.cropvideo.PlayVideo;
import com.jallavio.cropvideo.R;
import com.jallavio.cropvideo.SplashActivity;
import com.jallavio.cropvideo.view.RangeSeekBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CutterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    @Before
    public void setUp() throws Exception {
        clip = Media.describedClip(app, "six.mp4", 320, 240, 6);
    }

    private CutterActivity open() throws Exception {
        Intent intent = new Intent(app, CutterActivity.class).putExtra("path", clip.getAbsolutePath()).putExtra("type", "trim");
        CutterActivity activity = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        // The VideoView is prepared before any thumb is moved.
        Media.prepare((VideoView) activity.findViewById(R.id.video_loader), clip);
        return activity;
    }

    @Test
    public void trimsTheChosenRangeAtLowQuality() throws Exception {
        CutterActivity activity = open();
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        // 100/3 and 200/3 percent of six seconds are 2 s and 4 s, so the trimmed piece is 2.0 s
        // long.
        Media.dragThumb(bar, 0, 100 / 3f);
        Media.dragThumb(bar, 100, 200 / 3f);
        activity.findViewById(R.id.ivAspectRatio).performClick();
        // ivAspectRatio opens the quality choice, set1 picks an option and ok confirms it.
        activity.findViewById(R.id.set1).performClick();
        activity.findViewById(R.id.ok).performClick();
        activity.findViewById(R.id.ivDone).performClick();

        Intent job = shadowOf(app).getNextStartedService();
        // The default of 0 makes a missing extra fail the check; set1 must arrive as 1.
        assertEquals(1, job.getIntExtra("selectedtype", 0));
        File out = Media.runJob(activity, job, PlayVideo.class);
        assertTrue(out.getParent().endsWith("Trim_Video"));
        assertEquals(2.0, Media.duration(out), 0.2);
    }

    @Test
    public void aJobDoneInTheBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        CutterActivity activity = open();
        // Only the end thumb moves, to 50 percent, so the range is the first 3 s.
        Media.dragThumb(activity.findViewById(R.id.timeLineBar), 100, 50);
        activity.findViewById(R.id.ivDone).performClick();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED makes the shadow ActivityManager report this process as not in the
        // foreground. The job must then post a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Media.startJob(shadowOf(app).getNextStartedService());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits both for the service's static isCompleted flag and for at least one posted
        // notification.
        Media.idleUntil(() -> Create_video_audio_Service.isCompleted && !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Video Created", shadowOf(posted).getContentText().toString());
        // The notification's PendingIntent is read back to check that it opens SplashActivity.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The trimmer screen has finished by the time the background job completes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedJobTakesTheLoadingScreenAway() throws Exception {
        CutterActivity activity = open();
        Media.dragThumb(activity.findViewById(R.id.timeLineBar), 100, 50);
        activity.findViewById(R.id.ivDone).performClick();
        // The clip is deleted after done, so the queued job fails when it runs.
        clip.delete();
        Media.runFailedJob(activity, shadowOf(app).getNextStartedService());
        activity.onBackPressed();
        // With the loading screen gone, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSelectionUnderOneSecondIsRefused() throws Exception {
        CutterActivity activity = open();
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        // The end thumb moves to 10 percent first, then the start thumb moves to the same 10
        // percent, leaving no length.
        Media.dragThumb(bar, 100, 10);
        Media.dragThumb(bar, 0, 10);
        activity.findViewById(R.id.ivDone).performClick();
        // The same text is shown by the extract screen for its 0.3 s range.
        assertEquals("Please select more than 0 sec duration", ShadowToast.getTextOfLatestToast());
    }
}
