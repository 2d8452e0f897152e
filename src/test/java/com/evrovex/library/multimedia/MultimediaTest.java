/*
 * Runs the video classes without their native libraries. A Client records each recorder callback
 * as a string in order, so each test checks what the recorder told its client. The tests cover the
 * software recorder's frame folder, the hardware recorder's size check on the mp4 file, the
 * encoder thread stopping at once and the muxer refusing samples before a video track. Several
 * tests share the cache file v.mp4.
 */
package com.evrovex.library.multimedia;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.multimedia.ffmpeg.FFMpeg;
import com.evrovex.library.multimedia.ffmpeg.PostProcessor;
import com.evrovex.library.multimedia.mp4.AVMuxer;
import com.evrovex.library.multimedia.mp4.BaseRecorder;
import com.evrovex.library.multimedia.mp4.EncoderParams;
import com.evrovex.library.multimedia.mp4.H264Encoder;
import com.evrovex.library.multimedia.mp4.HWRecorder;
import com.evrovex.library.multimedia.mp4.SWRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video parts under Publisher. The native ffmpeg and yuv libraries can't be had, so
 * these are the code's own failure paths: no ffmpeg, no H.264 encoder, recordings that yield nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    /** What a recorder reported to its client. */
    private static class Client implements BaseRecorder.RecorderInterface {
        /**
         * Each callback appends one entry, "started", "unsupported" or "success path", so the
         * tests can read the calls by index.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onRecorderStarted() {
            heard.add("started");
        }

        @Override
        public void onRecorderProgressChanged(int percentage) {
        }

        @Override
        public void onRecorderStopped(boolean isSuccess, String path) {
            heard.add(isSuccess + " " + path);
        }

        @Override
        public void onRecorderUnSupported() {
            heard.add("unsupported");
        }

        @Override
        public Bitmap takeFrame() {
            // Returns no frame, so the recorders never receive frames from the client.
            return null;
        }
    }

    private static EncoderParams params(int width, int height, String path) {
        // Every test uses 15 fps, MIDDLE quality and a duration of 1000; only the size and path
        // change.
        EncoderParams params = new EncoderParams();
        params.frameWidth = width;
        params.frameHeight = height;
        params.frameRateDegree = EncoderParams.FrameRate._15fps;
        params.bitRateQuality = EncoderParams.Quality.MIDDLE;
        params.timeDuration = 1000;
        params.videoPath = path;
        return params;
    }

    @Test
    public void withoutFfmpegEveryCommandFails() {
        // With ffmpeg not loaded, the flag is false, PostProcessor.get returns null and runCommand
        // returns -1 for any command.
        assertFalse(FFMpeg.mIsSupportedDevice);
        assertNull(PostProcessor.get());
        ArrayList<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-version");
        assertEquals(-1, FFMpeg.runCommand(command, null));
    }

    @Test
    public void aSoftwareRecordingWithoutFramesFails() throws Exception {
        Client client = new Client();
        // The folder where SWRecorder keeps its frames, with a leftover frame placed in it before
        // the recorder is made.
        String temp = FileUtils.getDataPath() + File.separator + "temp";
        new File(temp).mkdirs();
        new File(temp, "0.jpg").createNewFile();
        // A new recorder starts from an empty folder, so old frames don't count.
        SWRecorder recorder = new SWRecorder(client, params(64, 64, null));
        assertEquals(0, new File(temp).listFiles().length);
        // With no frames, stop reports failure along with the folder path.
        recorder.stopRecord();
        assertEquals("false " + temp, client.heard.get(0));

        // One frame file in the folder is enough for stop to report success.
        new File(temp, "0.jpg").createNewFile();
        recorder.stopRecord();
        assertEquals("true " + temp, client.heard.get(1));
        recorder.clean();
        assertFalse(new File(temp).exists());
    }

    @Test
    public void theHardwareRecorderJudgesTheEncodedFile() throws Exception {
        Client client = new Client();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        HWRecorder recorder = new HWRecorder(client, params(64, 64, video.getPath()));

        // A failed codec is reported to the client as unsupported.
        recorder.onMediaCodecStopped(false);
        // The callback is posted to the main looper, so idle is needed before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unsupported", client.heard.get(0));

        // The codec succeeded, but no file exists at the video path, so the client hears failure
        // with the path in the message.
        recorder.onMediaCodecStopped(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false Fail to create mp4 file on " + video.getPath(), client.heard.get(1));

        // 1000 bytes still fails and the file is deleted. 1001 bytes passes, so a file must be
        // larger than 1000 bytes to count.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1000]);
        }
        recorder.onMediaCodecStopped(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("too short counts as failed", "false Fail to create mp4 file on " + video.getPath(), client.heard.get(2));
        assertFalse(video.exists());

        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1001]);
        }
        recorder.onMediaCodecStopped(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true " + video.getPath(), client.heard.get(3));
    }

    @Test
    public void withoutAnH264EncoderTheEncoderStopsAtOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        H264Encoder encoder = new H264Encoder();
        encoder.setMediaCodecStartListener(new H264Encoder.MediaCodecStartListener() {
            @Override
            public void onMediaCodecStarted() {
                heard.add("started");
            }

            @Override
            public void onMediaCodecStopped(boolean isSuccess) {
                heard.add("stopped " + isSuccess);
            }
        });
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        // The muxer and params are given before start, which the encoder thread reads.
        encoder.setTmpuMuxer(new AVMuxer(video.getPath()), params(64, 64, video.getPath()));
        // A frame before the encoder runs is dropped.
        encoder.addData(new byte[64 * 64 * 3 / 2]);
        encoder.start();
        // Waits at most five seconds; the thread must already have ended without an H.264 encoder.
        encoder.join(5000);
        assertFalse(encoder.isAlive());
        // The listener hears only the stop with false, never a start.
        assertEquals("[stopped false]", heard.toString());
    }

    @Test
    public void theMuxerWritesOnlyAfterItsVideoTrack() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        AVMuxer muxer = new AVMuxer(video.getPath());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 0, 0);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        // A sample before any track, and one after a track added as non-video, are both dropped,
        // so the file stays empty.
        muxer.pumpStream(ByteBuffer.wrap(new byte[4]), info, true);
        muxer.addTrack(format, false);
        muxer.pumpStream(ByteBuffer.wrap(new byte[4]), info, true);
        assertEquals("nothing before the video track", 0, video.length());

        // Only adding the video track lets samples reach the file.
        muxer.addTrack(format, true);
        muxer.pumpStream(ByteBuffer.wrap(new byte[4]), info, true);
        muxer.release();
        // A second release must not throw.
        muxer.release();
        assertTrue(video.length() > 0);

        // A muxer whose file can't be made does nothing, and fails nobody.
        AVMuxer broken = new AVMuxer(new File(video, "no/dir.mp4").getPath());
        broken.addTrack(format, true);
        broken.pumpStream(ByteBuffer.wrap(new byte[4]), info, true);
        broken.release();
    }
}
