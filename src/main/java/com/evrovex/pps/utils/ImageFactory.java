/*
 * Loads, downsamples, rescales and saves Android bitmaps. The ratio methods first read only the
 * image bounds, derive an integer sample size from the longer side against a target box, then
 * decode again at that size. The ratioAndGenThumb pair passes that result to storeImage, which
 * writes it as a JPEG. compressAndGenImage re-encodes as PNG at falling quality until the bytes
 * fit a kilobyte limit, then writes them out. The path overloads of both can delete the source
 * file once output has been written.
 */
package com.evrovex.pps.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /**
     * Decodes the whole file at full size in ARGB_8888 and returns whatever
     * BitmapFactory.decodeFile gives for the path.
     */
    public Bitmap getBitmap(String aPath) {
        Bitmap bitmap = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(aPath, opts);

        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to aPath, replacing any existing file there.
     */
    public void storeImage(Bitmap image, String aPath) throws FileNotFoundException {
        FileOutputStream fOut;
        fOut = new FileOutputStream(aPath);
        image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
    }

    /**
     * The first decode fills only outWidth and outHeight; the second, with inJustDecodeBounds
     * cleared, returns the pixels at the chosen sample size.
     */
    public Bitmap ratio(String aPath, float width, float height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(aPath, opts);
        opts.inJustDecodeBounds = false;
        int W = opts.outWidth;
        int H = opts.outHeight;
        int a = 1;

        // A square image, W equal to H, falls into the height branch.
        if (W > H && W > width) {
            // Integer truncation picks the factor: a 4000x3000 image with width 800 gives 4000/800
            // = 5.
            a = (int) (opts.outWidth / width);
        } else if (W <= H && H > height) {
            // For example, a 1000x1500 image with height 400 gives 1500/400 = 3.75, truncated to
            // 3.
            a = (int) (opts.outHeight / height);
        }

        // Keeps the sample size at least 1, which a negative target would otherwise push below 1.
        if (a <= 0) {
            a = 1;
        }

        opts.inSampleSize = a;
        return BitmapFactory.decodeFile(aPath, opts);
    }

    /**
     * Applies the same sizing rule as the path-based ratio to a bitmap already in memory, by
     * encoding it to PNG bytes and decoding those bytes twice.
     */
    public static Bitmap ratio(Bitmap bitmap, float width, float height) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        if (os.toByteArray().length / 1024 > 1024)
        {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            os.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);// 这里压缩50%，把压缩后的数据存放到baos中

        }
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmapShow;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This decode returns no pixels; it only fills outWidth and outHeight.
        bitmapShow = BitmapFactory.decodeStream(is, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // As in the path-based ratio, a square image falls into the height branch.
        if (w > h && w > width)
        {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / width);
        } else if (w <= h && h > height)
        {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / height);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        is = new ByteArrayInputStream(os.toByteArray());
        // The stream was recreated just above because the bounds decode consumed the first one.
        bitmapShow = BitmapFactory.decodeStream(is, null, newOpts);

        return bitmapShow;
    }

    /**
     * Re-encodes as PNG, starting at quality 100 and stepping down by 10 while the size in whole
     * kilobytes exceeds maxSize. The loop stops at quality 0 even if the limit is still not met,
     * then writes the last encoding to outPath.
     */
    public void compressAndGenImage(Bitmap image, String outPath, int maxSize)
            throws IOException {
        int options = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, options, os);

        // Compress by loop
        while (os.toByteArray().length / 1024 > maxSize && options > 0) {
            // Clean up os
            os.reset();
            // interval 10
            options -= 10;
            image.compress(Bitmap.CompressFormat.PNG, options, os);
        }

        // Generate compressed image file
        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
    }

    public void compressAndGenImage(String path, String outPath, int maxSize,
                                    boolean needsDelete) throws IOException {
        // The deletion below runs only if this call returns; an IOException skips it and leaves
        // the source in place.
        compressAndGenImage(getBitmap(path), outPath, maxSize);

        // Delete original file
        if (needsDelete) {
            File original = new File(path);
            if (original.exists()) {
                original.delete();
            }
        }
    }

    public void ratioAndGenThumb(Bitmap image, String outPath, float width,
                                 float height) throws FileNotFoundException {

        // Uses the static in-memory ratio, so the bitmap is PNG-encoded before it is downsampled.
        Bitmap thumb = ratio(image, width, height);
        storeImage(thumb, outPath);
    }

    public void ratioAndGenThumb(String path, String outPath, float width,
                                 float height, boolean needsDelete) throws FileNotFoundException {
        // The path version decodes straight from the file at the computed sample size.
        Bitmap thumb = ratio(path, width, height);
        storeImage(thumb, outPath);

        // Delete original file
        if (needsDelete) {
            File original = new File(path);
            if (original.exists()) {
                original.delete();
            }
        }
    }


    /**
     * A factor of exactly 1 returns the same instance. Any other factor builds a new, filtered
     * bitmap scaled on both axes, so 0.5 on 200x100 gives 100x50.
     */
    public static Bitmap scale(Bitmap bitmap, float times) {
        if (times==1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(times, times);
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


}
