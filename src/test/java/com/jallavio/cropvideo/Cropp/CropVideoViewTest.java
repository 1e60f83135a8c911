/*
 * Robolectric tests of the crop screen's parts. CropVideoView is laid out at 800x800 and fed
 * synthetic touches, and its crop rectangle is checked in video pixels. PlayerController gets a
 * generated 3 s clip and must report its duration through onRangeReset, which needs the host's
 * ffmpeg.
 */
package com.jallavio.cropvideo.Cropp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jallavio.cropvideo.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropVideoViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the event straight to onTouchEvent, bypassing dispatch and any touch listeners.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropRectIsInVideoPixelsKeepsItsRatioAndStaysInTheVideo() {
        CropVideoView view = new CropVideoView(app, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
        // A 1600x1200 video fills 800x600, from y = 100 to 700: one view pixel is two video pixels.
        view.initBounds(1600, 1200, 0);
        assertEquals(new Rect(0, 0, 1600, 1200), view.getCropRect());

        view.setFixedAspectRatio(true);
        view.setAspectRatio(1, 1);
        // A 1:1 crop inside 1600x1200 takes the full 1200 height, centred: (1600 - 1200) / 2 = 200
        // on each side.
        assertEquals(new Rect(200, 0, 1400, 1200), view.getCropRect());

        // Drag the bottom-right corner (700, 700) inwards: the square stays square.
        touch(view, MotionEvent.ACTION_DOWN, 700, 700);
        touch(view, MotionEvent.ACTION_MOVE, 500, 650);
        touch(view, MotionEvent.ACTION_UP, 500, 650);
        // The result is 800 video pixels a side, the 200 view pixel x move doubled, so the square
        // is kept.
        assertEquals(new Rect(200, 0, 1000, 800), view.getCropRect());

        // Move it far past the bottom-right: it stops at the video's edges.
        touch(view, MotionEvent.ACTION_DOWN, 300, 250);
        touch(view, MotionEvent.ACTION_MOVE, 2000, 2000);
        touch(view, MotionEvent.ACTION_UP, 2000, 2000);
        assertEquals(new Rect(800, 400, 1600, 1200), view.getCropRect());

        // Free mode: dragging the top-left corner from (400, 300) to (100, 150) moves it to video
        // (200, 100), giving a rectangle that is not square.
        view.setFixedAspectRatio(false);
        touch(view, MotionEvent.ACTION_DOWN, 400, 300);
        touch(view, MotionEvent.ACTION_MOVE, 100, 150);
        touch(view, MotionEvent.ACTION_UP, 100, 150);
        Rect free = view.getCropRect();
        assertEquals(new Rect(200, 100, 1600, 1200), free);
        assertTrue(free.width() != free.height());
    }

    @Test
    public void controllerReportsTheClipDurationWhenReady() throws Exception {
        File clip = Media.clip(new File(app.getCacheDir(), "clips"), "c.mp4", 160, 120, 3, true);
        final long[] reported = {-1};
        PlayerController controller = new PlayerController(app);
        controller.setListener(new PlayerController.PlaybackListener() {
            public void onRangeReset(long duration, long position) { reported[0] = duration; }
            public void onSliderProgress(long position, long duration, long limit) { }
        });
        controller.setDataSource(app, clip.getAbsolutePath());
        // The controller reports asynchronously, so the looper is advanced until the callback has
        // fired.
        Media.idleUntil(() -> reported[0] >= 0);
        assertEquals(3000, reported[0], 100);
        controller.release();
    }
}
