/*
 * Wraps Glide requests that load a url into an ImageView or a target. Most add a flat-colour
 * placeholder sized to the expected aspect ratio, and some add a transformation. placeholder
 * builds the loading drawable from dp sizes converted by dp2px. RoundedCornersTransformation and
 * BlurTransformation, like CropCircleTransformation, draw into bitmaps taken from Glide's pool
 * through obtain. Each transformation reports a getId that includes its parameters, so results
 * with different settings are cached apart.
 */
package com.evrovex.library.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 用Glide加载图片的工具类。url可以是网络地址、本地路径或file://地址。
 * 方法名里的Square/Horizontal/Vertical/16p9是加载中占位图的比例（1:1、4:3、3:4、16:9），
 * Radius是圆角，Circle是圆形。
 */
public class ImageUtils {

    /**
     * Fill colour shared by every placeholder and by showFrame.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;
    /**
     * 占位图的宽，高按比例算
     */
    private static final int PLACEHOLDER_WIDTH_DP = 100;
    /**
     * One dp value serves both the placeholder corners and the loaded image's corners, so the two
     * match.
     */
    private static final int RADIUS_DP = 5;
    /**
     * Box blur radius in pixels of the downscaled image, giving a window of 2 * 4 + 1 = 9 pixels.
     */
    private static final int BLUR_RADIUS = 4;
    /**
     * Downscale factor applied before blurring. With the radius fixed, a larger factor blurs more
     * and costs less.
     */
    private static final int BLUR_SAMPLING = 8;

    public static void show(Context context, String url, ImageView imageView) {
        // No placeholder or transformation is set, so Glide's defaults apply.
        Glide.with(context).load(url).into(imageView);
    }

    public static void show16p9(Context context, ImageView imageView, String url) {
        // Unlike the other methods, this one takes imageView before url.
        Glide.with(context).load(url).placeholder(placeholder(context, 16, 9, 0)).into(imageView);
    }

