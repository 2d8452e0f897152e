/*
 * Bitmap helpers: scale by a factor, render a view offscreen, save to a file as PNG or JPEG chosen
 * by the extension, and load from assets through the library's application context.
 */
package com.evrovex.library.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 按比例缩放，返回新的图片，原图不回收
     * e.g. a 200x100 bitmap at 0.5 gives 100x50.
     */
    public static Bitmap scale(Bitmap src, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The last argument turns on filtering, which smooths the result when scaling.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * 把view画成图片，view可以没有添加到界面上
     * The view is measured unconstrained and laid out at its measured size, so a frame that has
     * not been attached takes the size of its children. Returns null when that size is empty.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take any size it wants, so no parent or screen size is needed.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Without a layout pass the children have no positions and draw would render nothing
        // useful.
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps the alpha channel, so transparent areas stay transparent when saved as
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存图片，文件名以.png结尾时存为PNG（保留透明），否则存为JPEG
     * Missing parent folders are created; quality only matters for JPEG.
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is not checked; if the folders still cannot be created, opening the file
            // throws and false is returned.
            parent.mkdirs();
        }
        // The test ignores case, e.g. "out/pic.PNG" is saved as PNG and "out/pic.jpeg" as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream on success and on failure.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取assets中的图片，如 "clut/xxx.jpg"；读取失败返回null
     */
    public static Bitmap getAssetsBitmap(String path) {
        // Needs ContextUtils.init to have run; decodeStream returns null for data it cannot
        // decode.
        try (InputStream in = ContextUtils.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
