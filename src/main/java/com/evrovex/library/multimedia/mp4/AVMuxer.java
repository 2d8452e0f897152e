/*
 * Records encoded video samples into an MP4 file through a MediaMuxer opened for the given path in
 * the constructor. The call order is addTrack, then pumpStream for each sample, then release. All
 * three methods hold the same lock, so release cannot stop the muxer while a sample is being
 * written. If the muxer could not be created, every later call returns without doing anything.
 */
package com.evrovex.library.multimedia.mp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MP4混合器：把编码后的视频流写入文件
 * Wraps MediaMuxer for a video-only MP4. The muxer starts as soon as the video track is added;
 * samples pumped before that are dropped. release() stops it and closes the file.
 */
public class AVMuxer {
    private static final String TAG = "AVMuxer";

    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the first video format is added, and is never reset afterwards, so a second
     * addTrack call is ignored.
     */
    private int mVideoTrack = -1;
    /**
     * Is true only while mMuxer is non-null and started, because release clears this flag before
     * nulling mMuxer; pumpStream relies on that.
     */
    private boolean isStarted = false;

    public AVMuxer(String path) {
        try {
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "创建混合器失败" + e.getMessage());
            e.printStackTrace();
        }
    }

    // 添加轨道，视频轨添加后即启动混合器；只支持一条视频轨
    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        // Audio formats and later video formats are ignored, because a muxer cannot add tracks
        // once started.
        if (mMuxer == null || !isVideo || mVideoTrack >= 0) {
            return;
        }
        mVideoTrack = mMuxer.addTrack(format);
        // Starting right after the single track is added is what lets pumpStream write
        // immediately; samples that arrive earlier are dropped.
        mMuxer.start();
        isStarted = true;
    }

    // 写入一帧编码数据
    public synchronized void pumpStream(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, boolean isVideo) {
        // Zero-size buffers, such as a bare end-of-stream flag, are skipped because there is no
        // sample data to write.
        if (!isStarted || !isVideo || bufferInfo.size <= 0) {
            return;
        }
        mMuxer.writeSampleData(mVideoTrack, outputBuffer, bufferInfo);
    }

    // 停止并释放混合器
    public synchronized void release() {
        if (mMuxer == null) {
            return;
        }
        // stop is only legal on a started muxer; if it throws, the stack trace is printed and the
        // muxer is still released below.
        if (isStarted) {
            try {
                mMuxer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            isStarted = false;
        }
        // Runs even if the muxer was never started, so a file opened without any track still gets
        // closed.
        mMuxer.release();
        mMuxer = null;
    }
}
