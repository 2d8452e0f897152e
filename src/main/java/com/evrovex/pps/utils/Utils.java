/*
 * Static helpers with no state of their own. They decode Base64 JSON payloads, build download
 * paths, pull names out of URLs, read GIF durations and check the network. They also composite a
 * photo into a frame mask, down-sample bitmaps, record resources in the database, gate actions on
 * login and open a browser or app market. Paths and context come from Constants, ContextUtils and
 * PPSModule. Network GIF decoding, bitmap decoding and PNG writing all block the calling thread.
 */
package com.evrovex.pps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.DiaryResTable;
import com.evrovex.pps.utils.rx.PayEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Utils {
    /**
     * Drops the characters at indexes 0, 9 and 21, keeping ranges 1–8, 10–20 and 22 onward, then
     * Base64-decodes the rest with flag 0 (Base64.DEFAULT). Input shorter than 22 characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String getStr(String data) {
        return new String(Base64.decode(data.substring(1, 9) + data.substring(10, 21) + data.substring(22, data.length()), 0));
    }

    public static JSONObject getJSONObject(JSONObject json) {
        String encode = JsonUtils.getString(json, "encode", "");
        String data = JsonUtils.getString(json, "data", "");
        // An "encode" value of exactly "true" selects the stripped form; anything else, including
        // a missing key, is treated as plain Base64.
        String jsonData = encode.equals("true") ? getStr(data) : new String(Base64.decode(data, 0));
        // If parsing fails, for example because "data" was empty, the original JSON object is
        // returned unchanged.
        try {
            json = new JSONObject(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Prefers the app's external files directory when storage is emulated and that directory
     * resolves, otherwise uses internal files. Both results end in "/download/", and the directory
     * is not created here.
     */
    public static String getCacheDir() {
        if (Environment.isExternalStorageEmulated()) {
            String lastPath = ContextUtils.getContext().getExternalFilesDir(null) == null ? null : ContextUtils.getContext().getExternalFilesDir(null).getAbsolutePath();
            if (lastPath != null) {
                return lastPath + "/download/";
            }
        }
        return ContextUtils.getContext().getFilesDir().getAbsolutePath() + "/download/";
    }

    public static String getAbsoluteUrl(String url) {
        // The check is contains, not startsWith, so a URL with the referer anywhere inside it is
        // returned untouched.
        if (url.contains(Constants.LEKU_REFERER)) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.LEKU_REFERER).append(url);
        return sb.toString();
    }

    /**
     * Returns the duration in milliseconds, or 0 for an empty path or a failed decode. For http
     * paths a null Movie makes duration() throw inside the try, so the method still returns 0. The
     * URL is opened on the calling thread, which Android rejects on the main thread.
     */
    public static long getGifTime(String gifPath) {
        long duration = 0;
        if (!TextUtils.isEmpty(gifPath)) {
            if (gifPath.startsWith("http")) {
                Movie movie;
                try {
                    URL url = new URL(gifPath);
                    InputStream is = url.openStream();
                    movie = Movie.decodeStream(is);
                    duration = movie.duration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Movie movie = Movie.decodeFile(gifPath);
                duration = movie == null ? 0 : movie.duration();
            }
        }

        return duration;
    }


    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * list is missing.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static String getNameByUrl(String url) {
        int q = url.indexOf('?');
        if (q > 0) {
            url = url.substring(0, q);
        }
        int i = url.lastIndexOf('/');
        if (i >= url.length() - 1) {
            return url;
        }
        return url.substring(i + 1);
    }

    /**
     * 将一个背景图 和 一个边框图 合成一个新的图，并将新图片的地址返回
     *
     * @param bgBitmap    背景图
     * @param frameBitmap 边框图
     * @return 如果合成失败，返回空串
     */
    public static String cutImage(Bitmap bgBitmap, Bitmap frameBitmap) {
        if (frameBitmap != null) {
            int photoH = bgBitmap.getHeight();
            int photoW = bgBitmap.getWidth();
            int frameW = frameBitmap.getWidth();
            int frameH = frameBitmap.getHeight();
            float frameScale = 1.0f;

            //当边框图比背景图大的时候，按比例缩放边框图
            if (frameH > photoH) {
                frameScale = photoH * 1.0f / frameH;
            } else if (frameW > photoW) {
                frameScale = photoW * 1.0f / frameW;
            }
            frameBitmap = ImageFactory.scale(frameBitmap, frameScale);
            float photoScale = 1.0f;
            //当边框图比背景图小的时候，按比例缩放背景图
            if (frameW < photoW) {
                photoScale = frameW * 1.0f / photoW;
            } else if (frameW < photoW) {
                photoScale = frameH * 1.0f / photoH;
            }
            bgBitmap = ImageFactory.scale(bgBitmap, photoScale);

            int width = frameBitmap.getWidth();
            int height = frameBitmap.getHeight();
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the already drawn photo only where the frame is opaque, taking its
            // alpha from the frame, so the frame acts as a mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            int h = bgBitmap.getHeight();
            int w = bgBitmap.getWidth();
            // Integer division happens before the float conversion, so odd size differences lose
            // half a pixel.
            float left = width / 2 - w / 2, top = height / 2 - h / 2;
            canvas.drawBitmap(bgBitmap, left, top, null);
            canvas.drawBitmap(frameBitmap, 0, 0, paint);

            paint.setXfermode(null);

            // The name is stamped to the second, so two saves in the same second write to the same
            // file.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            long fileName = System.currentTimeMillis();
            String savePath = Constants.PPS_PIC_SAVEPATH + format.format(new Date(fileName)) + ".png";
            File file = new File(savePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(ContextUtils.getContext(), e);
                return "";
            }

            return savePath;
        }
        return "";
    }

    /**
     * frameId is a drawable resource id from PPSModule's resources; a photo that fails to decode
     * passes a null background on.
     */
    public static String cutImage(String photoPath, int frameId) {
        Bitmap bgBitmap = BitmapFactory.decodeFile(photoPath);
        Bitmap frameBitmap = BitmapFactory.decodeResource(PPSModule.getInstance().getResources(), frameId);

        return cutImage(bgBitmap, frameBitmap);
    }

    /**
     * The cache key is the path itself. Both bounds are the screen width, so the decoded image
     * fits a square of that size.
     */
    public static Bitmap getLocalBitmap(ACache mCache, String url) {
        Bitmap bitmap = mCache.getAsBitmap(url);
        if (bitmap == null) {
            bitmap = compress(url, CommonUtils.getScreenWidth(PPSModule.getInstance()),
                    CommonUtils.getScreenWidth(PPSModule.getInstance()));
            mCache.put(url, bitmap);
        }

        return bitmap;
    }

    /**
     * Example: a 4000×3000 image with bounds of 1080. The halving loop stops at 2, but the ceiling
     * ratios are 3 (height) and 4 (width), so inSampleSize ends up as 4. The larger ceiling ratio
     * overrides the loop whenever either ratio exceeds 1.
     */
    private static Bitmap compress(String imagePath, int maxWidth, int maxHeight) {
        // 不读入内存，只读边界
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        int h = options.outHeight;
        int w = options.outWidth;
        int ratio = 1;
        if (h > maxHeight || w > maxWidth) {
            int ratioX = h / 2;
            int ratioY = w / 2;
            while ((ratioX / ratio > maxHeight) && (ratioY / ratio) > maxWidth) {
                ratio <<= 1;
            }
        }
        options.inSampleSize = ratio;

        options.inJustDecodeBounds = false;
        int heightRatio = (int) Math.ceil(options.outHeight / (float) maxHeight);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) maxWidth);
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        return bitmap;
    }

    /**
     * Stores only the file name from getImage, with a fixed 1 and isPepare, and passes "image"
     * plus that name to DatabaseBusiness. An empty or null URL does nothing.
     */
    public static void updateOrCreateRes(String url, int isPepare) {
        if (!TextUtils.isEmpty(url)) {
            DiaryResTable resItem = new DiaryResTable(getImage(url), 1, isPepare);
            DatabaseBusiness.updateOrCreateRes(resItem, "image", getImage(url));
        }
    }

    /**
     * Example: "a/b/c.png" gives "c.png". Because split drops trailing empty strings, "a/b/" gives
     * "b".
     */
    public static String getImage(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            String[] images = url.split("/");
            url = images[images.length - 1];
        }
        return url;
    }

    /**
     * The URL is encoded, then ':' and '/' are restored so URL can parse it. Every ".zip" is
     * removed from the file name, and the result is looked up under PPS_SD_DOWNLOAD. Only an
     * existing, non-empty file counts, and any exception gives false.
     */
    public static boolean hasDownload(String url) {
        try {
            url = StringUtils.encode(url);
            url = url.replaceAll("%3A", ":").replaceAll("%2F", "/");

            URL apkUrl = new URL(url);
            File file = new File(apkUrl.getFile());
            String fileName = file.getName().replace(".zip", "");
            String downloadPath = Constants.PPS_SD_DOWNLOAD + fileName;

            return new File(downloadPath).exists() && new File(downloadPath).length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matching is case-sensitive and unknown endings fall back to ".jpg", so ".PNG" gives ".jpg".
     * A null URL is caught and gives "".
     */
    public static String getSuffix(String url) {
        try {
            if (url.endsWith(".mp4")) {
                return ".mp4";
            } else if (url.endsWith(".jpg")) {
                return ".jpg";
            } else if (url.endsWith(".gif")) {
                return ".gif";
            } else if (url.endsWith(".png")) {
                return ".png";
            } else {
                return ".jpg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAlbumDir() {
        // The album folder is a fixed /sdcard path chosen by the app code.
        return "pps".equals(CommonUtils.getLekuAppCode()) ? "/sdcard/WTK/玩图控" : "/sdcard/HMQ/人人韩剧";
    }

    public static boolean isLogin() {
        return AccountUtils.hasLogin();
    }

    /**
     * When not logged in, this shows a toast, starts LoginActivity and returns false, so callers
     * should stop their action on false.
     */
    public static boolean isLoginAndIntent(Context context) {
        if (AccountUtils.hasLogin()) {
            return true;
        } else {
            CustomToask.showToast("请先登录");
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
    }

    public static boolean isLekuPlay() {
        // Only the stored string "true" counts; any other value, or a missing key, gives false.
        return "true".equals(SPUtils.get("total_leku_play", "false"));
    }

    /**
     * Sends an implicit VIEW intent, so the system picks the handler. If no handler exists, the
     * exception is caught and a toast is shown.
     */
    public static void gotoInternalBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomToask.showToast("抱歉，未检测到系统浏览器~");
        }
    }

    public static void jumpToMarket(Activity context, String packageName) {
        try {
            // The market scheme needs an installed store app; without one, the exception leads to
            // a toast.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            CustomToask.showToast("跳转应用商店失败~");
        }
    }

    public static String replaceImg(String url) {
        // Replaces every occurrence of one host fragment with another; other hosts pass through
        // unchanged.
        return url.replace("ppspic.njlemeng", "pic.91leku");
    }

    public static void onWXPayResult(String baseResp) {
        // Posts a PayEvent of type 1 carrying the raw response string; subscribers on RxBus
        // interpret it.
        RxBus.getInstance().post(new PayEvent(1, baseResp));
    }
}
