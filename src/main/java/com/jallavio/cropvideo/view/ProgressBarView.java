/*
 * Fills the part of the selected range that playback has passed, as a percentage of its width. It
 * listens to a RangeSeekBarView for the start and end percents and to a ProgressListener source
 * for the played percent. It redraws on every change.
 */
package com.jallavio.cropvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallavio.cropvideo.listeners.ProgressListener;
import com.jallavio.cropvideo.listeners.RangeSeekListener;

/**
 * Draws, between the range's start and end, how far playback has gone.
 */
public class ProgressBarView extends View implements RangeSeekListener, ProgressListener {

    private final Paint paint = new Paint();
    private float startPercent = 0;
    private float endPercent = 100;
    private float playedPercent = 0;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 193, 7));
    }

    @Override
    public void updateProgress(int position, int duration, float percent) {
        playedPercent = percent;
        invalidate();
    }

    /**
     * Index 0 sets the start and any other index sets the end; all four range events share this.
     */
    private void setRange(int index, float value) {
        if (index == 0) {
            startPercent = value;
        } else {
            endPercent = value;
        }
        invalidate();
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setRange(index, value);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setRange(index, value);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setRange(index, value);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setRange(index, value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Played is capped at the end, and nothing is drawn until it passes the start. E.g. start
        // 20, end 60 and played 80 on a 500 px view fill from 100 to 300.
        float played = Math.min(playedPercent, endPercent);
        if (played > startPercent) {
            canvas.drawRect(startPercent / 100f * getWidth(), 0, played / 100f * getWidth(), getHeight(), paint);
        }
    }
}
