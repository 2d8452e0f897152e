/*
 * Paces screen-frame capture for a timed recording and hands each frame to a subclass. A
 * main-thread handler asks the client for a Bitmap about once per frame interval and posts it to a
 * background handler thread. That thread measures elapsed time against the configured duration,
 * reports progress, and passes non-null frames to onNewFrame. startRecord starts the background
 * thread; once its looper is ready, the thread creates feedHandler, fires onRecorderStarted and
 * calls onFeedReady, which starts the capture loop. stopRecord clears feedHandler under the
 * instance lock, and both loops check it before going on.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrovex.library.common.utils.LogUtils;

/**
 * 截屏录制抽象类
 */
public abstract class BaseRecorder {
    private static final String TAG = "BaseRecorder";
    public final static boolean DEBUG = true;
    protected RecorderInterface mRecorderClient;
    private int interval = 40;// 取帧间隔40ms
    protected EncoderParams mParams;
    /**
     * Until onFeedReady overwrites this, elapsed time measured against it is negative, so the
     * duration check cannot fire.
     */
    protected long mBeginMillis = System.currentTimeMillis() + (1000 * 1000);
    protected int frameNo = 0;
    protected long lastShot = System.currentTimeMillis();
    protected Handler mMainHander = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // UI层获取帧
            long bill = System.currentTimeMillis();
            long past = bill - lastShot;
            // The 5 ms slack lets a shot through slightly early. With a 40 ms interval, past = 20
            // gives delay 15 and a retry in 15 ms, while past = 35 gives delay 0 and a capture
            // now.
            long delay = interval - past - 5;
            // 调节取帧间隔
            if (delay > 0) {
                // 交换数据太频繁
                mMainHander.sendEmptyMessageDelayed(0, delay);
                LogUtils.i(TAG, "too early, delay " + delay);
                return;
            }
            lastShot = bill;
            LogUtils.i(TAG, "last shot at " + past + "ms before");
            // 取帧
            if (feedHandler == null) {
                return;
            }
            Bitmap bitmap = mRecorderClient.takeFrame();
            // Rechecks under the lock because stopRecord may clear feedHandler while takeFrame is
            // running.
            synchronized (BaseRecorder.this) {
                if (feedHandler != null) {// 发送数据到次线程,可能已经终止录屏
                    feedHandler.obtainMessage(0, bitmap).sendToTarget();
                    // The next pass is queued at once; the delay check at the top of this method
                    // then paces it.
                    mMainHander.sendEmptyMessage(0);
                    LogUtils.i(TAG, "schedule next shot");
                }
            }
        }
    };
    private HandlerThread feedThread = new HandlerThread("feedThread") {
        private boolean stop = false;

        @Override
        protected void onLooperPrepared() {
            // Created on the feed thread's looper. The main handler only sends frames once this
            // field is non-null.
            feedHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (stop) { // 已经终止
                        return;
                    }
                    // 检查进度
                    long bill = System.currentTimeMillis();
                    long past = bill - mBeginMillis;
                    synchronized (BaseRecorder.this) {
                        // 超时
                        if (mParams.timeDuration <= past) {
                            // 停止录制,
                            LogUtils.i(TAG, "meet duration");
                            // Later queued messages become no-ops, because quitSafely still
                            // delivers messages that are already due.
                            stop = true;
                            stopRecord();
                            // 进度100%
                            mRecorderClient.onRecorderProgressChanged(100);
                            return;
                        }
                        // 否则回调,更新进度
                        int progress = (int) (past * 100 / mParams.timeDuration);
                        mRecorderClient.onRecorderProgressChanged(progress);
                    }

                    // 拿到视频帧
                    if (msg.obj == null) { // 截屏失败
                        return;
                    }
                    // 执行动作
                    onNewFrame(msg.obj);
                    frameNo++;
                }
            };
            // 回调录屏开始事件
            mRecorderClient.onRecorderStarted();
            // Called only after feedHandler exists, so the first main-thread pass finds a non-null
            // handler.
            onFeedReady();
        }
    };
    private Handler feedHandler;

    public BaseRecorder(RecorderInterface client, EncoderParams params) {
        mRecorderClient = client;
        mParams = params;
        // Integer division: 30 fps gives 33 ms and 15 fps gives 66 ms.
        interval = 1000 / mParams.getFrameRate();
        LogUtils.i(TAG, "interval="+interval);
    }

    public void onFeedReady() {
        mBeginMillis = System.currentTimeMillis();
        mMainHander.sendEmptyMessage(0);
    }

    public void startRecord() {
        if (mParams == null || mRecorderClient == null) {
            throw new IllegalStateException("mParams and mRecorderClient can't be null!!!");
        }
        // A Thread can be started only once, so a second call throws IllegalThreadStateException.
        feedThread.start();
    }

    public void stopRecord() {
        Log.i(TAG, "BaseRecorder---->停止本地录制");
        synchronized (BaseRecorder.this) {
            feedHandler = null;
            if (Build.VERSION.SDK_INT >= 18) {
                // On API 18 and later, messages already due still run; quit() drops all pending
                // messages.
                feedThread.quitSafely();
            } else {
                feedThread.quit();
            }
        }
    }

    // 释放编码器
    public abstract void clean();

    // 新帧回调
    public abstract void onNewFrame(Object data);

    // 录制回调接口
    public interface RecorderInterface {
        // 开始
        void onRecorderStarted();

        // 进度百分比
        void onRecorderProgressChanged(int percentage);

        // 录制结束
        void onRecorderStopped(boolean isSuccess, String path);

        // 不支持
        void onRecorderUnSupported();

        // 截取帧
        Bitmap takeFrame();
    }
}
