/*
 * Gates all runner logging on a static flag that stays false until setEnabled(true) is called.
 * Messages go under FfmpegRunner's simple class name, and error passes a null text through when
 * the message is null.
 */
package com.jallavio.cropvideo.ffmpeg;

import android.util.Log;

class FfmpegLog {

    private static boolean enabled;

    private static String tag = FfmpegRunner.class.getSimpleName();

    static void debug(Object message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    static void error(Object message, Throwable t) {
        if (enabled) {
            Log.e(tag, message != null ? message.toString() : null, t);
        }
    }

    static void setEnabled(boolean status) {
        enabled = status;
    }
}
