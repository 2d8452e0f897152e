/*
 * Runs a MediaCodec AVC encoder on its own thread. run selects an encoder and color format,
 * configures them from EncoderParams, then repeatedly drains output buffers until exit() is
 * called. Encoded frames and the output format go to the AVMuxer as a video track. Other threads
 * push raw frames in the chosen color format through addData, and frames are ignored until the
 * encoder has started. setTmpuMuxer must be called before start, because startCodec fails without
 * params. The start listener must also be set before start, since it is called without a null
 * check.
 */
package com.evrovex.library.multimedia.mp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.evrovex.library.common.utils.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * H264编码线程
 */
public class H264Encoder extends Thread {
    private static final String TAG = "H264Encoder";

    /**
     * 编码格式
     */
    private static final String MIME_TYPE = "video/avc";
    /**
     * 获取编码器输出缓存区超时时间 us(10ms)
     */
    private static final int TIMES_OUT = 10000;
    /**
     * 视频关键帧间隔
     */
    private static final int FRAME_INTERVAL = 1;
    // 混合器引用
    private WeakReference<AVMuxer> mMuxerRef;
    // 编码参数
    private WeakReference<EncoderParams> mParamsRef;
    /**
     * 视频编码器
     */
    private MediaCodec mVideoEncodec;
    /**
     * 视频编码数据格式,这里会包含PPS，SPS信息
     */
    private MediaFormat newFormat;
    /**
     * 视频预期输出颜色格式
     */
    private int mColorFormat;
    /**
     * 帧间隔
     */
    private long millisPerframe = 50;
    /**
     * 上次入队时间
     */
    private long lastPush = 0;
    /**
     * 退出标志
     */
    private boolean isExit = false;
    /**
     * 是否已经启动编码器
     */
    private boolean isEncoderStart = false;
    /**
     * Set while the color format is chosen: true for semi-planar layouts, false for planar ones.
     */
    private boolean isNV21 = true;
    /**
     * 是否第一个关键帧已经入混合器
     */
    private boolean isAddKeyFrame = true;
    private MediaCodecStartListener mMediaCodecStartListener;

    public void setMediaCodecStartListener(MediaCodecStartListener listener) {
        mMediaCodecStartListener = listener;
    }

    public interface MediaCodecStartListener {
        void onMediaCodecStarted();

        void onMediaCodecStopped(boolean isSuccess);
    }

    // 一次性设定混合器
    public synchronized void setTmpuMuxer(AVMuxer muxer, EncoderParams params) {
        mMuxerRef = new WeakReference<>(muxer);
        mParamsRef = new WeakReference<>(params);
        // 编码器已输出格式时，直接添加视频轨
        AVMuxer avMuxer = mMuxerRef.get();
        if (avMuxer != null) {
            if (newFormat != null) {
                avMuxer.addTrack(newFormat, true);
            }
        }

    }

    public boolean isSemiPlanarYUV() {
        return isNV21;
    }

