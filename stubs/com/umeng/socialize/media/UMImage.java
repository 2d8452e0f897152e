// Stand-in for Umeng share's UMImage (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * An image to share: a local file, a web address, or a drawable/mipmap (only good as a thumb).
 */
public class UMImage {
    private File mFile;
    private String mUrl;
    private int mResId;
    private UMImage mThumb;

    public UMImage(Context context, File file) {
        mFile = file;
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public UMImage(Context context, int resId) {
        mResId = resId;
    }

    /**
     * Kept with the image; a plain send intent has no place for it.
     */
    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    /**
     * A file goes as a stream through the FileProvider authority given (read permission granted),
     * a web address as text. Throws when the file is missing or the authority can't serve it, and
     * for an image that is only a resource.
     */
    public Intent toSendIntent(Context context, String fileProvider) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mFile != null) {
            if (!mFile.isFile()) {
                throw new FileNotFoundException(mFile.getPath());
            }
            if (fileProvider == null) {
                throw new IllegalStateException("no FileProvider set for this platform");
            }
            Uri uri = FileProvider.getUriForFile(context, fileProvider, mFile);
            intent.setType(mFile.getName().toLowerCase().endsWith(".gif") ? "image/gif" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (mUrl != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mUrl);
        } else {
            // A resource image can only be a thumb here, unlike Umeng's SDK, which can share one
            // as the image itself.
            throw new IllegalStateException("resource image " + mResId + " can only be a thumb");
        }
        return intent;
    }
}
