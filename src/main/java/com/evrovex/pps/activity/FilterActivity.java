/*
 * Applies a colour-lookup (LUT) filter to an image whose path arrives in the intent, previews the
 * result in a PhotoView and saves it to the media store. On start, an image over 3 MB or with a
 * side over 4000 px is first compressed into the cache on a worker thread, and mImagePath is
 * switched to that copy. Tapping a tag fills the filter reel with that tag's filters. Choosing a
 * filter renders it with GPUImage on the thread pool and swaps mFilterBitmap. Saving needs a
 * chosen filter, a VIP account and the storage permission. onDestroy recycles the held bitmaps and
 * deletes the compressed copy.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.ThreadPoolUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.FilterAdapter;
import com.evrovex.pps.adapter.FilterTagAdapter;
import com.evrovex.pps.bean.FilterBean;
import com.evrovex.pps.utils.FilterManager;
import com.evrovex.pps.utils.MediaStoreUtils;
import com.evrovex.pps.widget.DialogShower;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import swipeback.app.SwipeBaseActivity;

/**
 * 图片滤镜
 */
public class FilterActivity extends SwipeBaseActivity implements View.OnClickListener {

    private String mImagePath;
    private PhotoView mPhotoView;
    private RecyclerView mTagRecyclerView;
    private RecyclerView mReelRecyclerView;
    private FilterAdapter mFilterAdapter;
    /**
     * Longest side in pixels that an image may have before it is compressed. It is also the target
     * for that longest side after compression.
     */
    private final float WIDTH_HEIGHT_COMPRESS_BASE = 4000f;
    /**
     * Set only when a compressed copy was written, and used by onDestroy to delete that copy.
     */
    private String mCompressImagePath;

    /**
     * Read with a bounds-only decode. They decide whether to compress and give the compression
     * scale.
     */
    private int mPicBitmapWidth;
    private int mPicBitmapHeight;

