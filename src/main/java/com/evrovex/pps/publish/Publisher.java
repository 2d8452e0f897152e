/*
 * Captures the contents of a View as a still JPEG, an MP4 or a GIF, and reports progress and the
 * final path to a PublishListener. start() records the state for one job. A still is grabbed and
 * saved at once. A moving capture builds EncoderParams and starts a recorder, which pulls frames
 * through takeFrame(). Recorder callbacks may arrive off the main thread, so they become messages
 * on a main-looper Handler. The handler advances the step and chooses between a direct result, a
 * software-recorder retry and post-processing. Post-processing runs on its own thread and shares
 * recoder, step and canceled with cancel(), which compares recorder identity to drop stale output.
 */
package com.evrovex.pps.publish;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.multimedia.ffmpeg.PostProcessor;
import com.evrovex.library.multimedia.mp4.BaseRecorder;
import com.evrovex.library.multimedia.mp4.EncoderParams;
import com.evrovex.library.multimedia.mp4.HWRecorder;
import com.evrovex.library.multimedia.mp4.SWRecorder;
import com.evrovex.pps.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Acts as both the recorder's callback target and the post-processor's progress listener, so both
 * report back into this one instance.
 */
public class Publisher implements BaseRecorder.RecorderInterface, PostProcessor.ProgressListener {
    protected static final String TAG = "Publisher";

    public static final int MSG_RECORD_STARTED = 0x0;
    public static final int MSG_RECORD_STOPPED = 0x1;
    public static final int MSG_RECORD_PROGRESS = 0x2;
    public static final int MSG_RECORD_UNSUPPORTED = 0x3;
    public static final int MSG_RECORD_SCREEN_ON = 0x4;
    /**
     * Lazily created by get(); TexturePublisher keeps its own separate instance in
     * sTexturePublisher.
     */
    protected static Publisher sPublisher;

    protected View srcView;
    private BaseRecorder recoder = null;

    /**
     * Set by cancel() and cleared by start(). The stop handler and the post-process thread read it
     * to discard output instead of reporting it.
     */
    private boolean canceled = false;
    private Type curType;
    /**
     * Every recorder callback is funneled here, so step changes, listener progress and view calls
     * all happen on the main thread.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_STARTED: {
                    step = Step.STEP_RECORDING;
                    break;
                }
                case MSG_RECORD_STOPPED: {
                    if (canceled) {
                        recoder.clean();
                        reportCancelResult();
                        step = Step.STEP_NONE;
                        return;
                    }

                    // arg1 carries the success flag packed by onRecorderStopped as 1 or 0, and obj
                    // carries the output path.
                    boolean success = msg.arg1 == 1 ? true : false;
                    String path = (String) msg.obj;
                    if (!success) {
                        // A failed hardware recording is retried with the software recorder
                        // instead of being reported.
                        if (recoder instanceof HWRecorder) {
                            trySwRecorder();
                        } else {
                            reportFailResult(path);
                        }
                    } else {
                        // Only a hardware recording of a VIDEO is already a final mp4. Software
                        // output and any DYNAMIC_IMAGE output still go through doPostProcess.
                        if (recoder instanceof HWRecorder && curType == Type.VIDEO) {
                            reportSuccessResult(path);
                        } else {
                            doPostProcess(path);
                        }
                    }

                    break;
                }
                case MSG_RECORD_UNSUPPORTED: {
                    trySwRecorder();
                    break;
                }
                case MSG_RECORD_PROGRESS: {
                    int percent = msg.arg1;
                    LogUtils.i(TAG, "onRecorderProgressChanged " + percent);
                    // When post-processing will follow, recording fills only the first half of the
                    // bar, so 60% recorded shows as 30. onFrameTimeChanged then fills 50 to 100.
                    if (recoder instanceof SWRecorder || curType != Type.VIDEO) {
                        mPublishListener.onProgressChanged(percent / 2);
                    } else {
                        mPublishListener.onProgressChanged(percent);
                    }
                    break;
                }
                case MSG_RECORD_SCREEN_ON: {
                    // setKeepScreenOn is a View call, so it arrives here as a message to run on
                    // the main thread.
                    boolean screenOn = (Boolean) msg.obj;
                    srcView.setKeepScreenOn(screenOn);
                    break;
                }
            }
        }
    };
    private PublishListener mPublishListener;
    private PostProcessor postProcessor = PostProcessor.get();
    private String curMp4FilePath;

    // record parameters
    private EncoderParams mEncoderParams;
    /**
     * Factor applied to the view size and to captured frames. It stays 1 unless the screen is
     * wider than Constants.IMAGE_WIDTH.
     */
    public float scale = 1;
    private String videoCachePath;
    private String imageCachePath;
    /**
     * Reflective handle on View's private mUnscaledDrawingCache. It is null when that field does
     * not exist, which forces takeFrameSlow.
     */
    private Field viewBitmapField;

