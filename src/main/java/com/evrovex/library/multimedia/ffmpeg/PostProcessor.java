/*
 * Builds ffmpeg argument lists for turning image sequences into video or GIF, cutting a GIF from a
 * local or online video, and grabbing thumbnails. Each list is run through FFMpeg.runCommand, and
 * the result code is returned; it is -1 when the native library failed to load. Every list starts
 * with ffmpeg as the program name. Options placed before -i apply to the input that follows, so
 * their order matters. get returns null on unsupported devices, and exit interrupts whatever
 * command is running natively.
 */
package com.evrovex.library.multimedia.ffmpeg;

import com.evrovex.library.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PostProcessor {
    private static final String TAG = "PostProcessor";
    private static volatile PostProcessor sMultimediaProcessor;

    /**
     * Callers must handle null here; the instance holds no state and only groups the command
     * builders.
     */
    public static PostProcessor get() {
        if (!FFMpeg.mIsSupportedDevice) {
            return null;
        }
        if (sMultimediaProcessor == null) {
            sMultimediaProcessor = new PostProcessor();
        }
        return sMultimediaProcessor;
    }

    /**
     * 将宽高调整为偶数
     */
    private static final String SCALE_SIZE = "scale=trunc(iw/2)*2:trunc(ih/2)*2";

    /**
     * @param path      文件路径
     * @param extension 文件后缀名
     * @param videoPath 视频的输出路径
     * @param videoBps  输出视频比特率
     * @param fps       输出视频帧率
     * @param listener  进度监听器
     * @return 执行结果
     */
    public int generateVideoByImages(String path, String extension, String videoPath, int videoBps, int fps, ProgressListener listener) {
        ArrayList<String> commandOptions = new ArrayList<>();
        commandOptions.add("ffmpeg");

        // -r ahead of -i sets the rate at which the input images are read, e.g. fps 10 turns 50
        // images into 5 seconds of video.
        commandOptions.add("-r");
        commandOptions.add(String.valueOf(fps));

        commandOptions.add("-i");
        // Joined with the platform separator, e.g. path /a and extension b give /a/b, which ffmpeg
        // opens as the input.
        commandOptions.add(path + File.separator + extension);

        commandOptions.add("-c:v");
        commandOptions.add("libx264");

        commandOptions.add("-b:v");
        // The bitrate is given in kilobits, e.g. videoBps 800 becomes 800k.
        commandOptions.add(videoBps + "k");

        commandOptions.add("-vf");
        commandOptions.add(SCALE_SIZE);

        LogUtils.d(TAG, "mp4: " + videoPath);
        commandOptions.add(videoPath);

        return FFMpeg.runCommand(commandOptions, listener);
    }

    /**
     * @param path      文件路径
     * @param extension 文件后缀名
     * @param gitPath   GIF的输出路径
     * @param fps       输出视频帧率
     * @param listener  进度监听器
     * @return 执行结果
     */
    public int generateGifByImages(String path, String extension, String gitPath, int fps, ProgressListener listener) {
        ArrayList<String> commandOptions = new ArrayList<>();
        commandOptions.add("ffmpeg");

        commandOptions.add("-r");
        commandOptions.add(String.valueOf(fps));

        commandOptions.add("-i");
        commandOptions.add(path + File.separator + extension);

        commandOptions.add("-vf");
        commandOptions.add(SCALE_SIZE);

        LogUtils.d(TAG, "gif: " + gitPath);
        commandOptions.add(gitPath);

        return FFMpeg.runCommand(commandOptions, listener);
    }

    /**
     * @param videoPath mp4视频的绝对路径
     * @param gifPath   gif存储路径
     * @param fps       帧率
     * @param duration  截取的时长
     * @param listener  进度监听器
     * @return 执行结果
     */
    public int mp4ToGif(String videoPath, String gifPath, int fps, int duration, ProgressListener listener) {
        ArrayList<String> commandOptions = new ArrayList<>();
        commandOptions.add("ffmpeg");
        // Seeking to zero and limiting with -t before -i keeps only the first duration seconds of
        // the source, e.g. 3 gives a three-second GIF.
        commandOptions.add("-ss");
        commandOptions.add("00:00:00");

        commandOptions.add("-t");
        commandOptions.add(String.valueOf(duration));

        commandOptions.add("-i");
        commandOptions.add(videoPath);

        commandOptions.add("-r");
        commandOptions.add(String.valueOf(fps));

        commandOptions.add("-vf");
        commandOptions.add("fps=" + String.valueOf(fps));

        commandOptions.add("-vf");
        commandOptions.add(SCALE_SIZE);

        commandOptions.add(gifPath);

        return FFMpeg.runCommand(commandOptions, listener);
    }

    /**
     * 从视频开头截取缩略图
     */
    public int genVideoThumb(String sourcePath, Map<String, String> headers, String targetPath, int thumbCnt) {
        ArrayList<String> commandOptions = new ArrayList<String>();
        commandOptions.add("ffmpeg");

        commandOptions.add("-ss");
        // Seeks a hundredth of a second in, then writes thumbCnt frames with the image2 muxer. -y
        // overwrites targetPath, and no listener is passed, so no progress is reported.
        commandOptions.add("00:00:00.01");

        addHeaders(headers, commandOptions);

        commandOptions.add("-i");
        commandOptions.add(sourcePath);

        commandOptions.add("-f");
        commandOptions.add("image2");

        commandOptions.add("-vframes");
        commandOptions.add(String.valueOf(thumbCnt));

        commandOptions.add("-y");
        commandOptions.add(targetPath);

        return FFMpeg.runCommand(commandOptions, null);
    }

    private void addHeaders(Map<String, String> headers, ArrayList<String> commandOptions) {
        // Each entry becomes one header line, e.g. {Cookie=a} gives Cookie: a followed by CRLF.
        // Only the keys are logged, and null headers add no option at all. Callers put this before
        // -i so it applies to that input.
        if (headers != null) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append(": ").append(value).append("\r\n");
            }
            String h = sb.toString();
            LogUtils.i(TAG, "header keys: " + headers.keySet());
            commandOptions.add("-headers");
            commandOptions.add(h);
        }
    }

    /**
     * 支持需要请求头才有权限下载的在线视频的gif操作
     */
    public int onlineVideoToGif(String onlineVideoPath, Map<String, String> headers, String gifPath, int fps, String startTime, int duration,
                                ProgressListener listener) {
        ArrayList<String> commandOptions = new ArrayList<String>();
        commandOptions.add("ffmpeg");

        commandOptions.add("-safe");
        commandOptions.add("0");

        commandOptions.add("-ss");
        // startTime is passed as written, e.g. 00:00:05, and together with -t duration it picks
        // the clip window from the online source.
        commandOptions.add(startTime);

        addHeaders(headers, commandOptions);

        commandOptions.add("-t");
        commandOptions.add(String.valueOf(duration));

        commandOptions.add("-i");
        commandOptions.add(onlineVideoPath);

        commandOptions.add("-r");
        commandOptions.add(String.valueOf(fps));

        commandOptions.add("-vf");
        commandOptions.add("fps=" + String.valueOf(fps));

        commandOptions.add(gifPath);

        return FFMpeg.runCommand(commandOptions, listener);
    }


    /**
     * 退出整个流程
     */
    public void exit() {
        FFMpeg.exit();
    }

    public interface ProgressListener {
        void onFrameTimeChanged(int frameTime);
    }
}