    //应用滤镜后的图片  ----  此处需要注意 看后面释放
    private Bitmap mFilterBitmap;
    //当前选择的使用的滤镜LUT ----  此处需要注意 看后面释放
    private Bitmap mClutBitmap;
    //当前选择的滤镜
    private FilterBean mFilterBean;
    //是否使用滤镜
    private boolean mIsUseFilter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initUI();
        // getExtras returns true when the path is missing, and then the activity closes before the
        // recycler views are set up.
        if (getExtras()) {
            finish();
            return;
        }
        initTagRecyclerView();
        initReelRecyclerView();
    }

    private void initTagRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTagRecyclerView.setLayoutManager(layoutManager);
        FilterTagAdapter filterTagAdapter = new FilterTagAdapter();
        mTagRecyclerView.setAdapter(filterTagAdapter);
        // The tapped tag's position is passed straight to refreshFilterData.
        filterTagAdapter.setOnItemClickListener(this::refreshFilterData);
    }

    /**
     * Rebuilds the reel by scanning every filter for the tag at pos. A filter carrying several
     * tags appears under each of them. pos must be a valid index into FilterManager.getTagList().
     */
    private void refreshFilterData(int pos) {
        String tag = FilterManager.getTagList().get(pos);
        List<FilterBean> filterListByTag = new ArrayList<>();
        List<FilterBean> filterList = FilterManager.getFilterList();
        for (FilterBean bean : filterList) {
            if (bean.tags.contains(tag)) {
                filterListByTag.add(bean);
            }
        }
        mFilterAdapter.setListData(filterListByTag);
    }

    private void initReelRecyclerView() {
        LinearLayoutManager llmChooseFra = new LinearLayoutManager(this);
        llmChooseFra.setOrientation(LinearLayoutManager.HORIZONTAL);
        mReelRecyclerView.setLayoutManager(llmChooseFra);
        mFilterAdapter = new FilterAdapter();
        mFilterAdapter.setOnItemClickListener(this::setFilter);
        mReelRecyclerView.setAdapter(mFilterAdapter);

        // Shows the first tag's filters so the reel is populated when the screen opens.
        refreshFilterData(0);
    }

    private void setFilter(FilterBean filterBean) {
        try {
            this.mFilterBean = filterBean;
            // An entry with no filterUri stands for the original: it reloads the source image
            // without GPU work, and mIsUseFilter is set false so save is refused.
            if (TextUtils.isEmpty(filterBean.filterUri)) {
                mIsUseFilter = false;
                //原图
                ImageUtils.loadImage(FilterActivity.this, mImagePath, mPhotoView);
            } else {
                mIsUseFilter = true;
                //滤镜
                AlertDialog pending = DialogShower.showPending(FilterActivity.this);
                // Decoding and filtering run off the UI thread. The pending dialog is dismissed in
                // finally, whether the render succeeded or failed.
                ThreadPoolUtils.execute(() -> {
                    try {
                        GPUImage gpuImage = new GPUImage(FilterActivity.this);
                        // mImagePath points at the compressed copy once compression has run, so
                        // large originals are not decoded at full size here.
                        gpuImage.setImage(BitmapFactory.decodeFile(mImagePath));
                        GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
                        // The previous LUT is recycled before being replaced; the previous filtered
                        // bitmap is recycled on the UI thread once the new one is shown.
                        recycleBitmap(mClutBitmap);
                        mClutBitmap = BitmapUtils.getAssetsBitmap(filterBean.filterUri);
                        gpuImageLookupFilter.setBitmap(mClutBitmap);
                        gpuImage.setFilter(gpuImageLookupFilter);
                        Bitmap oldFilterBitmap = mFilterBitmap;
                        Bitmap newFilterBitmap = gpuImage.getBitmapWithFilterApplied();
                        mFilterBitmap = newFilterBitmap;
                        gpuImage.deleteImage();
                        runOnUiThread(() -> {
                            mPhotoView.setImageBitmap(newFilterBitmap);
                            // Guards against recycling the bitmap that was just set on the
                            // PhotoView if the same instance came back.
                            if (oldFilterBitmap != newFilterBitmap) {
                                recycleBitmap(oldFilterBitmap);
                            }
                        });
                    } catch (Throwable t) {
                        t.printStackTrace();
                        LogUtil.e("setFilter error=" + t);
                    } finally {
                        runOnUiThread(pending::dismiss);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("setFilter error=" + e);
        }
    }

    private boolean getExtras() {
        // A missing or empty path makes init finish the activity.
        mImagePath = getIntent().getStringExtra("intent_key_string");
        if (TextUtils.isEmpty(mImagePath)) {
            return true;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImagePath, options);
        mPicBitmapWidth = options.outWidth;
        mPicBitmapHeight = options.outHeight;
        //  如果图片大于3M压缩一下
        LogUtil.e("originWidth=" + options.outWidth);
        LogUtil.e("originHeight=" + options.outHeight);
        double originFileSize = FileUtils.getFileOrFilesSize(mImagePath, 3);
        LogUtil.e("原图Size=" + originFileSize + "MB");
        // Either condition triggers compression. For example, a 6000x3000 image of 2 MB is
        // compressed because its width exceeds 4000.
        if (originFileSize > 3 || mPicBitmapWidth > WIDTH_HEIGHT_COMPRESS_BASE || mPicBitmapHeight > WIDTH_HEIGHT_COMPRESS_BASE) {
            compressOriginImage();
        } else {
            ImageUtils.loadImage(FilterActivity.this, mImagePath, mPhotoView);
        }
        // Returns false even while compression is still running in the background. The preview is
        // then loaded when that task finishes.
        return false;
    }

    private void compressOriginImage() {
        Dialog dialog = DialogShower.showPending(FilterActivity.this, getString(R.string.big_pic_compress_tips));
        ThreadPoolUtils.execute(() -> {
            float widthHeightDivideResult;
            // The scale is the longest side divided by 4000. For 6000x3000 it is 1.5, giving a
            // bound of 4000x2000 that keeps the aspect ratio. For a file that is large only in
            // bytes, say 3000x2000, the scale is 0.75 and the bounds exceed the original size.
            float maxWidthHeight = Math.max(mPicBitmapWidth, mPicBitmapHeight);
            widthHeightDivideResult = maxWidthHeight / WIDTH_HEIGHT_COMPRESS_BASE;
            LogUtil.e("scale = " + widthHeightDivideResult);
            File compressFile = new CompressHelper.Builder(FilterActivity.this)
                    .setMaxWidth(mPicBitmapWidth / widthHeightDivideResult)
                    .setMaxHeight(mPicBitmapHeight / widthHeightDivideResult)
                    .setQuality(95)
                    .setDestinationDirectoryPath(FileUtils.getExternalCachePath())
                    .setFileName("" + System.currentTimeMillis())
                    .build()
                    .compressToFile(new File(mImagePath));
            // From here on, filters, "no filter" and save all work from this copy instead of the
            // original file.
            mCompressImagePath = compressFile.getPath();
            mImagePath = mCompressImagePath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCompressImagePath, options);
            // The dimensions are refreshed to describe the compressed copy.
            mPicBitmapWidth = options.outWidth;
            mPicBitmapHeight = options.outHeight;
            LogUtil.e("压缩后Size=" + FileUtils.getAutoFileOrFilesSize(mCompressImagePath));
            LogUtil.e("compressWidth=" + options.outWidth);
            LogUtil.e("compressHeight=" + options.outHeight);
            // The dialog and the preview are UI work, so they are posted back to the main thread.
            runOnUiThread(() -> {
                dialog.dismiss();
                ImageUtils.loadImage(FilterActivity.this, mImagePath, mPhotoView);
            });
        });
    }

    private void initUI() {
        setStatusBarHeight(findViewById(R.id.status_bar));
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);
        findViewById(R.id.ll_no_filter).setOnClickListener(this);
        mPhotoView = findViewById(R.id.photoView);
        mTagRecyclerView = findViewById(R.id.tagRecyclerView);
        mReelRecyclerView = findViewById(R.id.reelRecyclerView);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.ll_back) {
            finish();
        } else if (resId == R.id.rl_save) {
            onClickSave(resId);
        } else if (resId == R.id.ll_no_filter) {
            onClickNoFilter(resId);
        }
    }

    private void onClickSave(int resId) {
        // Proceeds only when ClickManager.isClicked accepts this view id.
        if (ClickManager.isClicked(resId)) {
            //先检测滤镜选择再检测vip
            if (mFilterBean == null || !mIsUseFilter) {
                CustomToask.showToast("还未使用滤镜哦~");
                return;
            }
            if (checkVip()) {
                return;
            }
            // doSave runs as the callback once the storage permission is available.
            PermissionsUtils.checkPermissions(FilterActivity.this, this::doSave, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Returns true after opening VipActivity for a non-VIP user, telling the caller to stop.
     */
    private boolean checkVip() {
        boolean bUserVip = AccountUtils.getUserVip();
        if (!bUserVip) {
            startActivity(new Intent(this, VipActivity.class));
            return true;
        }
        return false;
    }

    private void doSave() {
        AlertDialog pending = DialogShower.showPending(this, "正在处理，请稍等..");
        ThreadPoolUtils.execute(() -> {
            try {
                // Saves the last rendered filter bitmap. A null or recycled bitmap reports failure
                // instead of saving.
                if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
                    String fileName = System.currentTimeMillis() + ".jpg";
                    MediaStoreUtils.saveImages(ContextUtils.getContext(), mFilterBitmap, fileName);
                    runOnUiThread(() -> {
                        CustomToask.showToast("保存成功");
                        // The screen closes only after a successful save.
                        finish();
                    });
                } else {
                    runOnUiThread(() -> CustomToask.showToast("保存失败"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("doSave err: " + e);
            } finally {
                runOnUiThread(pending::dismiss);
            }
        });
    }

    private void onClickNoFilter(int resId) {
        if (ClickManager.isClicked(resId)) {
            // mFilterBitmap stays allocated until the next filter replaces it or the activity is
            // destroyed.
            mIsUseFilter = false;
            mFilterBean = null;
            ImageUtils.loadImage(FilterActivity.this, mImagePath, mPhotoView);
            // -1 clears the highlighted entry in the reel.
            mFilterAdapter.setSelectPos(-1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the LUT and the last filtered bitmap are released. Then the compressed copy is
        // deleted if one was written.
        recycleBitmap(mClutBitmap, mFilterBitmap);
        if (!TextUtils.isEmpty(mCompressImagePath)) {
            FileUtils.deleteFile(mCompressImagePath);
        }
    }

    /**
     * Accepts any number of bitmaps and skips null or already recycled ones, so calling it twice
     * on the same bitmap is harmless.
     */
    private void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length <= 0) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
