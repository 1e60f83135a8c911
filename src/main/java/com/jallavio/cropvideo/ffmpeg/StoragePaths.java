/*
 * Fixes where ffmpeg work happens: one hidden folder under external storage, used both for work
 * and for output, and the binary's path inside the app's files folder.
 */
package com.jallavio.cropvideo.ffmpeg;

import android.content.Context;
import android.os.Environment;

import com.jallavio.cropvideo.AppConstants;

import java.io.File;

/**
 * Where the ffmpeg executable sits and the app's working folders under external storage.
 */
public class StoragePaths {

    /**
     * Built once, when the class loads; nothing here creates the folder.
     */
    public static final File workDir = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME + "/.Audio_Video");

    /** The same folder: the screens make sure workDir exists before anything is written to either. */
    public static final File outputDir = workDir;

    /**
     * The file "ffmpeg" in the app's files folder, where the device keeps the binary.
     */
    public static String ffmpegBinaryPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
