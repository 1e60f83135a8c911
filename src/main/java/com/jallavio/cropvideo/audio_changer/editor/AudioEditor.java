/*
 * Loads the whole file into memory, then readFrames scans it for MPEG audio Layer III frame
 * headers. It keeps each real frame's offset and length in two parallel arrays, which double in
 * size whenever they fill. frameLength decodes a header and also records its sample rate and
 * samples per frame, which getDuration uses. writeSegment copies a range of kept frames byte for
 * byte into a new file.
 */
package com.jallavio.cropvideo.audio_changer.editor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Reads an MP3 file frame by frame and writes a run of its frames as a new MP3 file. MP3 frames
 * stand alone, so cutting needs no decoding.
 */
public class AudioEditor {

    public interface ProgressListener {
        /** fraction of the file read so far; false stops reading. */
        boolean onProgress(double fraction);
    }

    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_MPEG1 = {44100, 48000, 32000};

    private final byte[] data;
    private int[] frameOffsets = new int[64];
    private int[] frameLengths = new int[64];
    private int frameCount;
    /**
     * Taken from the last valid header frameLength decoded, so a file that mixes rates gives the
     * last one.
     */
    private int sampleRate;
    private int samplesPerFrame;

    private AudioEditor(byte[] data) {
        this.data = data;
    }

    public static AudioEditor open(String path, ProgressListener listener) throws IOException {
        AudioEditor editor = new AudioEditor(Files.readAllBytes(new File(path).toPath()));
        editor.readFrames(listener);
        if (editor.frameCount == 0) {
            throw new IOException("No MP3 frames in " + path);
        }
        return editor;
    }

    private void readFrames(ProgressListener listener) {
        int pos = 0;
        // An ID3v2 tag comes first: "ID3", version, flags, then its size in 7-bit bytes.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The size bytes 00 00 02 01 give 2 << 7 | 1 = 257, so frames start at 267, because
            // the tag's size does not count its 10-byte header.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        while (pos + 4 <= data.length) {
            int length = frameLength(pos);
            int next = pos + length;
            // A frame counts only where another frame, an ID3v1 tag or the end follows it, so
            // that bytes that merely look like a header are passed over.
            boolean followed = next + 4 > data.length || frameLength(next) > 0
                    || (data[next] == 'T' && data[next + 1] == 'A' && data[next + 2] == 'G');
            if (length <= 0 || next > data.length || !followed) {
                // No frame here: the scan moves one byte on to find the next sync.
                pos++;
                continue;
            }
            if (!isInfoFrame(pos, length)) {
                if (frameCount == frameOffsets.length) {
                    frameOffsets = Arrays.copyOf(frameOffsets, frameCount * 2);
                    frameLengths = Arrays.copyOf(frameLengths, frameCount * 2);
                }
                frameOffsets[frameCount] = pos;
                frameLengths[frameCount] = length;
                frameCount++;
            }
            pos = next;
            // Every 100 kept frames the listener hears the fraction read; false stops the scan and
            // keeps the frames found so far.
            if (frameCount % 100 == 0 && listener != null && !listener.onProgress(pos / (double) data.length)) {
                return;
            }
        }
    }

    /** The length of the Layer III frame whose header is at pos, or 0 where there is none. */
    private int frameLength(int pos) {
        int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
        int version = header >>> 19 & 3;
        int layer = header >>> 17 & 3;
        int bitrateIndex = header >>> 12 & 15;
        int rateIndex = header >>> 10 & 3;
        // Rejected: no 11-bit sync, the reserved version, any layer but III, a free or bad
        // bitrate, or the reserved sample rate.
        if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        // MPEG 2 halves the MPEG 1 sample rates and MPEG 2.5 quarters them.
        int rate = SAMPLE_RATES_MPEG1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex] * 1000;
        int padding = header >>> 9 & 1;
        sampleRate = rate;
        samplesPerFrame = mpeg1 ? 1152 : 576;
        // MPEG 1 at 128 kbit/s and 44100 Hz without padding gives 144 * 128000 / 44100 = 417
        // bytes.
        return (mpeg1 ? 144 : 72) * bitrate / rate + padding;
    }

    /** An encoder's "Xing", "Info" or "VBRI" header frame, which holds no sound. */
    private boolean isInfoFrame(int pos, int length) {
        // ISO-8859-1 maps each byte to one char, so the search sees the frame's first 48 bytes
        // exactly.
        String head = new String(data, pos, Math.min(length, 48), java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.contains("Xing") || head.contains("Info") || head.contains("VBRI");
    }

    public int getSampleCount() {
        // This counts frames, not samples; writeSegment takes the same frame indexes.
        return frameCount;
    }

    /** The length in whole seconds. */
    public int getDuration() {
        // 1000 frames of 1152 samples at 44100 Hz give 26.1, rounded to 26.
        return (int) Math.round(frameCount * (double) samplesPerFrame / sampleRate);
    }

    public void writeSegment(File file, int startFrame, int numFrames) throws IOException {
        // The range is clipped to the kept frames: a negative start reads from 0, an end past the
        // last frame stops there, and an empty range writes an empty file.
        int end = Math.min(frameCount, startFrame + numFrames);
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = Math.max(0, startFrame); i < end; i++) {
                out.write(data, frameOffsets[i], frameLengths[i]);
            }
        }
    }
}