    /**
     * Replaces the current recorder, after it failed or reported unsupported, with a SWRecorder
     * using the same EncoderParams. Its frames need the post-processor, so without one the job
     * fails instead.
     */
    private void trySwRecorder() {
        recoder.clean();
        if (postProcessor == null) {
            reportResult(false, "Device not support");
            return;
        }

        recoder = new SWRecorder(this, mEncoderParams);
        recoder.startRecord();
    }

    /**
     * Progress from PostProcessor, given the time in ms of the last processed frame, mapped onto
     * 50 to 100. With timeDuration 3000, ms 1500 gives 50%, which is reported as 75.
     */
    @Override
    public void onFrameTimeChanged(final int ms) {
        if (canceled) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                int percent = ms * 100 / mEncoderParams.timeDuration;
                percent = Math.min(percent, 100);
                mPublishListener.onProgressChanged(percent / 2 + 50);
            }
        });
    }

    /**
     * Job phase. start() only accepts work in STEP_NONE, and cancel() picks its action from the
     * current phase.
     */
    public enum Step {
        STEP_NONE,
        STEP_PREPARE,
        STEP_RECORDING,
        STEP_PROCESS;
    }

    private Step step = Step.STEP_NONE;

    public enum Type {
        DYNAMIC_IMAGE,
        STATIC_IMAGE,
        VIDEO
    }

    protected Publisher() {
        // Shrinks the capture only on screens wider than IMAGE_WIDTH, rounding to one decimal. For
        // example, a 720 target on a 1080 screen gives 0.666, which rounds to 0.7.
        float maxRate = CommonUtils.getScreenWidth(ContextUtils.getContext()) / (float) Constants.IMAGE_WIDTH;
        if (maxRate > 1) {
            scale = Constants.IMAGE_WIDTH / (float) CommonUtils.getScreenWidth(ContextUtils.getContext());
            scale = Math.round(scale * 10) / (float) 10;
        }

        LogUtils.i(TAG, "width=" + Constants.IMAGE_WIDTH + ", scale=" + scale);
        // Creates the videos and images folders under the data path; every mp4, gif and jpg output
        // is written into one of them.
        videoCachePath = FileUtils.getDataPath() + File.separator + "videos";
        FileUtils.createIfNoExists(videoCachePath);
        imageCachePath = FileUtils.getDataPath() + File.separator + "images";
        FileUtils.createIfNoExists(imageCachePath);

        try {
            viewBitmapField = View.class.getDeclaredField("mUnscaledDrawingCache");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            viewBitmapField = null;
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static Publisher get() {
        if (sPublisher == null) {
            sPublisher = new Publisher();
        }
        return sPublisher;
    }

    @Override
    public void onRecorderStarted() {
        mMainHandler.obtainMessage(MSG_RECORD_STARTED).sendToTarget();
    }

    @Override
    public void onRecorderStopped(boolean success, String path) {
        LogUtils.i(TAG, "onStopped: success=" + success + ", msg=" + path + ", canceled = " + canceled);
        // Posted to the main looper because the recorder may call from its own thread; arg2 is
        // unused.
        mMainHandler.obtainMessage(MSG_RECORD_STOPPED, success ? 1 : 0, -1, path).sendToTarget();
    }

    @Override
    public void onRecorderUnSupported() {
        mMainHandler.obtainMessage(MSG_RECORD_UNSUPPORTED).sendToTarget();
    }

    private void reportCancelResult() {
        reportResult(false, "User Canceled");
    }

    private void reportFailResult(String msg) {
        reportResult(false, msg);
    }

    private void reportSuccessResult(String msg) {
        reportResult(true, msg);
    }

    /**
     * step is reset immediately on the calling thread, so a new start() is accepted. The listener
     * calls are posted to the main thread, ending at progress 100 on success or 0 on failure, and
     * keep-screen-on is released either way.
     */
    private void reportResult(final boolean success, final String formalMsg) {
        step = Step.STEP_NONE;

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPublishListener.onResult(success, formalMsg);
                mPublishListener.onProgressChanged(success ? 100 : 0);
            }
        });

        mMainHandler.obtainMessage(MSG_RECORD_SCREEN_ON, false).sendToTarget();
    }

    /**
     * Converts the recorder output on a background thread. Software frames named %d.jpg in the
     * folder msg become an mp4 or a gif, and otherwise the recorded mp4 becomes a gif. Fails at
     * once when there is no PostProcessor.
     */
    private void doPostProcess(final String msg) {
        if (postProcessor == null) {
            reportFailResult("Fail to do post process");
            return;
        }

        // The recorder is captured here so the thread can tell afterwards whether cancel() or a
        // newer job replaced it.
        final BaseRecorder rec = recoder;
        new Thread(new Runnable() {
            int ret = -1;

            @Override
            public void run() {
                switch (curType) {
                    case VIDEO: {
                        step = Step.STEP_PROCESS;
                        String tmpPath = videoCachePath + File.separator + System.currentTimeMillis() + ".mp4";
                        // The bitrate is passed divided by 1024, so 2,097,152 becomes 2048.
                        ret = postProcessor.generateVideoByImages(msg, "%d.jpg", tmpPath,
                                mEncoderParams.getBitrate() / 1024, mEncoderParams.getFrameRate(), Publisher.this);
                        rec.clean();

                        // In this case cancel() has already reported the result, so the finished
                        // file is simply deleted.
                        if (canceled || recoder != rec) {
                            FileUtils.deleteFile(tmpPath);
                        } else {
                            File file = new File(tmpPath);
                            if (ret != 0 || !file.exists()) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                reportFailResult("Fail to create mp4!");
                            } else {
                                reportResult(true, tmpPath);
                            }
                        }

                        break;
                    }
                    case DYNAMIC_IMAGE: {
                        step = Step.STEP_PROCESS;
                        String tmpPath;
                        if (rec instanceof SWRecorder) {
                            tmpPath = imageCachePath + File.separator + System.currentTimeMillis() + ".gif";
                            ret = postProcessor.generateGifByImages(msg, "%d.jpg", tmpPath, mEncoderParams.getFrameRate(), Publisher.this);
                        } else {
                            // Non-software path: the recorded mp4 named in EncoderParams becomes a
                            // gif with the same base name in the images folder.
                            File file = new File(mEncoderParams.videoPath);
                            tmpPath = imageCachePath + File.separator + file.getName().replace(".mp4", ".gif");
                            // Integer seconds plus one rounds the length up, so 2500 ms gives 3.
                            ret = postProcessor.mp4ToGif(mEncoderParams.videoPath, tmpPath, mEncoderParams.getFrameRate(),
                                    mEncoderParams.timeDuration / 1000 + 1, Publisher.this);
                        }
                        rec.clean();

                        if (canceled || recoder != rec) {
                            FileUtils.deleteFile(tmpPath);
                        } else {
                            File file = new File(tmpPath);
                            if (ret != 0 || !file.exists()) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                reportFailResult("Fail to create gif!");
                            } else {
                                reportResult(true, tmpPath);
                            }
                        }

                        break;
                    }
                }

                // Cleared only after processing, and only if no cancel or newer publish has
                // replaced the recorder.
                if (recoder == rec) {
                    recoder = null;
                    step = Step.STEP_NONE;
                }
            }
        }).start();
    }

    /**
     * Called by the recorder for each frame, and by start() for a still. Tries the reflective fast
     * read first and falls back to the drawing cache when the field is missing or the fast read
     * returns null.
     */
    @Override
    public Bitmap takeFrame() {
        LogUtils.i(TAG, "taking frame");
        Bitmap ret = null;
        if (viewBitmapField != null) {
            ret = takeFrameFast();
        }

        if (ret != null) {
            return ret;
        }

        return takeFrameSlow();
    }

    /**
     * Builds the drawing cache, reads the bitmap straight from View's private field and scales it.
     * Returns null if the field cannot be accessed.
     */
    private Bitmap takeFrameFast() {
        try {
            srcView.setDrawingCacheEnabled(true);
            srcView.buildDrawingCache();
            viewBitmapField.setAccessible(true);
            Bitmap src = (Bitmap) viewBitmapField.get(srcView);
            // Nulling the field detaches the captured bitmap from the view before the next
            // capture.
            viewBitmapField.set(srcView, null);
            viewBitmapField.setAccessible(false);
            LogUtils.i(TAG, "took frame by fast");
            return BitmapUtils.scale(src, scale);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the public drawing cache, scales it, then disables the cache again; any exception
     * yields null.
     */
    private Bitmap takeFrameSlow() {
        try {
            srcView.setDrawingCacheEnabled(true);
            Bitmap ret = BitmapUtils.scale(srcView.getDrawingCache(), scale);
            srcView.setDrawingCacheEnabled(false);
            LogUtils.i(TAG, "took frame by slow");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recording progress is routed through the main handler, which halves it or passes it through
     * depending on whether post-processing follows.
     */
    @Override
    public void onRecorderProgressChanged(int percent) {
        Message msg = mMainHandler.obtainMessage(MSG_RECORD_PROGRESS);
        msg.arg1 = percent;
        msg.sendToTarget();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current millis. Returns the file, or
     * null if the file cannot be opened; the finally block flushes and closes the stream on both
     * paths.
     */
    private File savePicture(Bitmap bmp) {
        File file = new File(imageCachePath, System.currentTimeMillis() + ".jpg");

        FileOutputStream foutput = null;
        try {
            foutput = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (foutput != null) {
                try {
                    foutput.flush();
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Entry point for one job. A null listener throws, and while another job is active the call is
     * only logged and ignored. Results come back through the listener on the main thread.
     */
    public void start(PublishListener listener, View view, int duration, Type type) {
        if (listener == null) {
            throw new RuntimeException("Have no listener, don't work");
        }

        if (step != Step.STEP_NONE) {
            LogUtils.i(TAG, "busy with step " + step);
            return;
        }

        step = Step.STEP_PREPARE;
        canceled = false;
        mPublishListener = listener;
        curType = type;
        srcView = view;
        // DYNAMIC_IMAGE has no break, so after its checks it falls into VIDEO. That case records
        // the mp4 and also applies the 1000 ms minimum.
        switch (type) {
            case DYNAMIC_IMAGE: {
                if (postProcessor == null) {
                    reportResult(false, "device not support");
                    return;
                }

                if (duration < 500) {
                    duration = 500;
                }
            }
            case VIDEO: {
                if (duration < 1000) {
                    duration = 1000;
                }

                generateMp4(duration);
                break;
            }

            // A still is captured and saved synchronously on the calling thread.
            case STATIC_IMAGE: {
                Bitmap frame = takeFrame();
                File imageFile = savePicture(frame);
                if (imageFile == null) {
                    reportResult(false, "Fail save picture");
                    break;
                }

                reportResult(true, imageFile.getAbsolutePath());
                break;
            }
        }
    }

    /**
     * Ignored for stills, which finish inside start(). During recording it stops the recorder and
     * lets the stop message report the cancel. During processing it drops the recorder and reports
     * at once, and the worker thread then deletes its output.
     */
    public void cancel() {
        if (curType == Type.STATIC_IMAGE) {
            return;
        }

        canceled = true;
        switch (step) {
            case STEP_RECORDING: {
                recoder.stopRecord();
                break;
            }
            case STEP_PROCESS: {
                recoder = null;
                reportCancelResult();
                break;
            }
            // In other phases only the flag is set, and the stop handler checks it if a recording
            // later stops.
            default:
                break;
        }
    }

    /**
     * Starts a software recording of srcView for duration ms, at 15 fps and middle quality, into a
     * new mp4 path in the video cache.
     */
    public void generateMp4(int duration) {
        //keep screen on during recording mp4
        mMainHandler.obtainMessage(MSG_RECORD_SCREEN_ON, true).sendToTarget();

        curMp4FilePath = videoCachePath + File.separator + System.currentTimeMillis() + ".mp4";
        LogUtils.i(TAG, "start record to " + curMp4FilePath + ", duration=" + duration + "ms");
        mEncoderParams = new EncoderParams();
        mEncoderParams.videoPath = curMp4FilePath;
        // Both sides are the scaled view size rounded down, the width to even and the height to a
        // multiple of 16, so 755 x 1341 becomes 754 x 1328.
        int w = (int) (srcView.getWidth() * scale) & ~1;
        int h = (int) (srcView.getHeight() * scale) & ~15;//16 aligned
        mEncoderParams.frameWidth = w;
        mEncoderParams.frameHeight = h;
        mEncoderParams.bitRateQuality = EncoderParams.Quality.MIDDLE;
        mEncoderParams.frameRateDegree = EncoderParams.FrameRate._15fps;
        mEncoderParams.timeDuration = duration;
        LogUtils.i(TAG, "bitrate " + mEncoderParams.getBitrate());

        // Frames are then pulled through takeFrame(), and status returns through the
        // RecorderInterface callbacks.
        recoder = new SWRecorder(this, mEncoderParams);
        recoder.startRecord();
    }

    /**
     * Receives progress and the final result; every call reaches it on the main thread.
     */
    public interface PublishListener {
        void onProgressChanged(int progress);

        void onResult(boolean success, String formalMsg);
    }
}
