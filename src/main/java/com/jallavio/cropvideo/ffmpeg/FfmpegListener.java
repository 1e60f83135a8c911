/*
 * FfmpegRunner.checkAvailability only ever calls onSuccess, with the executable path, or throws
 * instead.
 */
package com.jallavio.cropvideo.ffmpeg;

/**
 * Answers FfmpegRunner.checkAvailability.
 */
public interface FfmpegListener {
    void onStart();

    void onFailure(String message);

    void onFinish();

    void onSuccess(String message);

    void onCancel();

    void onReset();
}
