/*
 * Drives VideoSliceSeekBarH with raw touch events on a 1016 px wide bar and records each listener
 * call as thumb:left-right. It checks which thumb a touch picks up, that values are clamped to
 * 0..10000, and that the two values stay at least 1000 apart.
 */
package com.jallavio.cropvideo.mycrop;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarHTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void dragsReportBothValuesKeepTheGapAndStayInRange() {
        final VideoSliceSeekBarH bar = new VideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1016, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1016, 40);
        // The thumbs are 16 px wide, so x = 8 + value / 10 for a 10 s clip.
        bar.setMaxValue(10000);
        bar.setLeftProgress(0);
        bar.setRightProgress(10000);
        bar.setProgressMinDiff(1000);
        final List<String> events = new ArrayList<>();
        bar.setSeekBarChangeListener((left, right) -> events.add(bar.getSelectedThumb() + ":" + left + "-" + right));

        touch(bar, MotionEvent.ACTION_DOWN, 10);
        // x = 208 maps to (208 - 8) × 10 = 2000 for thumb 1, the left one.
        touch(bar, MotionEvent.ACTION_MOVE, 208);
        // x = 2000 would pass the end, so the left thumb stops at 10000 - 1000 = 9000 to keep the
        // minimum gap.
        touch(bar, MotionEvent.ACTION_MOVE, 2000);
        touch(bar, MotionEvent.ACTION_UP, 2000);
        // After release no thumb is selected, which reads as 0.
        assertEquals(0, bar.getSelectedThumb());

        touch(bar, MotionEvent.ACTION_DOWN, 900);
        // A touch down at 900 is nearest the left thumb, now at x = 908. Dragging to -50 clamps it
        // to 0.
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        touch(bar, MotionEvent.ACTION_UP, -50);
        touch(bar, MotionEvent.ACTION_DOWN, 1010);
        // A touch down at 1010 picks the right thumb, thumb 2, at x = 1008. x = 50 would mean 420,
        // which is raised to 0 + 1000 = 1000.
        touch(bar, MotionEvent.ACTION_MOVE, 50);
        touch(bar, MotionEvent.ACTION_UP, 50);
        // Only moves report values; down and up events add no entries.
        assertEquals("[1:2000-10000, 1:9000-10000, 1:0-10000, 2:0-1000]", events.toString());
    }
}
