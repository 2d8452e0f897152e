/*
 * Crop screen: loads the image named by the "pic" extra, fits it inside the cut area at its own
 * aspect ratio, and lets the user pick one of eight mask shapes from a horizontal strip. Sizing
 * needs both the wrapper's measured size and the image's width-to-height ratio from Glide, so a
 * layout listener waits for both before resizing the image. It then passes the image's bounds to
 * the ImageCutView, which stays hidden until that point. On next, the region under the crop is cut
 * from the rendered image, masked with SRC_IN and saved as a PNG; the path and shape name are
 * returned with result code 0, and the back key returns code 1.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.CutBean;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ImageCutView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

/**
 * 图片裁剪页
 */
public class PhotoCutActivity extends SwipeBaseActivity implements View.OnClickListener {
    RelativeLayout mCutLayout;
    ImageCutView mImageCutView;
    ImageView mImage;
    ImageView mNext, mCancel;
    RecyclerView mCutGridView;
    private CutImageAdapter mCutImageAdapter;

    /**
     * Unselected icons. Index i here pairs with index i in mSelectedImages and with the i-th
     * CutBean, so both arrays must keep the same length and order.
     */
    private int[] mImages = {R.mipmap.cut1, R.mipmap.cut2, R.mipmap.cut3, R.mipmap.cut10_gray, R.mipmap.cut9
                             , R.mipmap.cut_9, R.mipmap.cut_10_1, R.mipmap.cut4};
    private int[] mSelectedImages = {R.mipmap.cut11, R.mipmap.cut22, R.mipmap.cut33, R.mipmap.cut10_selected, R.mipmap.cut99,
                                     R.mipmap.cut_99, R.mipmap.cut10, R.mipmap.cut44};
    private List<CutBean> mCutList = new ArrayList<>();
    private String mPic;
    /**
     * Index into mCutList of the chosen shape, whose name is returned on save; stays 0 when no
     * shape extra matches.
     */
    private int mPosition;
    private String mShape;
    /**
     * Image width divided by height. -1 means Glide has not delivered the image yet, and the
     * wrapper layout listener checks for this before sizing.
     */
    private float mImageScale = -1f;
    /**
     * The image view's own params, edited in place by onImageWrapperLayout.
     */
    private RelativeLayout.LayoutParams imgParams;

    @Override
    public int getLayoutId() {
        return R.layout.pps_photo_cut_edit;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initCutList must run first because initView reads mCutList to preselect the incoming
        // shape.
        initCutList();
        initView();

        // 创建保存目录及 .nomedia 文件
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
    }

    /**
     * Builds one CutBean per icon, named by index: i = 3 gives "shape03". getPosition matches
     * these names against the "shape" extra, and the chosen one is returned on save.
     */
    private void initCutList() {
        for (int i = 0; i < mImages.length; i++) {
            if (i < 10) {
                mCutList.add(new CutBean("shape0" + i, mImages[i], mSelectedImages[i]));
            } else {
                mCutList.add(new CutBean("shape" + i, mImages[i], mSelectedImages[i]));
            }
        }
    }

