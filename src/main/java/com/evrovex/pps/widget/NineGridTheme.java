/*
 * Fills the nine-grid layout's image slots through Glide, with a shared placeholder and error
 * image and full disk caching. A tap opens LookPicActivity and passes it every URL and the tapped
 * index.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;

import java.util.List;

/**
 * 按九宫格展示图片
 */
public class NineGridTheme extends NineGridLayout {

    public NineGridTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridTheme(Context context) {
        super(context);
    }

    @Override
    protected boolean displayOneImage(RatioImageView imageView, String url, int parentWidth) {
        // A lone image is enlarged to 1.56 times its current size, so 200 by 100 becomes 312 by
        // 156 after truncation to int. It is also center-cropped, unlike the grid images.
        int w = (int) (imageView.getWidth() * 1.56);
        int h = (int) (imageView.getHeight() * 1.56);
        setOneImageLayoutParams(imageView,  w,  h);
        Glide.with(getContext()).load(url).centerCrop().dontAnimate().error(R.mipmap.white_default).placeholder(R.mipmap.white_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        return false;
    }

    @Override
    protected void displayImage(RatioImageView imageView, String url) {
        Glide.with(getContext()).load(url).dontAnimate().error(R.mipmap.white_default).placeholder(R.mipmap.white_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    protected void onClickImage(int i, String url, List<String> urlList) {
        Intent intent = new Intent(getContext(), LookPicActivity.class);
        // The list is copied into an array for the "list" extra, and "position" carries the tapped
        // index i.
        String[] urls = new String[urlList.size()];
        for (int j = 0; j < urlList.size(); j++) {
            urls[j] = urlList.get(j);
        }
        intent.putExtra("list", urls);
        intent.putExtra("position", i);
        getContext().startActivity(intent);
    }
}
