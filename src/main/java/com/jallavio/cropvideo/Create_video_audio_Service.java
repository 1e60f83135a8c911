/*
 * Runs one ffmpeg job per start. onStartCommand clears the shared static status, and buildCommand
 * turns the intent's extras into ffmpeg arguments. FfmpegRunner then runs them on a worker thread,
 * and its callbacks on the main thread update progress and the flags. The statics hold the state
 * of the latest job only, and a start while another command runs sets isStopped.
 */
package com.jallavio.cropvideo;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jallavio.cropvideo.ffmpeg.ConversionListener;
import com.jallavio.cropvideo.ffmpeg.FfmpegRunner;
import com.jallavio.cropvideo.ffmpeg.errors.CommandException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one editing job with ffmpeg, as its "type" extra names it, into the file of
 * "outputMyvideoAudio". The screens poll the static fields below while it works.
 */
public class Create_video_audio_Service extends Service {

    /**
     * Percent done, 0 to 100, worked out from ffmpeg's "time=" lines against the given duration.
     */
    public static float progress;
    public static boolean loading;
    public static boolean isCompleted;
    /**
     * Set when the job fails or could not be started; isCompleted is set only on success.
     */
    public static boolean isStopped;
    public static String outputPath;

    /**
     * Matches "time=hh:mm:ss.xx" in a log line; the seconds group keeps its fraction.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The statics are shared with every earlier job, so they are cleared before this one
        // starts.
        progress = 0;
        loading = true;
        isCompleted = false;
        isStopped = false;
        Bundle extras = intent.getExtras();
        outputPath = extras.getString("outputMyvideoAudio");
        Object duration = extras.get("videoduration");
        // The duration must be in seconds; when the extra is missing or not a number it is 0 and
        // progress stays at 0.
        final float durationSeconds = duration instanceof Number ? ((Number) duration).floatValue() : 0;
        try {
            FfmpegRunner.getInstance(this).run(buildCommand(extras), new ConversionListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                    Matcher m = TIME.matcher(message);
                    if (m.find() && durationSeconds > 0) {
                        // "time=00:01:30.50" gives 90.5 seconds; with a duration of 181 seconds
                        // progress becomes 50, and it is capped at 100 when ffmpeg runs past the
                        // given duration.
                        float done = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3));
                        progress = Math.min(100f, done / durationSeconds * 100f);
                        loading = false;
                    }
                }

                @Override
                public void onSuccess(String message) {
                    progress = 100;
                    loading = false;
                    isCompleted = true;
                }

                @Override
                public void onFailure(String message) {
                    // The half-written output is removed so no broken file is left behind.
                    new File(outputPath).delete();
                    isStopped = true;
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (CommandException e) {
            // Thrown when another ffmpeg command is still running anywhere in the app.
            isStopped = true;
        }
        return START_NOT_STICKY;
    }

    /**
     * Builds the ffmpeg arguments without the executable path: "-y" first lets ffmpeg overwrite an
     * existing file, and the output path is always last. Any type not handled below adds no input,
     * leaving only "-y" and the output.
     */
    private static String[] buildCommand(Bundle extras) {
        String type = extras.getString("type");
        String input = extras.getString("selectedVideoPath");
        String output = extras.getString("outputMyvideoAudio");
        // "selectedtype" 1, 2, 3 is low, medium, high quality.
        String crf = new String[]{"32", "28", "23"}[Math.max(1, Math.min(3, extras.getInt("selectedtype", 3))) - 1];
        List<String> video = Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-crf", crf, "-pix_fmt", "yuv420p");
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        if ("trim".equals(type) || "Crop".equals(type) || "eaudio".equals(type)) {
            // "-ss" before "-i" seeks the input to sTime, and "-t" after it limits the output to
            // tTime; both are passed on as the given strings.
            cmd.addAll(Arrays.asList("-ss", extras.getString("sTime"), "-i", input, "-t", extras.getString("tTime")));
            if ("eaudio".equals(type)) {
                cmd.addAll(Arrays.asList("-vn", "-c:a", "aac"));
            } else {
                if ("Crop".equals(type)) {
                    int left = extras.getInt("cropRectleft");
                    int top = extras.getInt("cropRecttop");
                    // x264 needs even sizes.
                    int width = (extras.getInt("cropRectright") - left) / 2 * 2;
                    int height = (extras.getInt("cropRectbottom") - top) / 2 * 2;
                    cmd.addAll(Arrays.asList("-vf", "crop=" + width + ":" + height + ":" + left + ":" + top));
                }
                cmd.addAll(video);
                cmd.addAll(Arrays.asList("-c:a", "aac"));
            }
        } else if ("compress".equals(type)) {
            // The screen promises a file "level" percent smaller: aim the bit rate at that size.
            float seconds = Math.max(1, extras.getInt("videoduration"));
            // Example: a 10,000,000-byte file, level 50 and 100 seconds give 400,000 bits per
            // second in all.
            long targetBits = (long) (new File(input).length() * 8L * (100 - extras.getInt("level")) / 100 / seconds);
            // 64,000 of the total goes to the "64k" audio, so the example leaves 336,000; the
            // video never gets less than 16,000 bits per second.
            long videoBits = Math.max(16000, targetBits - 64000);
            cmd.addAll(Arrays.asList("-i", input, "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                    "-b:v", String.valueOf(videoBits), "-maxrate", String.valueOf(videoBits), "-bufsize", String.valueOf(videoBits),
                    "-c:a", "aac", "-b:a", "64k"));
        } else if ("AChange".equals(type)) {
            String mode = extras.getString("type1");
            cmd.addAll(Arrays.asList("-i", input));
            if ("muteaudio".equals(mode)) {
                cmd.addAll(Arrays.asList("-c:v", "copy", "-an"));
            } else {
                cmd.addAll(Arrays.asList("-i", extras.getString("selectedAudioPath")));
                if ("mixaudio".equals(mode)) {
                    // amix with duration=first ends the mixed sound with the video's own sound
                    // track, and the video stream is copied as is.
                    cmd.addAll(Arrays.asList("-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "0:v:0", "-map", "[a]"));
                } else {
                    // The new sound is padded with silence so that the video's end ends the file.
                    cmd.addAll(Arrays.asList("-map", "0:v:0", "-map", "1:a:0", "-af", "apad", "-shortest"));
                }
                cmd.addAll(Arrays.asList("-c:v", "copy", "-c:a", "aac"));
            }
        } else if ("Join".equals(type)) {
            // Two clips give
            // "[0:v]...[v0];[1:v]...[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a]", so every
            // clip must have an audio stream.
            ArrayList<String> parts = extras.getStringArrayList("separated2");
            StringBuilder filter = new StringBuilder();
            StringBuilder streams = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                cmd.addAll(Arrays.asList("-i", parts.get(i)));
                // Sizes may differ: each clip is fitted into one frame before they are joined.
                filter.append("[").append(i).append(":v]scale=1280:720:force_original_aspect_ratio=decrease,")
                        .append("pad=1280:720:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30[v").append(i).append("];");
                streams.append("[v").append(i).append("][").append(i).append(":a]");
            }
            filter.append(streams).append("concat=n=").append(parts.size()).append(":v=1:a=1[v][a]");
            cmd.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]"));
            cmd.addAll(video);
            cmd.addAll(Arrays.asList("-c:a", "aac"));
        }
        cmd.add(output);
        return cmd.toArray(new String[0]);
    }
}
