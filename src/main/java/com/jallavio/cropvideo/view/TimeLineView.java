/*
 * Once a video Uri is set, draws every bitmap in the static thumbnails map, scaled into equal
 * slots across its width, in the map's key order.
 */
package com.jallavio.cropvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

/**
 * Draws the frames of the clip that the screen put in thumbnails side by side across its width.
 */
public class TimeLineView extends View {

    /**
     * Static, so it is shared by every instance; nothing in this class fills it.
     */
    public static LongSparseArray<Bitmap> thumbnails = new LongSparseArray<>();

    private Uri videoUri;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri videoUri) {
        this.videoUri = videoUri;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = thumbnails.size();
        if (videoUri == null || count == 0) {
            return;
        }
        // E.g. 5 frames across 500 px give 100 px slots; rounding the slot edges keeps the frames
        // touching.
        float slot = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            Bitmap frame = thumbnails.valueAt(i);
            if (frame != null) {
                canvas.drawBitmap(frame, null, new Rect(Math.round(i * slot), 0, Math.round((i + 1) * slot), getHeight()), null);
            }
        }
    }
}
