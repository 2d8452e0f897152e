/*
 * Frame that centers a single image view and lets callers resize it by a factor, to an absolute
 * size, or to fit an image's aspect ratio at a given width. Each resize re-adds the image view
 * with the updated layout params.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovex.pps.R;

public class CropView extends FrameLayout {

    private ImageView imageView;
    private Context mContext;
    private FrameLayout.LayoutParams mParams;

    public CropView(Context context) {
        this(context,null);
        mContext = context;
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.mipmap.cut1);
        // Starts at 300 by 300 pixels, not dp.
        mParams = new FrameLayout.LayoutParams(300, 300);
        mParams.gravity = Gravity.CENTER;
        addView(imageView, mParams);
    }

    public void setParams(float scale) {
        // Compound assignment truncates to int, so scale 1.5 turns 300 into 450 and 0.333 turns
        // 300 into 99.
        mParams.width *= scale;
        mParams.height *= scale;
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setView(int width,int height){
        mParams.width = width;
        mParams.height = height;
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setImage(int resource,int width){
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resource);
        // Width-over-height ratio: an 800 by 400 bitmap gives 2.0, so width 300 yields height 150.
        // Later setParams calls scale these new params.
        float mScale = (float)mBitmap.getWidth() / mBitmap.getHeight();
        int height = (int)(width / mScale);
        imageView.setBackgroundResource(resource);
        mParams = new FrameLayout.LayoutParams(width, height);
        mParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(imageView, mParams);
    }
}
