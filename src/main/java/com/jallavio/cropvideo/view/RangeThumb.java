/*
 * Plain holder for one thumb: RangeSeekBarView writes value during drags and pos in placeThumbs,
 * while index and width stay fixed.
 */
package com.jallavio.cropvideo.view;

/**
 * One thumb of a RangeSeekBarView: its index (0 the start, 1 the end), its value in percent of the
 * bar and its centre in pixels.
 */
public class RangeThumb {

    final int index;
    final int width;
    float value;
    float pos;

    RangeThumb(int index, int width, float value) {
        this.index = index;
        this.width = width;
        this.value = value;
    }

    /**
     * The inset that lines the timeline, the progress bar and the seek bar up with the thumbs'
     * centres.
     */
    public int getHalfWidth() {
        // Integer division, so an odd width drops half a pixel.
        return width / 2;
    }
}
