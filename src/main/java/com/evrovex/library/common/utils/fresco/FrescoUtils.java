/*
 * Loads an image into a SimpleDraweeView through Fresco from either a web URL or a local file
 * path. The public showImage overloads turn the path into a Uri and default the resize to 100. All
 * of them end in the private overload. It builds an ImageRequest sized to the view and attaches a
 * controller that optionally autoplays animations.
 */
package com.evrovex.library.common.utils.fresco;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 用于图片加载的工具类
 *
 */
public class FrescoUtils {
    private static final int DEFAULT_RESIZE = 100;

    /**
     * Appends param only when url starts with "http", which also covers https; a local path such
     * as "/sdcard/a.jpg" comes back unchanged, and a null url throws NullPointerException.
     */
    public static String addCompressPara(String url, String param) {
        if (url.startsWith("http")) {
            url += param;
        }
        return url;
    }

    /**
     * Same "http" prefix test: web addresses are parsed as given, and anything else is treated as
     * a file path and turned into a file Uri.
     */
    public static Uri parseUri(final String path) {
        if (path.startsWith("http")) {
            return Uri.parse(path);
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    public static void showImage(final String path, SimpleDraweeView draweeView) {
        showImage(parseUri(path), draweeView, false, DEFAULT_RESIZE);
    }

    public static void showImage(final String path, SimpleDraweeView draweeView, boolean animate) {
        showImage(parseUri(path), draweeView, animate, DEFAULT_RESIZE);
    }

    public static void showImage(final String path, SimpleDraweeView draweeView, boolean animate, int resize) {
        showImage(parseUri(path), draweeView, animate, resize);
    }

    /**
     * placeHolderImage is a drawable resource id, set on the view's hierarchy before loading
     * starts.
     */
    public static void showImage(final String path, SimpleDraweeView draweeView, boolean animate, int resize, int placeHolderImage) {
        draweeView.getHierarchy().setPlaceholderImage(placeHolderImage);
        showImage(parseUri(path), draweeView, animate, resize);
    }

    private static void showImage(final Uri uri, SimpleDraweeView draweeView, boolean animate, int resize) {

        //解码设置
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().build();

        int width = draweeView.getWidth();
        int height = draweeView.getHeight();

        // A view that has not been laid out reports 0, so both sides fall back to resize: with the
        // default, the decode target is 100 by 100.
        if (width == 0 || height == 0) {
            width = resize;
            height = resize;
        }

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions.forDimensions(width, height))//最好是显示在屏幕上的大小，能都降低解码时间和内存消耗
                .setImageDecodeOptions(decodeOptions)
                .setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)//拿一张屏幕分辨率的缩略图用于一开始加载，然后再加载
                .setProgressiveRenderingEnabled(false)//关闭由模糊到清晰的渐进式加载
                .build();

        // When animate is true, animated images start playing as soon as they are loaded.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(animate)
                .setImageRequest(imageRequest);

        DraweeController mDraweeController = controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
            }
        }).build();

        draweeView.setController(mDraweeController);
    }
}
