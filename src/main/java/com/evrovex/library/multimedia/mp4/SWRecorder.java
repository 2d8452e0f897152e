/*
 * Records in software by saving each incoming Bitmap as a JPEG in a temp directory under the app
 * data path. The constructor prepares that directory. stopRecord reports success when the
 * directory holds any file and passes the directory path to the client. clean deletes the
 * directory.
 */
package com.evrovex.library.multimedia.mp4;

import android.graphics.Bitmap;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 软件录制实现,把每一帧的图片保存为jpg
 */
public class SWRecorder extends BaseRecorder {

  private static final String TAG = "BaseRecorder";
  public static final boolean DEBUG = true;
  private String tempPath;

  public SWRecorder(RecorderInterface recorderInterface, EncoderParams params) {
    super(recorderInterface, params);
    // This one path per instance is used for saving frames, for the stop check and for cleanup.
    tempPath = FileUtils.getDataPath() + File.separator + "temp";
    FileUtils.getNewEmptyDir(tempPath);
  }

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

  private File saveFrame(Bitmap bitmap) {

    // Each file is named after the current frameNo. It returns null if the file cannot be opened;
    // the finally block closes the stream on both paths.
    File outFile = new File(tempPath, frameNo + ".jpg");
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(outFile);
      // JPEG quality 90.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
      LogUtils.i(TAG, "saved " + outFile.getAbsolutePath());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (fos != null) {
        try {
          fos.flush();
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return outFile;
  }

  @Override
  public void onNewFrame(Object data) {
    LogUtils.i(TAG, "saving frame");
    // The returned File is ignored; a failed save only leaves one frame fewer in the directory.
    saveFrame((Bitmap) data);
  }

  @Override
  public void clean() {
    FileUtils.deleteDirectory(tempPath);
  }

  @Override
  public void stopRecord() {
    super.stopRecord();
    // check frames
    File tempDir = new File(tempPath);
    // Any file in the directory counts as success; the directory path, not a single file, goes to
    // the client.
    int sz = tempDir.listFiles().length;

    if (sz > 0) {
      mRecorderClient.onRecorderStopped(true, tempPath);
    } else {
      mRecorderClient.onRecorderStopped(false, tempPath);
    }
  }
}
