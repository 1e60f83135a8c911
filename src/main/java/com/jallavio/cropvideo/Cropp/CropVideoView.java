/*
 * Lays the player's TextureView over the part of the view where the video fits, and draws a shaded
 * crop rectangle above it that touches move or resize. initBounds sets the video size, and
 * fitBounds turns it into videoBounds in view pixels. The crop is kept in the same view pixels,
 * always inside videoBounds, and getCropRect scales it back to video pixels. A layout that changes
 * the view's size refits the bounds and resets the crop.
 */
package com.jallavio.cropvideo.Cropp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Shows the player's video fitted to the view and, over it, a crop rectangle that the user drags by
 * its corners or inside; getCropRect gives it in video pixels.
 */
public class CropVideoView extends FrameLayout {

    private final TextureView textureView;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * 24 dp: how near a corner a touch must land to grab it, and half the smallest crop side.
     */
    private final float touchRadius;
    /**
     * Where the scaled video sits inside this view; empty until both the video and the view have a
     * size.
     */
    private final RectF videoBounds = new RectF();
    private final RectF crop = new RectF();
    /**
     * The video's size as shown, with width and height swapped for a rotated video.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean previewOnly;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    /** The corner being dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), 4 for a move, -1 for none. */
    private int dragging = -1;
    private float lastX;
    private float lastY;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView);
        setWillNotDraw(false);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
    }

    /** previewOnly shows the video without a crop rectangle. */
    public void setPlayer(ExoPlayer player, boolean previewOnly) {
        this.previewOnly = previewOnly;
        player.setVideoTextureView(textureView);
    }

    public void initBounds(int width, int height, int rotation) {
        boolean sideways = rotation == 90 || rotation == 270;
        // A 1920x1080 video with rotation 90 is treated as 1080 wide and 1920 high.
        videoWidth = sideways ? height : width;
        videoHeight = sideways ? width : height;
        requestLayout();
        // Fitting now covers a view that is already laid out, whose next layout may not change
        // size and so would not refit.
        fitBounds(getWidth(), getHeight());
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetCrop();
        }
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (fixedAspectRatio) {
            resetCrop();
        }
    }

    /** The crop rectangle in video pixels. */
    public Rect getCropRect() {
        if (videoBounds.width() <= 0) {
            return new Rect(0, 0, videoWidth, videoHeight);
        }
        // One scale serves both axes because fitBounds keeps the aspect ratio; a 1920-wide video
        // shown 960 wide gives 2, so a crop left 100 pixels into the video becomes 200.
        float scale = videoWidth / videoBounds.width();
        return new Rect(Math.round((crop.left - videoBounds.left) * scale), Math.round((crop.top - videoBounds.top) * scale),
                Math.round((crop.right - videoBounds.left) * scale), Math.round((crop.bottom - videoBounds.top) * scale));
    }

    private void fitBounds(int width, int height) {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            videoBounds.setEmpty();
            return;
        }
        // A 1080x1920 view and a 1920x1080 video give scale 0.5625 and bounds of 1080x607.5,
        // centred with 656.25 above and below.
        float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
        float w = videoWidth * scale, h = videoHeight * scale;
        videoBounds.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /** The whole video, or the largest centred rectangle of the fixed ratio. */
    private void resetCrop() {
        crop.set(videoBounds);
        if (fixedAspectRatio && !videoBounds.isEmpty()) {
            float ratio = aspectX / (float) aspectY;
            // The widest rectangle of the ratio that fits: 1:1 in 1080x607.5 bounds gives a 607.5
            // square.
            float w = Math.min(videoBounds.width(), videoBounds.height() * ratio);
            float h = w / ratio;
            crop.set(videoBounds.centerX() - w / 2, videoBounds.centerY() - h / 2, videoBounds.centerX() + w / 2, videoBounds.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            fitBounds(right - left, bottom - top);
            // A size change discards the user's crop.
            resetCrop();
        }
        if (videoBounds.isEmpty()) {
            // With no video size yet the texture fills the view; otherwise it covers just
            // videoBounds so the picture is not stretched.
            textureView.layout(0, 0, right - left, bottom - top);
        } else {
            textureView.layout(Math.round(videoBounds.left), Math.round(videoBounds.top), Math.round(videoBounds.right), Math.round(videoBounds.bottom));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (previewOnly || videoBounds.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                // A touch within touchRadius of a corner wins over a touch inside, and where
                // corners overlap the later one in the loop wins. A touch elsewhere returns false,
                // so the rest of that gesture is not sent here.
                dragging = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                        dragging = i;
                    }
                }
                lastX = x;
                lastY = y;
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 4) {
                    // The step is clamped so the rectangle stops at the video's edge: with
                    // crop.left 10 past videoBounds.left, a move of -30 becomes -10.
                    float dx = Math.max(videoBounds.left - crop.left, Math.min(videoBounds.right - crop.right, x - lastX));
                    float dy = Math.max(videoBounds.top - crop.top, Math.min(videoBounds.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (dragging >= 0) {
                    // The finger is clamped into the video before it moves the corner.
                    dragCorner(dragging, Math.max(videoBounds.left, Math.min(videoBounds.right, x)),
                            Math.max(videoBounds.top, Math.min(videoBounds.bottom, y)));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return false;
        }
    }

    /** Moves one corner to (x, y), the opposite corner staying put. */
    private void dragCorner(int corner, float x, float y) {
        float anchorX = corner == 0 || corner == 3 ? crop.right : crop.left;
        float anchorY = corner == 0 || corner == 1 ? crop.bottom : crop.top;
        float minSize = 2 * touchRadius;
        // Only the distance to the anchor counts, so dragging past it does not flip the rectangle;
        // each side stays at least 2 touchRadius.
        float w = Math.max(minSize, Math.abs(x - anchorX));
        float h = Math.max(minSize, Math.abs(y - anchorY));
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            // The ratio holds: the height follows the width, and both shrink to stay in the video.
            float maxW = corner == 0 || corner == 3 ? anchorX - videoBounds.left : videoBounds.right - anchorX;
            float maxH = corner == 0 || corner == 1 ? anchorY - videoBounds.top : videoBounds.bottom - anchorY;
            // At 16:9 with room for 300 across but only 100 down, the width is capped at 177.8 and
            // the height becomes 100.
            w = Math.min(w, Math.min(maxW, maxH * ratio));
            h = w / ratio;
        }
        float left = corner == 0 || corner == 3 ? anchorX - w : anchorX;
        float top = corner == 0 || corner == 1 ? anchorY - h : anchorY;
        crop.set(left, top, left + w, top + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shade and frame are drawn after the children so they lie over the video.
        super.dispatchDraw(canvas);
        if (previewOnly || crop.isEmpty()) {
            return;
        }
        // Four strips cover the video outside the crop: full-width strips above and below, then
        // the sides between them.
        canvas.drawRect(videoBounds.left, videoBounds.top, videoBounds.right, crop.top, shadePaint);
        canvas.drawRect(videoBounds.left, crop.bottom, videoBounds.right, videoBounds.bottom, shadePaint);
        canvas.drawRect(videoBounds.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, videoBounds.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
    }
}