    public static void showSquare(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder(context, 1, 1, 0)).into(imageView);
    }

    /**
     * 按静态图加载，gif只显示第一帧
     */
    public static void showSquareAsBitmap(Context context, String url, ImageView imageView) {
        // asBitmap makes the request decode a still Bitmap instead of a GlideDrawable.
        Glide.with(context).load(url).asBitmap().placeholder(placeholder(context, 1, 1, 0)).into(imageView);
    }

    public static void showHorizontal(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder(context, 4, 3, 0)).into(imageView);
    }

    public static void showHorizontalRadius(Context context, String url, ImageView imageView) {
        // CenterCrop runs before the rounded corners, so the corners are cut on the cropped bitmap
        // that fills the view rather than on the original image.
        Glide.with(context).load(url)
                .placeholder(placeholder(context, 4, 3, RADIUS_DP))
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, dp2px(context, RADIUS_DP)))
                .into(imageView);
    }

    public static void showVerticalNoRound(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder(context, 3, 4, 0)).into(imageView);
    }

    /**
     * 5dp圆角
     */
    public static void showVerticalRadius5(Context context, String url, ImageView imageView) {
        // Same chain as showHorizontalRadius, but with a 3:4 placeholder.
        Glide.with(context).load(url)
                .placeholder(placeholder(context, 3, 4, RADIUS_DP))
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, dp2px(context, RADIUS_DP)))
                .into(imageView);
    }

    public static void showCircle(Context context, String url, ImageView imageView) {
        GradientDrawable placeholder = placeholder(context, 1, 1, 0);
        // The 1:1 placeholder is turned into an oval to match the circular result.
        placeholder.setShape(GradientDrawable.OVAL);
        Glide.with(context).load(url)
                .placeholder(placeholder)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * 圆形头像，加载中和失败时显示defaultRes
     */
    public static void showAvatar(Context context, String url, ImageView imageView, int defaultRes) {
        // A resource placeholder carries its own size, unlike the ratio placeholders.
        Glide.with(context).load(url)
                .placeholder(defaultRes)
                .error(defaultRes)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * 模糊显示，用作背景
     */
    public static void showBlur(Context context, String url, ImageView imageView) {
        // The blurred bitmap comes back small, and the ImageView's scaling enlarges it.
        Glide.with(context).load(url).bitmapTransform(new BlurTransformation(context)).into(imageView);
    }

    /**
     * 背景列表里的缩略图，加载中显示纯色
     */
    public static void showFrame(Context context, String url, ImageView imageView) {
        GradientDrawable placeholder = new GradientDrawable();
        // Without setSize the drawable has no intrinsic size, so it takes whatever bounds the
        // ImageView gives it.
        placeholder.setColor(PLACEHOLDER_COLOR);
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * 图片交给target处理，不直接显示
     */
    public static void showSimpleTarget(Context context, String url, SimpleTarget<GlideDrawable> target) {
        // The target receives a GlideDrawable, which for a gif can be animated.
        Glide.with(context).load(url).into(target);
    }

    /**
     * 用于PhotoView这类自己管理缩放的控件，不做渐显动画（渐显会打乱它的缩放）
     */
    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).dontAnimate().into(imageView);
    }

    private static GradientDrawable placeholder(Context context, int ratioWidth, int ratioHeight, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(PLACEHOLDER_COLOR);
        int width = dp2px(context, PLACEHOLDER_WIDTH_DP);
        // Example: at density 3.0 the width is 300px, and a 16:9 ratio gives 300 * 9 / 16 = 168px,
        // since integer division drops the .75.
        drawable.setSize(width, width * ratioHeight / ratioWidth);
        // A radiusDp of 0 gives square corners.
        drawable.setCornerRadius(dp2px(context, radiusDp));
        return drawable;
    }

    /**
     * Same half-up rounding as DensityUtil, but using the Context passed in.
     */
    private static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Bitmap obtain(BitmapPool pool, int width, int height) {
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A pooled bitmap of the right size is reused; otherwise a new one is allocated.
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 圆角，半径单位px
     */
    private static class RoundedCornersTransformation extends BitmapTransformation {
        /**
         * Corner radius in pixels; callers convert it from dp first.
         */
        private final int mRadius;

        RoundedCornersTransformation(Context context, int radius) {
            super(context);
            mRadius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output keeps the source size; only the corners change.
            Bitmap result = obtain(pool, source.getWidth(), source.getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
            // The shader paints the source inside the rounded rectangle only. Pixels of the result
            // outside the corners are not drawn.
            new Canvas(result).drawRoundRect(rect, mRadius, mRadius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Including the radius keeps differently rounded results apart in Glide's cache.
            return "RoundedCornersTransformation(radius=" + mRadius + ")";
        }
    }

    /**
     * 先缩小BLUR_SAMPLING倍，再横竖各做一次均值模糊；返回的是小图，显示时由ImageView放大
     */
    private static class BlurTransformation extends BitmapTransformation {

        BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Example: 1080x720 becomes 135x90. max keeps at least one pixel when a side of the
            // source is under 8 pixels.
            int width = Math.max(1, source.getWidth() / BLUR_SAMPLING);
            int height = Math.max(1, source.getHeight() / BLUR_SAMPLING);
            Bitmap result = obtain(pool, width, height);
            Canvas canvas = new Canvas(result);
            // Scaling the canvas draws the whole source into the small bitmap, and
            // FILTER_BITMAP_FLAG smooths the reduction.
            canvas.scale(width / (float) source.getWidth(), height / (float) source.getHeight());
            canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

            int[] pixels = new int[width * height];
            // temp holds the first pass in transposed layout, as width rows of height pixels. The
            // second pass turns it back into pixels.
            int[] temp = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            // Each pass writes its output transposed, so the second pass blurs the columns.
            boxBlur(pixels, temp, width, height);
            boxBlur(temp, pixels, height, width);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        }

        /**
         * 对每一行做半径BLUR_RADIUS的均值模糊，结果转置写入out（out是height行width列）
         */
        private static void boxBlur(int[] in, int[] out, int width, int height) {
            // With a radius of 4, each output pixel averages 9 input pixels.
            int div = BLUR_RADIUS * 2 + 1;
            for (int y = 0; y < height; y++) {
                int row = y * width;
                int a = 0, r = 0, g = 0, b = 0;
                // Edge positions are clamped, so the first pixel repeats to the left: at x = 0 the
                // window counts in[0] five times and in[1] to in[4] once each.
                for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                    int p = in[row + clamp(i, width)];
                    // The unsigned >>> keeps alpha in 0–255. A signed shift would make any alpha
                    // above 127 negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int x = 0; x < width; x++) {
                    // The average for x goes to column y of row x in out, and integer division
                    // truncates, so a sum of 1800 over 9 gives 200. Then the window slides by
                    // adding the pixel at x + 5 and dropping the one at x - 4.
                    out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                    int pIn = in[row + clamp(x + BLUR_RADIUS + 1, width)];
                    int pOut = in[row + clamp(x - BLUR_RADIUS, width)];
                    a += (pIn >>> 24) - (pOut >>> 24);
                    r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                    g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                    b += (pIn & 0xff) - (pOut & 0xff);
                }
            }
        }

        private static int clamp(int i, int size) {
            // Example: -3 becomes 0, and width + 2 becomes width - 1.
            return i < 0 ? 0 : (i >= size ? size - 1 : i);
        }

        @Override
        public String getId() {
            // The id carries both constants, so changing either one does not reuse cached blurs.
            return "BlurTransformation(radius=" + BLUR_RADIUS + ", sampling=" + BLUR_SAMPLING + ")";
        }
    }
}
