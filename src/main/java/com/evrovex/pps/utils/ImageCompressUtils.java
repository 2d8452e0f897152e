package com.evrovex.pps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片压缩：长边缩到MAX_SIDE以内，按EXIF方向转正，写到缓存目录compress下。
 * 用法：ImageCompressUtils.from(context).load(path).execute(listener)，压缩在io线程，回调在主线程
 */
public class ImageCompressUtils {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public interface OnCompressListener {
        void onSuccess(File file);

        void onError(Throwable e);
    }

    private final Context mContext;
    private String mPath;

    private ImageCompressUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ImageCompressUtils from(Context context) {
        return new ImageCompressUtils(context);
    }

    public ImageCompressUtils load(String path) {
        mPath = path;
        return this;
    }

    public void execute(final OnCompressListener listener) {
        Observable.fromCallable(this::compress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, listener::onError);
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("can not decode " + mPath);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
        if (bitmap == null) {
            throw new IOException("can not decode " + mPath);
        }

        Matrix matrix = new Matrix();
        float scale = MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(mPath);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (result != bitmap) {
                bitmap.recycle();
                bitmap = result;
            }
        }

        // png保留透明通道，其他存为jpg
        boolean isPng = "image/png".equals(options.outMimeType);
        File dir = new File(mContext.getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(mPath).getName().hashCode()
                + (isPng ? ".png" : ".jpg"));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
