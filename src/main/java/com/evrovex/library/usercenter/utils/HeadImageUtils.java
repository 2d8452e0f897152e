/*
 * Loads avatar images into ImageViews with Glide, cropped to a circle, with the default head image
 * shown while loading and on error, and the source cached on disk. Each overload installs a target
 * whose failure handler starts the same request once more, straight into the view. The retry uses
 * a plain view target, so a second failure shows the error image with no further retry. One
 * overload binds the request to a given Activity, the other to the context from ContextUtils.
 */
package com.evrovex.library.usercenter.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.image.CropCircleTransformation;
import com.evrovex.library.usercenter.R;

/**
 * 头像处理工具类
 */
public class HeadImageUtils {

	/**
	 * 显示用户头像
	 *
	 * @param url       头像地址
	 * @param imageView 显示头像的img控件
     */
	public static void showCircleHead(final Activity activity, final String url, final ImageView imageView) {

		// Overriding onLoadFailed without calling super means the first failure shows no error
		// image; the retry takes care of that.
		Glide.with(activity)
				.load(url)
				.bitmapTransform(new CropCircleTransformation(activity))
				.placeholder(R.mipmap.default_head)
				.error(R.mipmap.default_head)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new GlideDrawableImageViewTarget(imageView) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						Glide.with(activity)
						.load(url)
						.bitmapTransform(new CropCircleTransformation(activity))
						.placeholder(R.mipmap.default_head)
						.error(R.mipmap.default_head)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(imageView);
					}
				});
	}

	/**
	 * 显示用户头像
	 *
	 * @param url       头像地址
	 * @param imageView 显示头像的img控件
	 */
	public static void showCircleHead(final String url, final ImageView imageView) {
		// Same request and single retry as the Activity overload, using the context from
		// ContextUtils.
		Glide.with(ContextUtils.getContext())
				.load(url)
				.bitmapTransform(new CropCircleTransformation(ContextUtils.getContext()))
				.placeholder(R.mipmap.default_head)
				.error(R.mipmap.default_head)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(new GlideDrawableImageViewTarget(imageView) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						Glide.with(ContextUtils.getContext())
								.load(url)
								.bitmapTransform(new CropCircleTransformation(ContextUtils.getContext()))
								.placeholder(R.mipmap.default_head)
								.error(R.mipmap.default_head)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.into(imageView);
					}
				});
	}


}