    /**
     * Fits the image inside the wrapper while keeping mImageScale. When the wrapper is relatively
     * narrower than the image, width is the limit; otherwise height is. Example: with a 1000x1500
     * wrapper (ratio 0.667) and a converted margin of 40, a square image (1.0) becomes 960x960,
     * and an image of ratio 0.5 gets height 1460 and width 730.
     */
    private void onImageWrapperLayout() {
        int wrapperWidth = mCutLayout.getWidth();
        int wrapperHeight = mCutLayout.getHeight();
        int margin = DensityUtil.dip2px(imgParams.getMarginStart());
        float scale = (float) wrapperWidth / wrapperHeight;
        if (scale < mImageScale) {
            imgParams.width = wrapperWidth - margin;
            imgParams.height = (int) (imgParams.width / mImageScale);
        } else {
            imgParams.height = wrapperHeight - margin;
            imgParams.width = (int) (imgParams.height * mImageScale);
        }
        mImage.setLayoutParams(imgParams);
        // The new size takes effect only after the next layout, so the bounds are read in a
        // one-shot listener that waits for a nonzero size. The rectangle uses the image's left,
        // top, right and bottom, which are relative to its parent.
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mImage.getWidth() > 0 && mImage.getHeight() > 0) {
                            mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Rect rect = new Rect(mImage.getLeft(), mImage.getTop(), mImage.getRight()
                                                 , mImage.getBottom());
                            mImageCutView.setImageArea(rect);
                            mImageCutView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        mCutGridView = (RecyclerView) findViewById(R.id.cut_gridview);
        mImageCutView = (ImageCutView) findViewById(R.id.imageCutView);
        mImage = (ImageView) findViewById(R.id.image);
        mNext = (ImageView) findViewById(R.id.next);
        mCancel = (ImageView) findViewById(R.id.cancel);
        mCutLayout = (RelativeLayout) findViewById(R.id.cut_layout);

        // Reset so the wrapper listener cannot size the image before the ratio of the new picture
        // is known.
        mImageScale = -1f;
        mImageCutView.setVisibility(View.GONE);
        mCutLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every global layout until the wrapper has a size and the ratio
                        // is not negative. Whichever of the two arrives last triggers the sizing
                        // once, and the listener then removes itself.
                        if (mCutLayout.getWidth() > 0 && mCutLayout.getHeight() > 0
                            && !(mImageScale < 0)) {
                            mCutLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            onImageWrapperLayout();
                        }
                    }
                });
        // pic is the source Glide loads; shape, when present, names a previously chosen mask such
        // as "shape03".
        mPic = getIntent().getStringExtra("pic");
        mShape = getIntent().getStringExtra("shape");

        getPosition();

        mCutImageAdapter = new CutImageAdapter(this, mImages);
        mCutGridView.setAdapter(mCutImageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCutGridView.setLayoutManager(linearLayoutManager);
        // Kept so onImageWrapperLayout can change width and height on the same params object.
        imgParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();

        Glide.with(this).load(mPic)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource
                            , GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mImage.setImageDrawable(resource);
                        // Ratio as a float: an 800x600 image gives about 1.333.
                        mImageScale = (float) (resource.getIntrinsicWidth() / (float) resource
                                .getIntrinsicHeight());
                    }
                });
        // 监听点击事件
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        // Without a shape extra, the strip keeps the adapter's default selection of 0 and no crop
        // view is set here.
        if (!TextUtils.isEmpty(mShape)) {
            mImageCutView.setCropView(mCutList.get(mPosition).cut);
            mCutImageAdapter.setSelectedPosition(mPosition);
            mCutImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (v.getId() == R.id.next) {
            try {
                // Both the rectangle to cut and the mask to paint into are needed; if either is
                // null, the please_cut_normal_image toast is shown instead.
                Rect rect = mImageCutView.getCroppedRectInImage();
                Bitmap maskBitmap = mImageCutView.getMaskBitmap();
                if (maskBitmap != null && rect != null) {
                    // The drawing cache is the image as rendered at its fitted size, so the
                    // rectangle is applied in view pixels. A rectangle outside that bitmap makes
                    // createBitmap throw, and the catch below handles it by printing the stack
                    // trace.
                    mImage.setDrawingCacheEnabled(true);
                    mImage.buildDrawingCache();
                    Bitmap processed = Bitmap.createBitmap(mImage.getDrawingCache(), rect.left,
                            rect.top, rect.width(), rect.height());
                    mImage.setDrawingCacheEnabled(false);

                    // Drawing with SRC_IN onto the mask keeps the cut pixels only where the mask
                    // is opaque, using the mask's alpha, which produces the shaped picture. Canvas
                    // requires the mask bitmap to be mutable.
                    Canvas canvas = new Canvas(maskBitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(processed, 0, 0, paint);
                    paint.setXfermode(null);

                    // File name from DateUtils.createFileName plus ".png", in the folder init
                    // created.
                    String filePath = Constants.PPS_PIC_SAVEPATH + DateUtils.createFileName()
                                      + ".png";
                    boolean success = BitmapUtils.saveBitmap(filePath, maskBitmap, 90);
                    // If saving fails, the screen stays open and no message is shown.
                    if (success) {
                        Intent intent = getIntent();
                        intent.putExtra("img", filePath);
                        intent.putExtra("shape", mCutList.get(mPosition).name);

                        // Result code 0 marks a saved crop, and the back key uses 1. The launching
                        // intent is reused, so its original extras come back along with img and
                        // shape.
                        setResult(0, intent);
                        finish();
                    }
                } else {
                    CustomToask.showToast(getString(R.string.please_cut_normal_image));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the caller receives code 1 with the launching intent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, getIntent());
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Linear search by name that stops at the first match. A null or unknown shape leaves
     * mPosition unchanged, which is 0 on first use.
     */
    public void getPosition() {
        for (int i = 0; i < mCutList.size(); i++) {
            if (mCutList.get(i).name.equals(mShape)) {
                mPosition = i;
                return;
            }
        }
    }

    /**
     * Inner class, so it reads the activity's mSelectedImages, mImageCutView, mCutImageAdapter and
     * mPosition. Its own mImages holds the same array the activity passes in.
     */
    public class CutImageAdapter extends RecyclerView.Adapter<CutImageAdapter.ViewHolder> {
        Context mContext;
        int[] mImages;

        /**
         * Row drawn with its selected icon; 0 until set.
         */
        int mSelectedPosition;

        public CutImageAdapter(Context context, int[] images) {
            mContext = context;
            mImages = images;
        }

        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pps_cut_image_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Only the selected row uses the highlighted icon.
            if (mSelectedPosition == position) {
                holder.pic.setImageResource(mSelectedImages[position]);
            } else {
                holder.pic.setImageResource(mImages[position]);
            }
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a shape sets the crop view, moves the highlight by rebinding every
                    // row, and records mPosition so the saved result names this shape.
                    mImageCutView.setCropView(mImages[position]);
                    mCutImageAdapter.setSelectedPosition(position);
                    mCutImageAdapter.notifyDataSetChanged();
                    mPosition = position;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView pic;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                pic = (ImageView) itemView.findViewById(R.id.pic);
            }
        }
    }
}
