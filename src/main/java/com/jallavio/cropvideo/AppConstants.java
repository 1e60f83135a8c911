/*
 * Holds the app's storage folder name and turns a time in milliseconds into zero-padded minutes
 * and seconds.
 */
package com.jallavio.cropvideo;

import java.util.Locale;

/**
 * Values shared by every screen: the app's folder under storage, where each tool keeps its output
 * in a sub-folder, and the "mm:ss" form of a time.
 */
public class AppConstants {

    public static final String FOLDER_NAME = "VideoCropper";

    /**
     * Truncates to whole seconds; minutes are not capped, so 3725000 gives "62:05".
     */
    public static String formatTime(int ms) {
        // Integer division drops the milliseconds, so 59999 gives "00:59".
        int totalSeconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
