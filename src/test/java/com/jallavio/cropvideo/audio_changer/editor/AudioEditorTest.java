/*
 * Checks AudioEditor against ffprobe on a generated 4-second MP3, with plain JUnit and no
 * Robolectric. The frame count and the rounded duration must agree with ffprobe. Writing the first
 * half of the frames must give a file half as long, whose own frame count is exactly half. A file
 * that is not an MP3 must make open throw IOException.
 */
package com.jallavio.cropvideo.audio_changer.editor;

import static org.junit.Assert.assertEquals;

import com.jallavio.cropvideo.Media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

public class AudioEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void framesAndDurationMatchFfprobeAndHalfTheFramesPlayHalfTheTime() throws Exception {
        File mp3 = Media.mp3(folder.getRoot(), "tone.mp3", 4);
        AudioEditor editor = AudioEditor.open(mp3.getAbsolutePath(), fraction -> true);
        int frames = Integer.parseInt(Media.run("ffprobe", "-v", "error", "-count_packets", "-select_streams", "a:0",
                "-show_entries", "stream=nb_read_packets", "-of", "csv=p=0", mp3.getAbsolutePath()));
        // getSampleCount must match ffprobe's packet count for the audio stream to within one.
        assertEquals(frames, editor.getSampleCount(), 1);
        // getDuration is whole seconds, so it is compared with ffprobe's duration rounded.
        assertEquals(Math.round(Media.duration(mp3)), editor.getDuration());

        File half = new File(folder.getRoot(), "half.mp3");
        // The segment starts at frame 0 and spans half the frames, so it should hold the first
        // half of the sound.
        editor.writeSegment(half, 0, editor.getSampleCount() / 2);
        assertEquals(Media.duration(mp3) / 2, Media.duration(half), 0.1);
        // Reopening the written file must give exactly half the frames, with no frame added or
        // lost at the cut.
        assertEquals(editor.getSampleCount() / 2, AudioEditor.open(half.getAbsolutePath(), fraction -> true).getSampleCount());
    }

    @Test(expected = IOException.class)
    public void aFileThatIsNoMp3Throws() throws Exception {
        File clip = Media.clip(folder.getRoot(), "video.mp4", 64, 48, 1, false);
        AudioEditor.open(clip.getAbsolutePath(), fraction -> true);
    }
}
