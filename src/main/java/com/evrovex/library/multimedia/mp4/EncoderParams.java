/*
 * Holds the recording settings and derives two values from them: a frame rate mapped from the
 * FrameRate enum, and a bitrate computed from the frame size and scaled by a quality tier.
 */
package com.evrovex.library.multimedia.mp4;

/**
 * 编码参数
 */
public class EncoderParams {

    // 录制文件保存全路径
    public String videoPath;
    // 录制时长
    public int timeDuration;
    // 录制视频宽度
    public int frameWidth;
    // 录制视频高度
    public int frameHeight;
    // 帧率
    public FrameRate frameRateDegree;
    // 码率
    public Quality bitRateQuality;

    public EncoderParams() {
    }

    public int getFrameRate() {
        // Switching on a null enum throws NullPointerException, so frameRateDegree must be set
        // before this is called.
        switch (frameRateDegree) {
            case _15fps:
                return 15;
            case _20fps:
                return 20;
            case _25fps:
                return 25;
            case _30fps:
            default:
                return 30;
        }
    }

    public int getBitrate() {
        int w = frameWidth;
        int h = frameHeight;
        // Int arithmetic up to the float multiply. For 1280x720: 921600 * 40 = 36,864,000, times
        // 0.07 is about 2,580,480.
        int byte_bitrate = (int) (w * h * 20 * 2 * 0.07f);
        // 进行码率系数修正
        if (w >= 1920 || h >= 1920) {
            switch (bitRateQuality) {
                case LOW: // 75%
                    return (int) (byte_bitrate * 0.75d);
                case MIDDLE: // 110%
                    return (int) (byte_bitrate * 1.1d);
                case HIGH: // 150%
                    return (int) (byte_bitrate * 1.5d);
                default: // 100%
                    return byte_bitrate;
            }
        } else if (w >= 1280 || h >= 1280) {
            switch (bitRateQuality) {
                case LOW: // 100%
                    return (int) (byte_bitrate * 1d);
                case MIDDLE: // 140%
                    // For 1280x720 at MIDDLE: about 2,580,480 * 1.4 = 3,612,672.
                    return (int) (byte_bitrate * 1.4d);
                case HIGH: // 190%
                    return (int) (byte_bitrate * 1.9d);
                default: // 100%
                    return byte_bitrate;
            }
        } else if (w >= 640 || h >= 640) {
            switch (bitRateQuality) {
                case LOW: // 140%
                    return (int) (byte_bitrate * 1.4d);
                case MIDDLE: // 210%
                    return (int) (byte_bitrate * 2.1d);
                case HIGH: // 300%
                    return byte_bitrate * 3;
                default: // 100%
                    return byte_bitrate;
            }
        } else {
            return byte_bitrate;
        }
    }

    // 帧率
    public enum FrameRate {
        _15fps, _20fps, _25fps, _30fps
    }

    // 码率精度
    public enum Quality {
        LOW, MIDDLE, HIGH
    }

}
