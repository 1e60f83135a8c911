/*
 * Keeps two long values, leftProgress and rightProgress, between 0 and maxValue, and maps them
 * linearly onto the view's width, inset by half a thumb on each side. A touch down picks the
 * closer thumb. Each move converts x back to a value, clamps it, and reports both values to the
 * SeekBarListener. Lift clears the selection. setPlayingProgress only moves the drawn marker, and
 * setSliceBlocked makes the bar ignore touches.
 */
package com.jallavio.cropvideo.mycrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar over a clip of maxValue ms with a left and a right thumb, dragged by touch and
 * kept at least progressMinDiff apart, and a marker where playback is.
 */
public class VideoSliceSeekBarH extends View {

    public interface SeekBarListener {
        void onSeekBarValueChanged(long left, long right);
    }

    private final Paint slicePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final Paint playPaint = new Paint();
    /**
     * Half a thumb, 8 dp in pixels; it is also the inset at both ends of the track.
     */
    private final int thumbHalfWidth;
    private long maxValue = 100;
    private long leftProgress;
    /**
     * Matches the default maxValue, so the slice starts out covering the whole bar.
     */
    private long rightProgress = 100;
    private long progressMinDiff;
    private long playingProgress;
    private int selectedThumb;
    private boolean sliceBlocked;
    private SeekBarListener listener;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbHalfWidth = (int) (8 * getResources().getDisplayMetrics().density);
        slicePaint.setColor(Color.argb(120, 255, 87, 34));
        thumbPaint.setColor(Color.rgb(255, 87, 34));
        playPaint.setColor(Color.WHITE);
    }

    public void setSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Neither redraws nor clamps the current progress values; callers set those afterwards.
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setLeftProgress(long leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public void setRightProgress(long rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(long progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setPlayingProgress(long playingProgress) {
        this.playingProgress = playingProgress;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void refreshSliceState() {
        invalidate();
    }

    private float toX(long value) {
        // Math.max guards a zero maxValue against division by zero. E.g. width 216, thumbHalfWidth
        // 8, maxValue 1000 and value 500 give 8 + 200 * 0.5 = 108.
        return thumbHalfWidth + (getWidth() - 2f * thumbHalfWidth) * value / Math.max(1, maxValue);
    }

    private long toValue(float x) {
        float fraction = (x - thumbHalfWidth) / (getWidth() - 2f * thumbHalfWidth);
        // Clamping the fraction to [0, 1] keeps touches outside the track at 0 or maxValue.
        return Math.round(Math.max(0, Math.min(1, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie, e.g. both thumbs at the same place, goes to the left thumb.
                selectedThumb = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(rightProgress)) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 0) {
                    return false;
                }
                long value = toValue(x);
                if (selectedThumb == 1) {
                    // The left value stays in [0, rightProgress - progressMinDiff]. With maxValue
                    // 1000, right at 600 and a min diff of 100, dragging to 800 gives 500.
                    leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
                } else {
                    // Mirrors the left case, staying in [leftProgress + progressMinDiff,
                    // maxValue].
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
                }
                if (listener != null) {
                    listener.onSeekBarValueChanged(leftProgress, rightProgress);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Later move events are ignored until the next touch down.
                selectedThumb = 0;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(leftProgress), right = toX(rightProgress);
        canvas.drawRect(left, 0, right, getHeight(), slicePaint);
        canvas.drawRect(left - thumbHalfWidth, 0, left + thumbHalfWidth, getHeight(), thumbPaint);
        canvas.drawRect(right - thumbHalfWidth, 0, right + thumbHalfWidth, getHeight(), thumbPaint);
        float play = toX(playingProgress);
        // The playback marker is 4 px wide, not scaled by density.
        canvas.drawRect(play - 2, 0, play + 2, getHeight(), playPaint);
    }
}
