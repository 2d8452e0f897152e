/*
 * Keeps one JPEG thumbnail per video in a "thumb" folder under the data path, named from the URL's
 * last path segment. PostProcessor is asked to generate a thumbnail only when the file is missing
 * or empty. The static block prepares the folder and a ".nomedia" entry once per class load.
 */
package com.evrovex.pps.utils;

import com.evrovex.library.multimedia.ffmpeg.PostProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoThumb {
    private static String videoThumbCache = com.evrovex.library.common.utils.FileUtils.getDataPath() + File.separator + "thumb";

    static {
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(videoThumbCache);
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(videoThumbCache + File.separator + ".nomedia");
    }

    /**
     * Remote URLs get a Referer header. Videos whose URLs share a last segment, such as
     * ".../a/v.mp4" and ".../b/v.mp4", share one file, "v.mp4.jpg". The method returns null if
     * there is no PostProcessor or no non-empty file exists after the call.
     */
    public static String get(final String url) {
        File outFile = new File(videoThumbCache + File.separator + Utils.getNameByUrl(url) + ".jpg");
        if ((!outFile.exists() || outFile.length() <= 0) && PostProcessor.get() != null) {
            if (url.startsWith("http")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", Constants.LEKU_REFERER);
                PostProcessor.get().genVideoThumb(url, headers, outFile.getAbsolutePath(), 1);
            } else {
                PostProcessor.get().genVideoThumb(url, null, outFile.getAbsolutePath(), 1);
            }
        }
        return (outFile.exists() && outFile.length() > 0) ? outFile.getAbsolutePath() : null;
    }
}
