/*
 * Crops a picture to a centred square for use as an avatar. decode loads the file at a reduced
 * sample size and shows it. save cuts the middle square, scales it down to at most MAX_SIZE,
 * writes a JPEG to the external cache, and returns the path as the result. If the image cannot be
 * read, the screen shows a toast and closes.
 */
package com.evrovex.library.usercenter.widget.imageviewcrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.usercenter.R;

import swipeback.app.SwipeBaseActivity;

/**
 * 头像裁剪：取extra "img_path"图片中间的正方形，保存后以 "img_path" 返回裁剪后的文件路径
 */
public class DisplayImageActivity extends SwipeBaseActivity {

    /**
     * 裁剪结果的最大边长
     */
    private static final int MAX_SIZE = 640;

    /**
     * Holds the decoded source image; it is non-null whenever the save button is usable, because
     * init finishes the activity otherwise.
     */
    private Bitmap mBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.uc_display_image_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());

        // A null path or an unreadable file both yield null here.
        mBitmap = decode(getIntent().getStringExtra("img_path"));
        if (mBitmap == null) {
            CustomToask.showToast("图片读取失败");
            finish();
            return;
        }
        // 正方形控件按centerCrop显示，所见即裁剪区域
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(mBitmap);
    }

    /**
     * 按采样率读取图片，短边不小于MAX_SIZE
     */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory leaves non-positive sizes when the file is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int minSide = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The sample size doubles while the next halving would still leave the short side at least
        // MAX_SIZE. For example, with a 3000x4000 image: 1500 is at least 640, so the size becomes
        // 2; 750 is at least 640, so it becomes 4; 375 is below 640, so it stops at 4, giving
        // about 750x1000. Short sides under 1280 stay at 1.
        while (minSide / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        // Uses the same centred square that the centerCrop view shows. For a 750x1000 bitmap this
        // is a 750 square starting at (0, 125).
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2,
                (mBitmap.getHeight() - size) / 2, size, size);
        // Only larger squares are scaled, so a 500x500 crop is saved at 500x500 and is never
        // enlarged.
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // The timestamp gives each save a new file name, so earlier crops are not overwritten.
        String path = FileUtils.getExternalCachePath() + "/head_crop_" + System.currentTimeMillis() + ".jpg";
        if (!BitmapUtils.saveBitmap(path, square, 90)) {
            CustomToask.showToast("图片保存失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("img_path", path);
        // The caller receives the cropped file's path under the same "img_path" key it used to
        // pass in the source.
        setResult(RESULT_OK, data);
        finish();
    }
}
