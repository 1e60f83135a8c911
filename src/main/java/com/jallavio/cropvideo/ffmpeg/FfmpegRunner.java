/*
 * run claims the app-wide running flag, puts the executable path first and calls onStart. It then
 * starts a thread that reads ffmpeg's error stream line by line and posts each line to the main
 * thread as onProgress. Once the process exits, the whole log goes to onSuccess or onFailure,
 * followed by onFinish. Instances hold only the application context, and the flag is their only
 * shared state.
 */
package com.jallavio.cropvideo.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallavio.cropvideo.ffmpeg.errors.CommandException;
import com.jallavio.cropvideo.ffmpeg.errors.UnavailableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the ffmpeg executable at StoragePaths.ffmpegBinaryPath, one command at a time, on a worker
 * thread, and reports to its listener on the main thread.
 */
public class FfmpegRunner {

    /**
     * One command at a time in the whole app, whichever screen or service started it.
     */
    private static volatile boolean running;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FfmpegRunner(Context context) {
        this.context = context;
    }

    public static FfmpegRunner getInstance(Context context) {
        // A new runner on each call; the application context keeps it from holding an activity.
        return new FfmpegRunner(context.getApplicationContext());
    }

    /**
     * Answers synchronously on the calling thread: a missing or non-executable file throws, and
     * otherwise onSuccess gets the path.
     */
    public void checkAvailability(FfmpegListener listener) throws UnavailableException {
        String path = StoragePaths.ffmpegBinaryPath(context);
        if (!new File(path).canExecute()) {
            throw new UnavailableException("No ffmpeg executable at " + path);
        }
        listener.onSuccess(path);
    }

    public void run(String[] args, final ConversionListener listener) throws CommandException {
        // The flag is checked and set under one lock so two callers can never both start; the
        // worker clears it.
        synchronized (FfmpegRunner.class) {
            if (running) {
                throw new CommandException("An ffmpeg command is already running");
            }
            running = true;
        }
        final String[] command = new String[args.length + 1];
        command[0] = StoragePaths.ffmpegBinaryPath(context);
        System.arraycopy(args, 0, command, 1, args.length);
        FfmpegLog.debug("Running ffmpeg with " + args.length + " arguments");
        // onStart runs on the calling thread before the worker starts.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode = -1;
                Process process = new ProcessLauncher().execute(command);
                if (process != null) {
                    try {
                        // ffmpeg writes its log and its "time=" progress to the error stream.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            output.append(line).append('\n');
                            final String progressLine = line;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progressLine);
                                }
                            });
                        }
                        exitCode = process.waitFor();
                    } catch (IOException | InterruptedException e) {
                        // A read or wait that fails destroys the process and leaves exitCode at
                        // -1, which reports failure.
                        FfmpegLog.error("ffmpeg did not finish", e);
                        process.destroy();
                    }
                } else {
                    // When execute gives no process, the failure log is just this line.
                    output.append("Could not start ").append(command[0]);
                }
                final boolean succeeded = exitCode == 0;
                FfmpegLog.debug("ffmpeg exited with " + exitCode);
                // Cleared before the final post, so a listener may start the next command from
                // onSuccess, onFailure or onFinish.
                running = false;
                // Posted on the same main-thread handler after every progress post, so the end
                // callbacks come after the last onProgress.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            listener.onSuccess(output.toString());
                        } else {
                            listener.onFailure(output.toString());
                        }
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }
}
