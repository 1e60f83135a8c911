/*
 * Holds two RangeThumb objects whose percent values map to pixel centres across the width minus
 * one thumb width. Listeners get onCreate for both thumbs after every size change, and
 * onSeekStart, onSeek and onSeekStop around a drag. A drag's new value is clamped to 0-100 and to
 * the other thumb. setThumbValue repositions without redrawing; refreshThumbs also invalidates.
 */
package com.jallavio.cropvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallavio.cropvideo.listeners.RangeSeekListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bar with a start and an end thumb, each with a value in percent of the bar; a drag moves the
 * nearer thumb, and the start never passes the end.
 */
public class RangeSeekBarView extends View {

    /**
     * Fixed-size list from Arrays.asList; index 0 is the start thumb and index 1 the end.
     */
    private final List<RangeThumb> thumbs;
    private final List<RangeSeekListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * The thumb under the current gesture; null between gestures.
     */
    private RangeThumb dragged;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thumb width of 16 dp in pixels, shared by both thumbs.
        int width = (int) (16 * getResources().getDisplayMetrics().density);
        thumbs = Arrays.asList(new RangeThumb(0, width, 0), new RangeThumb(1, width, 100));
        thumbPaint.setColor(Color.rgb(255, 87, 34));
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
    }

    public List<RangeThumb> getThumbs() {
        return thumbs;
    }

    public void addRangeSeekListener(RangeSeekListener listener) {
        listeners.add(listener);
    }

    public void setThumbValue(int index, float value) {
        thumbs.get(index).value = value;
        placeThumbs();
    }

    /** Redraws the thumbs where their values put them. */
    public void refreshThumbs() {
        placeThumbs();
        invalidate();
    }

    private float usableWidth() {
        // Half a thumb is lost at each end, so the thumb width is taken off once. E.g. a width of
        // 432 and a thumb of 32 leave 400.
        return getWidth() - thumbs.get(0).width;
    }

    private void placeThumbs() {
        for (RangeThumb thumb : thumbs) {
            // E.g. value 25, half width 16 and usable width 400 put the centre at 116.
            thumb.pos = thumb.getHalfWidth() + thumb.value / 100f * usableWidth();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeThumbs();
        for (RangeThumb thumb : thumbs) {
            for (RangeSeekListener listener : listeners) {
                listener.onCreate(this, thumb.index, thumb.value);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RangeThumb start = thumbs.get(0), end = thumbs.get(1);
                // The start thumb wins ties, but a touch right of the end thumb always takes the
                // end thumb, so stacked thumbs can be pulled apart in either direction.
                dragged = Math.abs(x - start.pos) <= Math.abs(x - end.pos) && x <= end.pos ? start : end;
                for (RangeSeekListener listener : listeners) {
                    listener.onSeekStart(this, dragged.index, dragged.value);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    return false;
                }
                // Inverts placeThumbs: x minus half a thumb, over the usable width, as a percent
                // clamped to 0-100.
                float value = Math.max(0, Math.min(100, (x - dragged.getHalfWidth()) / usableWidth() * 100f));
                float otherValue = thumbs.get(1 - dragged.index).value;
                // The start never exceeds the end value and the end never drops below the start,
                // so the thumbs may meet but never cross.
                dragged.value = dragged.index == 0 ? Math.min(value, otherValue) : Math.max(value, otherValue);
                placeThumbs();
                for (RangeSeekListener listener : listeners) {
                    listener.onSeek(this, dragged.index, dragged.value);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    for (RangeSeekListener listener : listeners) {
                        listener.onSeekStop(this, dragged.index, dragged.value);
                    }
                    dragged = null;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RangeThumb start = thumbs.get(0), end = thumbs.get(1);
        canvas.drawRect(0, 0, start.pos, getHeight(), shadePaint);
        canvas.drawRect(end.pos, 0, getWidth(), getHeight(), shadePaint);
        for (RangeThumb thumb : thumbs) {
            canvas.drawRect(thumb.pos - thumb.getHalfWidth(), 0, thumb.pos + thumb.getHalfWidth(), getHeight(), thumbPaint);
        }
    }
}
