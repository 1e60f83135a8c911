/*
 * Callbacks a RangeSeekBarView fires: onCreate for each thumb after every size change, onSeekStart
 * on touch down, onSeek on each move, and onSeekStop on lift or cancel.
 */
package com.jallavio.cropvideo.listeners;

import com.jallavio.cropvideo.view.RangeSeekBarView;

/**
 * Events of a RangeSeekBarView's thumbs (0 the start, 1 the end), with the thumb's value in percent.
 */
public interface RangeSeekListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
