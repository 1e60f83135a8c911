/*
 * Robolectric tests for the range views: each lays a view out at a fixed pixel size, then either
 * feeds it synthetic touches or draws it into a bitmap and checks what came out. The three static
 * helpers hold the shared steps. A view must go through laidOut before touch or draw, because both
 * depend on its width. With native graphics, the drawn bitmaps hold real pixels that the tests can
 * compare.
 */
package com.jallavio.cropvideo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jallavio.cropvideo.listeners.RangeSeekListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode is what makes Canvas drawing write real colours into the bitmap, so the
 * getPixel checks in the drawing tests mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RangeViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both specs are EXACTLY, so the view takes exactly width by height, with no say of its own.
     * Calling layout after measure gives getWidth and getHeight their values, which draw and the
     * thumb positions rely on.
     */
    private static <V extends View> V laidOut(V view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event's down time and event time are both now. y is fixed at 10 and the meta state
        // is 0, so only x varies between touches. The event goes straight to onTouchEvent, without
        // dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Trace with thumb 1 parked at 60: a down at 0.5% takes thumb 0. Moving it to 25% reports 25,
     * and moving it to 90% is held at 60. A down at 95% takes thumb 1, and dragging it past the
     * right edge reports 100.
     */
    @Test
    public void aDragMovesTheTouchedThumbAndTheStartStopsAtTheEnd() {
        RangeSeekBarView bar = new RangeSeekBarView(app, null);
        final List<String> events = new ArrayList<>();
        bar.addRangeSeekListener(new RangeSeekListener() {
            public void onCreate(RangeSeekBarView v, int index, float value) { }
            public void onSeek(RangeSeekBarView v, int index, float value) { events.add("seek " + index + " " + Math.round(value)); }
            public void onSeekStart(RangeSeekBarView v, int index, float value) { events.add("start " + index); }
            public void onSeekStop(RangeSeekBarView v, int index, float value) { events.add("stop " + index + " " + Math.round(value)); }
        });
        laidOut(bar, 1016, 50);
        int half = bar.getThumbs().get(0).getHalfWidth();
        // The usable width is 1000 px: x = half + 10 * percent.
        bar.setThumbValue(1, 60);
        // Thumb positions are refreshed after the value change so that the later touches hit-test
        // against the new position of thumb 1.
        bar.refreshThumbs();
        touch(bar, MotionEvent.ACTION_DOWN, half + 5);
        touch(bar, MotionEvent.ACTION_MOVE, half + 250);
        touch(bar, MotionEvent.ACTION_MOVE, half + 900);
        touch(bar, MotionEvent.ACTION_UP, half + 900);
        assertEquals("[start 0, seek 0 25, seek 0 60, stop 0 60]", events.toString());

        // The listener list is reused, so the first drag's events are cleared before the second
        // drag.
        events.clear();
        touch(bar, MotionEvent.ACTION_DOWN, half + 950);
        touch(bar, MotionEvent.ACTION_MOVE, half + 2000);
        touch(bar, MotionEvent.ACTION_UP, half + 2000);
        assertEquals("[start 1, seek 1 100, stop 1 100]", events.toString());
    }

    @Test
    public void progressBarDrawsThePlayedPartInsideTheRange() {
        ProgressBarView progress = laidOut(new ProgressBarView(app, null), 100, 10);
        // Index 0 at 20 and index 1 at 80 set the range to 20 through 80 on the 100 px bar. null
        // works for the bar argument here.
        progress.onCreate(null, 0, 20);
        progress.onCreate(null, 1, 80);
        progress.updateProgress(5000, 10000, 50);
        Bitmap bitmap = draw(progress);
        // x 10 lies left of the range, so it stays clear. x 30 falls in the played part, and x 60
        // lies past where the play has reached.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(10, 5));
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(30, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 5));
    }

    @Test
    public void timelineDrawsTheThumbnailsSideBySide() {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // thumbnails is static and so shared by every TimeLineView. Clearing it first keeps
        // entries from other runs out of this check.
        TimeLineView.thumbnails.clear();
        TimeLineView.thumbnails.put(0, red);
        TimeLineView.thumbnails.put(1, blue);
        TimeLineView timeline = laidOut(new TimeLineView(app, null), 100, 20);
        timeline.setVideo(Uri.parse("file:///clip.mp4"));
        Bitmap bitmap = draw(timeline);
        // With two cached thumbnails across 100 px, the checks expect red over the left half and
        // blue over the right. The 4x4 bitmaps are scaled to fill them.
        assertEquals(Color.RED, bitmap.getPixel(25, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(75, 10));
    }
}
