/*
 * Callback interface, implemented by ProgressBarView, for pushed playback position updates.
 */
package com.jallavio.cropvideo.listeners;

/**
 * Told where playback is: the position and the duration in ms, and the position in percent.
 */
public interface ProgressListener {
    void updateProgress(int position, int duration, float percent);
}
