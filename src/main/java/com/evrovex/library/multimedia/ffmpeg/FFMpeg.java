/*
 * Loads the native ffmpeg library once and runs argument lists through it. If loading fails,
 * mIsSupportedDevice becomes false and runCommand returns -1 without calling native code. A
 * progress listener is held in a static field only while execute runs, so onProgressChanged
 * forwards frame times during that call and does nothing afterwards. Parallel runs would share
 * that one field.
 */
package com.evrovex.library.multimedia.ffmpeg;

import com.evrovex.library.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * ffmpeg 原生库的调用入口
 */
public class FFMpeg {
    private static final String TAG = FFMpeg.class.getSimpleName();
    public static boolean mIsSupportedDevice = true;
    private static PostProcessor.ProgressListener listener;

    static {
        try {
            System.loadLibrary("ffmpeg");
        } catch (Error e) {
            e.printStackTrace();
            mIsSupportedDevice = false;
        }
    }

    private static native int execute(String command[]);

    /**
     * Interrupts the current transcoding process
     */
    private static native void interrupt();

    public static void onProgressChanged(final int frameTime) {
        if (listener != null) {
            listener.onFrameTimeChanged(frameTime);
        }
    }

    /**
     * 执行 ffmpeg 命令，设备不支持时返回 -1
     */
    public static int runCommand(ArrayList<String> command, PostProcessor.ProgressListener listener) {
        if (!mIsSupportedDevice) {
            return -1;
        }
        FFMpeg.listener = listener;
        // The list becomes the native argument array, keeping the same order.
        String commandChars[] = command.toArray(new String[]{});
        LogUtils.d(TAG, command.toString());
        int retCode = execute(commandChars);
        FFMpeg.listener = null;
        return retCode;
    }

    /**
     * 中断当前处理流程
     */
    public static void exit() {
        interrupt();
    }
}