    /**
     * 配置并启动编码器
     */
    private boolean startCodec() {
        // A missing or collected params reference makes run report failure and return.
        if (mParamsRef == null || mParamsRef.get() == null) {
            return false;
        }

        // 初始化标志
        isExit = false;
        EncoderParams params = mParamsRef.get();
        // 根据 MIME_TYPE 类型匹配编码器
        try {
            MediaCodecInfo mediaCodecInfo = selectSupportCodec(MIME_TYPE);
            if (mediaCodecInfo == null) {
                Log.d(TAG, "匹配编码器失败" + MIME_TYPE);
                return false;
            }
            // Returns 0 when the codec lists no recognized YUV420 format.
            mColorFormat = selectSupportColorFormat(mediaCodecInfo, MIME_TYPE);
            LogUtils.i(TAG, "mColorFormat=" + mColorFormat);
            String codecName = mediaCodecInfo.getName();
            mVideoEncodec = MediaCodec.createByCodecName(codecName);
        } catch (IOException e) {
            Log.e(TAG, "创建编码器失败" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // 配置编码器,宽取偶数
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, ((params.frameWidth + 1) / 2) * 2, params.frameHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, params.getFrameRate());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        // The key frame interval is in seconds, so this asks for one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, FRAME_INTERVAL);
        if (mVideoEncodec != null) {
            try {
                mVideoEncodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                // 启动编码器
                mVideoEncodec.start();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            Log.d(TAG, "配置、启动视频编码器");
            //开启编码器的回调
            mMediaCodecStartListener.onMediaCodecStarted();
        }
        return true;
    }

    // 清除现场
    private void stopCodec() {
        // Passes isEncoderStart, which is still true when called after a normal exit from run's
        // loop.
        mMediaCodecStartListener.onMediaCodecStopped(isEncoderStart);

        if (mVideoEncodec != null) {
            mVideoEncodec.stop();
            mVideoEncodec.release();
            mVideoEncodec = null;

            isAddKeyFrame = false;
            isEncoderStart = false;
            Log.d(TAG, "关闭视频编码器");
        }
    }

    // 外部传入数据帧
    public void addData(byte[] data) {
        // Frames that arrive before run has started the codec are dropped silently.
        if (!isEncoderStart || mParamsRef == null) {
            return;
        }

        try {
            // lastPush is set only on the first call and never moved afterwards. So sleeping only
            // happens within the first 50 ms. For example, sub = 10 gives dp = 40 and a 20 ms
            // sleep.
            if (lastPush == 0) {
                lastPush = System.currentTimeMillis();
            }

            long sub = System.currentTimeMillis() - lastPush;
            if (sub >= 0) {
                long dp = millisPerframe - sub;
                if (dp > 0) {
                    // 等待一会儿，免数据丢弃
                    Thread.sleep(dp / 2);
                }
            }
            feedMediaCodecData(data);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //送入一帧数据 到编码器
    private void feedMediaCodecData(byte[] data) {
        // The array is used only before Lollipop; newer releases fetch each buffer by index.
        ByteBuffer[] inputBuffers = mVideoEncodec.getInputBuffers();

        // Waits up to 10 ms for a free input buffer; if none comes, the frame is dropped.
        int inputBufferIndex = mVideoEncodec.dequeueInputBuffer(TIMES_OUT);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer;
            if (isLollipop()) {
                inputBuffer = mVideoEncodec.getInputBuffer(inputBufferIndex);
            } else {
                inputBuffer = inputBuffers[inputBufferIndex];
            }
            LogUtils.i(TAG, "feedMediaCodecData " + data.length + "B to " + inputBuffer.limit() + "B");
            inputBuffer.clear();
            // The frame must fit the buffer's capacity, or put throws BufferOverflowException.
            inputBuffer.put(data);
            // 重置缓存位置
            inputBuffer.clear();
            //使用给定的索引将缓冲区提交到组件。
            mVideoEncodec.queueInputBuffer(inputBufferIndex, 0, data.length, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    @Override
    public void run() {
        LogUtils.i(TAG, "H264 encoder starting");
        isEncoderStart = startCodec();
        if (!isEncoderStart) {
            // 启动失败
            LogUtils.i(TAG, "H264 encoder start failed");
            mMediaCodecStartListener.onMediaCodecStopped(false);
            return;
        }

        // The inner loop drains until dequeue returns a negative code. The try-again,
        // buffers-changed and format-changed codes are all negative, so each one ends the pass and
        // isExit is checked again.
        while (!isExit) {
            ByteBuffer[] outputBuffers = mVideoEncodec.getOutputBuffers();
            //获取
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex;
            do {
                outputBufferIndex = mVideoEncodec.dequeueOutputBuffer(bufferInfo, TIMES_OUT);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i(TAG, "获得编码器输出缓存区超时");
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // 忽略中断
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 这个api从api 21 以后就弃用了
                    if (!isLollipop()) {
                        outputBuffers = mVideoEncodec.getOutputBuffers();
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 后续输出格式变化
                    synchronized (H264Encoder.this) {
                        // The output format is only available after this event. It is kept so that
                        // a muxer set later can still add the track.
                        newFormat = mVideoEncodec.getOutputFormat();
                        if (mMuxerRef != null) {
                            AVMuxer avMuxer = mMuxerRef.get();
                            if (avMuxer != null) {
                                avMuxer.addTrack(newFormat, true);
                            }
                        }
                    }
                    Log.i(TAG, "编码器输出缓存区格式改变，添加视频轨道到混合器");
                } else {
                    // 捕获output流(即H264) 添加到混合器中去
                    ByteBuffer realData;
                    if (isLollipop()) {
                        realData = mVideoEncodec.getOutputBuffer(outputBufferIndex);
                    } else {
                        realData = outputBuffers[outputBufferIndex];
                    }

                    // 在KITKAT及之前，需要自行设定 position + length
                    if (isKitkat()) {
                        realData.position(bufferInfo.offset);
                        realData.limit(bufferInfo.offset + bufferInfo.size);
                    }

                    //视频信息包括PPS SPS的类型为7，8  后续为普通帧=5
                    byte b = realData.get(4);
                    int sps_Pps_flage = b & 0x1F;
                    Log.d(TAG, "------还有数据---->" + sps_Pps_flage);

                    //这里 隔过了 7、8 直接传 普通帧了
                    if (sps_Pps_flage == 7 || sps_Pps_flage == 8) {

                        Log.e(TAG, "------PPS、SPS帧(非图像数据)，忽略-------");
                        // SPS/PPS buffers are not sent to the muxer; they are only released below.
                        bufferInfo.size = 0;

                    } else {

                        if (mMuxerRef != null) {
                            AVMuxer avMuxer = mMuxerRef.get();
                            if (avMuxer != null) {
                                Log.i(TAG, "------编码混合  视频普通帧数据-----" + bufferInfo.size);
                                //持续推流   MP4
                                avMuxer.pumpStream(realData, bufferInfo, true);
                            }
                        }
                    }

                    //释放
                    mVideoEncodec.releaseOutputBuffer(outputBufferIndex, false);

                }
            } while (outputBufferIndex >= 0);
        }//while
        // Reached only after exit(), once the current drain pass has finished.
        stopCodec();

    }//run  结束

    /**
     * Takes effect at the next outer-loop check in run, which then stops and releases the codec.
     */
    public void exit() {
        isExit = true;
    }

    /**
     * Also true before the thread has started, because isExit starts false.
     */
    public boolean isRunning() {
        return !isExit;
    }

    // 查询H264编码器
    private MediaCodecInfo selectSupportCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    // 查询其所支持的颜色格式
    private int selectSupportColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        // Takes the first recognized format in the order the codec lists them.
        // isCodecRecognizedFormat records that format's layout as a side effect.
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isCodecRecognizedFormat(colorFormat)) {
                return colorFormat;
            }
        }
        return 0;
    }

    // 判断是否为可识别的YUV420颜色格式，并记录是否为半平面格式
    private boolean isCodecRecognizedFormat(int colorFormat) {

        // Semi-planar formats store U and V interleaved in one plane; planar formats store them in
        // separate planes.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                isNV21 = true;
                return true;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                isNV21 = false;
                return true;
            default:
                return false;
        }
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean isKitkat() {
        // True for KitKat and every earlier release.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }


}
