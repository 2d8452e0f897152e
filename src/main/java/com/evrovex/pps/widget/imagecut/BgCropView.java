/*
 * Frame that holds one centred ImageView whose background is the crop image. The size starts from
 * the screen width and a fixed 7:12 ratio. Later calls either scale the size, set it outright or
 * derive it from an image resource. Each change re-adds the view so the new LayoutParams apply.
 */
package com.evrovex.pps.widget.imagecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

public class BgCropView extends FrameLayout {
    /**
     * Shared by all resizing methods; setImage replaces it with a new object, so later setParams
     * calls scale that new size.
     */
    private Context mContext;
    private ImageView imageView;
    private LayoutParams mParams;

    public BgCropView(Context context) {
        this(context,null);
        mContext = context;
    }

    public BgCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.mipmap.cut);
        // Width is the screen width less 88 dip converted through DensityUtil.dip2px; height
        // follows as width * 12 / 7 with integer division, e.g. 816 px wide gives 9792 / 7 = 1398
        // px tall.
        width =  width - DensityUtil.dip2px(88);
        height = width*12/7;
        mParams = new LayoutParams(width, height);
        mParams.gravity = Gravity.CENTER;
        addView(imageView, mParams);
    }

    public void setParams(float value) {
        // Multiplies the current size and truncates, e.g. 300x500 at 0.5 becomes 150x250; repeated
        // calls compound.
        mParams.width = (int) (mParams.width * value);
        mParams.height = (int) (mParams.height * value);
        // Removing and re-adding the ImageView makes the frame pick up the changed LayoutParams.
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setView(int width, int height) {
        mParams.width = width;
        mParams.height = height;
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setImage(int resId) {
        // The decoded bitmap is used only for its dimensions; the view shows the resource through
        // setBackgroundResource.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) width / (float) height;
        // Width is fixed at 300 px and height keeps the image aspect, e.g. a 600x800 image gives
        // scale 0.75 and height 400.
        width = 300;
        height = (int) (width/scale);
        imageView.setBackgroundResource(resId);
        mParams = new LayoutParams(width, height);
        mParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(imageView, mParams);
    }
}
