/*
 * Encodes Bitmap frames into an MP4 file, using an H264Encoder thread that writes into an AVMuxer.
 * startRecord allocates the native YUV buffers, builds the encoder and the muxer, attaches the
 * muxer and starts the encoder thread. onNewFrame converts each Bitmap into the YUV layout the
 * encoder asks for and queues it. stopRecord detaches the muxer, stops and joins the encoder, then
 * releases the muxer and frees the native buffers. The encoder's start and stop callbacks are
 * reposted to the main looper, where stop decides success from the output file's size.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.multimedia.yuv.YuvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Recorder that encodes frames with MediaCodec
 */
public class HWRecorder extends BaseRecorder implements H264Encoder.MediaCodecStartListener {

  private static final String TAG = "HWRecorder";
  public static final boolean DEBUG = true;

  public static final int MSG_RECORD_STARTED = 0;
  public static final int MSG_RECORD_STOPPED = 1;

  // 录制文件不大于此长度时视为失败
  private static final int MIN_FILE_LEN = 1000;

  private AVMuxer mMuxer;
  private H264Encoder mH264Consumer;

  /**
   * Bound to the main looper, so client callbacks run on the main thread whichever thread the
   * encoder reports from.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_RECORD_STARTED:
          LogUtils.i(TAG, "onMediaCodecStarted");
          mMainHander.sendEmptyMessage(MSG_RECORD_STARTED);
          mBeginMillis = System.currentTimeMillis();
          mRecorderClient.onRecorderStarted();
          break;
        case MSG_RECORD_STOPPED:
          LogUtils.i(TAG, "onMediaCodecStopped");
          // arg1 is 1 for success. On failure the client hears the codec is unsupported, and only
          // BaseRecorder's stopRecord runs, not this class's override with its encoder teardown.
          boolean success = msg.arg1 == 1;
          if (!success) {
            mRecorderClient.onRecorderUnSupported();
            HWRecorder.super.stopRecord();
          } else {
            File f = new File(mParams.videoPath);
            if (f.exists()) {
              // A file of 1000 bytes or less is deleted and reported as a failure; for example, a
              // 900-byte file gives onRecorderStopped(false, ...).
              if (f.length() > MIN_FILE_LEN) {
                mRecorderClient.onRecorderStopped(true, mParams.videoPath);
              } else {
                f.delete();
                mRecorderClient.onRecorderStopped(false, "Fail to create mp4 file on " + mParams.videoPath);
              }
            } else {
              mRecorderClient.onRecorderStopped(false, "Fail to create mp4 file on " + mParams.videoPath);
            }
          }
          break;
        default:
          break;
      }
    }
  };

  public HWRecorder(RecorderInterface recorderInterface, EncoderParams params) {
    super(recorderInterface, params);
  }

  @Override
  public void onFeedReady() {
  }

  @Override
  public void onMediaCodecStarted() {
    Message msg = mHandler.obtainMessage(MSG_RECORD_STARTED);
    msg.sendToTarget();
  }

  @Override
  public void onMediaCodecStopped(boolean success) {
    Message msg = mHandler.obtainMessage(MSG_RECORD_STOPPED);
    // The flag travels as 1 or 0 in arg1, so no object has to be attached to the message.
    msg.arg1 = success ? 1 : 0;
    msg.sendToTarget();
  }

  @Override
  public synchronized void onNewFrame(Object data) {
    // Frames that come before startRecord wires both fields, or after stopRecord nulls them, are
    // dropped. The method is synchronized with the blocks in startRecord and stopRecord, so the
    // fields cannot change during the check.
    if (mH264Consumer == null || mMuxer == null || !mH264Consumer.isRunning()) {
      return;
    }

    final Bitmap bitmap = (Bitmap) data;
    // A YUV 4:2:0 frame takes width*height*3/2 bytes; for example, 640x480 gives 460800.
    final byte[] imageBuffer = new byte[mParams.frameWidth * mParams.frameHeight * 3 / 2];
    // An encoder that wants semi-planar input gets NV21 with interleaved chroma; otherwise it gets
    // planar YV12.
    if(mH264Consumer.isSemiPlanarYUV()){
      YuvUtils.ARGBToNV21Bylibyuv(bitmap, imageBuffer);
    }else{
      YuvUtils.ABGRToYV12Bylibyuv(bitmap, imageBuffer);
    }

    // The bitmap is recycled here, so the caller must not use it after handing it over.
    bitmap.recycle();
    mH264Consumer.addData(imageBuffer);
  }

  @Override
  public void clean() {
    FileUtils.deleteFile(mParams.videoPath);
  }

  /**
   * Writes the raw bytes to <SDCARD_ROOT>/<frameNo>.raw and closes the stream only if it opened.
   */
  private void saveYuv(byte[] imageBytes, int frameNo) {
    File outFile = new File(Global.SDCARD_ROOT, frameNo + ".raw");
    FileOutputStream opt = null;
    try {
      opt = new FileOutputStream(outFile);
      opt.write(imageBytes, 0, imageBytes.length);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    if (opt != null) {
      try {
        opt.flush();
        opt.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void startRecord() {
    super.startRecord();
    // The native conversion buffers are sized from the frame dimensions before any frame can
    // arrive; stopRecord frees them.
    YuvUtils.allocMemory(mParams.frameWidth, mParams.frameHeight);
    mH264Consumer = new H264Encoder();
    mH264Consumer.setMediaCodecStartListener(this);
    // The muxer is created and attached under the same lock onNewFrame uses, so a frame never sees
    // a half-wired muxer.
    synchronized (this) {
      mMuxer = new AVMuxer(mParams.videoPath);
      if (mH264Consumer != null) {
        mH264Consumer.setTmpuMuxer(mMuxer, mParams);
      }
    }
    // The thread starts only after the muxer is attached; onMediaCodecStarted arrives from it
    // later.
    mH264Consumer.start();
  }

  @Override
  public void stopRecord() {
    Log.i(TAG, "HWRecorder---->停止本地录制");
    super.stopRecord();

    synchronized (this) {
      if (mH264Consumer != null) {
        // Detaching the muxer first keeps the stopping encoder from writing into it.
        mH264Consumer.setTmpuMuxer(null, null);
        mH264Consumer.exit();
        try {
          // A local reference is kept so the field can be nulled before the thread is interrupted
          // and joined.
          Thread encoder = mH264Consumer;
          mH264Consumer = null;
          if (encoder != null) {
            encoder.interrupt();
            encoder.join();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (mMuxer != null) {
        // The muxer is released after the encoder is detached and joined.
        mMuxer.release();
        mMuxer = null;
      }
    }

    // The native buffers are freed only after the encoder thread has been joined.
    YuvUtils.freeMemory();

    Log.i(TAG, "HWRecorder---->停止本地录制OK");
  }
}
