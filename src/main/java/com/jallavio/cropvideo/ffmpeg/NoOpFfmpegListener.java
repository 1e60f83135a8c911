/*
 * Implements every FfmpegListener callback as an empty method, so callers override only what they
 * need, as SavingActivity does with onCancel.
 */
package com.jallavio.cropvideo.ffmpeg;

public class NoOpFfmpegListener implements FfmpegListener {

    @Override
    public void onStart() {}

    @Override
    public void onFailure(String message) {}

    @Override
    public void onFinish() {}

    @Override
    public void onSuccess(String message) {}

    @Override
    public void onCancel() {}

    @Override
    public void onReset() {}

}
