/*
 * Crops a background image to the aspect ratio given in "rate", which defaults to 1:1 in
 * BgImageCutView. The image is decoded at a power-of-two reduction and shown in mImage, while
 * BgImageCutView draws a movable frame over it. On "next", cutBitmap maps the frame through the
 * image view's inverse matrix into bitmap pixels and cuts it. The result is saved as a JPEG and
 * returned with result code 8.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.imagecut.BgImageCutView;

import java.io.File;

import swipeback.app.SwipeBaseActivity;

/**
 * 自定义背景裁剪页：把"pic"传入的图片按"rate"（如 3:4）的宽高比裁剪，
 * 保存后以结果码 8、"pic" 为文件路径返回给调用方。
 */
public class BgCutActivity extends SwipeBaseActivity implements View.OnClickListener {
    /**
     * 解码时图片长边的上限，超过时按2的幂缩小
     */
    private static final int MAX_SIDE = 2048;
    /**
     * ChooseImgActivity 只认这个结果码
     */
    private static final int RESULT_CODE_CUT = 8;

    ImageView mImage;
    BgImageCutView mBgImageCutView;
    /**
     * Stays null if "pic" is missing or cannot be decoded; cutBitmap then returns null and saving
     * shows save_fail.
     */
    private Bitmap mBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.pps_bg_cut;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Full-screen mode hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mImage = (ImageView) findViewById(R.id.image);
        mBgImageCutView = (BgImageCutView) findViewById(R.id.bg_image_cut_view);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        // 裁剪框按传入的比例显示，没有比例时保持默认的1:1
        String rate = getIntent().getStringExtra("rate");
        if (!TextUtils.isEmpty(rate)) {
            mBgImageCutView.setRate(rate);
        }
        // The image view shows this exact bitmap, so cutBitmap can map view coordinates back to
        // its pixels.
        mBitmap = decodeBitmap(getIntent().getStringExtra("pic"));
        if (mBitmap != null) {
            mImage.setImageBitmap(mBitmap);
        }

        // Ensures the save directory and a .nomedia entry exist; by Android convention, .nomedia
        // keeps the media scanner out of that directory.
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
    }

    private Bitmap decodeBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 5000x3000 image, 5000 is above 2048 so the sample size becomes 2; 2500 is still
        // above 2048 so it becomes 4; 1250 stops the loop, giving about 1250x750. If the bounds
        // could not be read, the sizes are negative, the loop does not run, and the decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // 不带数据返回，调用方不会把它当成选中的图片
            finish();
        } else if (id == R.id.next) {
            onClickNext();
        }
    }

    private void onClickNext() {
        Bitmap cut = cutBitmap();
        if (cut == null) {
            CustomToask.showToast(getString(R.string.save_fail));
            return;
        }
        String filePath = Constants.PPS_PIC_SAVEPATH + DateUtils.createFileName() + ".jpg";
        if (BitmapUtils.saveBitmap(filePath, cut, 90)) {
            Intent intent = new Intent();
            intent.putExtra("pic", filePath);
            // The path comes back under "pic", the same key used for the input.
            setResult(RESULT_CODE_CUT, intent);
            finish();
        } else {
            CustomToask.showToast(getString(R.string.save_fail));
        }
    }

    /**
     * 把裁剪框（与图片控件同一坐标系）换算到原图坐标后裁剪。裁剪框超出图片时先等比缩小再移回图片内，
     * 所以结果始终保持裁剪框的宽高比。
     */
    private Bitmap cutBitmap() {
        // A frame without size, or no bitmap, produces no crop.
        if (mBitmap == null || mBgImageCutView.getViewWidth() <= 0 || mBgImageCutView.getViewHeight() <= 0) {
            return null;
        }
        PointF center = mBgImageCutView.getCenterPoint();
        float halfW = mBgImageCutView.getViewWidth() / 2f;
        float halfH = mBgImageCutView.getViewHeight() / 2f;
        // The frame rectangle is built around its centre point in BgImageCutView's own
        // coordinates.
        RectF rect = new RectF(center.x - halfW, center.y - halfH, center.x + halfW, center.y + halfH);
        // getLeft and getTop are relative to each view's parent, so this shift assumes both views
        // share one parent. Padding is subtracted because the image matrix maps into the content
        // area.
        rect.offset(mBgImageCutView.getLeft() - mImage.getLeft() - mImage.getPaddingLeft(),
                mBgImageCutView.getTop() - mImage.getTop() - mImage.getPaddingTop());
        Matrix inverse = new Matrix();
        // A non-invertible matrix, for example one with zero scale, leaves no way back to image
        // coordinates.
        if (!mImage.getImageMatrix().invert(inverse)) {
            return null;
        }
        // rect is now in the Drawable's intrinsic coordinates.
        inverse.mapRect(rect);

        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // 图片控件的矩阵按Drawable的固有尺寸计算，密度不同时它与像素尺寸不一致
        int dw = mImage.getDrawable().getIntrinsicWidth();
        int dh = mImage.getDrawable().getIntrinsicHeight();
        if (dw > 0 && dh > 0) {
            // For example, a 1250-pixel-wide bitmap with an intrinsic width of 625 gives an x
            // scale of 2.
            Matrix toPixels = new Matrix();
            toPixels.setScale((float) bw / dw, (float) bh / dh);
            toPixels.mapRect(rect);
        }
        // Both sides are scaled by the same factor, which is at most 1. For example, a 1500x2000
        // frame on a 1250x1000 bitmap gives min(0.83, 0.5) = 0.5, so the crop is 750x1000 and
        // still 3:4.
        float shrink = Math.min(1f, Math.min(bw / rect.width(), bh / rect.height()));
        float w = rect.width() * shrink;
        float h = rect.height() * shrink;
        // The shrunk rectangle keeps the frame's centre but is slid back inside the bitmap; for
        // example, with w 750 and bw 1250, left is held between 0 and 500.
        float left = Math.max(0, Math.min(rect.centerX() - w / 2, bw - w));
        float top = Math.max(0, Math.min(rect.centerY() - h / 2, bh - h));
        // Rounding could make the size 0 or push it past the bitmap, so it is clamped between 1
        // and the bitmap size.
        int cutW = Math.min(bw, Math.max(1, Math.round(w)));
        int cutH = Math.min(bh, Math.max(1, Math.round(h)));
        // The origin is clamped again after rounding so that x + cutW never exceeds bw. For
        // example, left 500.6 rounds to 501, but with cutW 750 and bw 1250 it becomes 500.
        int x = Math.min(Math.round(left), bw - cutW);
        int y = Math.min(Math.round(top), bh - cutH);
        return Bitmap.createBitmap(mBitmap, x, y, cutW, cutH);
    }
}
