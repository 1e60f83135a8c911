/*
 * The set of callbacks for one FfmpegRunner.run call; Create_video_audio_Service reads ffmpeg's
 * time from each onProgress line to work out its progress.
 */
package com.jallavio.cropvideo.ffmpeg;

/**
 * Events of one ffmpeg run, all on the main thread: onStart, then onProgress for each line ffmpeg
 * prints, then onSuccess or onFailure with everything it printed, then onFinish.
 */
public interface ConversionListener {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
