/*
 * Callback pair for the start and end of an ffmpeg operation.
 */
package com.jallavio.cropvideo.ffmpeg;

interface FfmpegCallback {
    void onStart();
    void onEnd();
}
