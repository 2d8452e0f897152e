/*
 * Shows one template from a TemplateListEntity.DataBean in a full-screen dialog, with a preview
 * image (or a video thumbnail for .mp4 URLs) sized by the bean's rate and buttons to close, use,
 * delete, play, share and download. The constructor only stores the bean and the local flag;
 * onCreate runs init, which inflates the layout, wires the buttons to onClick and fits the window
 * to the display. onClick dispatches by view id: close, use and delete go to the
 * ClickListenerInterface set by setClicklistener, share buttons go to Umeng ShareAction calls, and
 * download passes through a storage-permission check first. Video playback starts lazily: the play
 * tap creates the single MediaPlayer, the surface callback starts it through play and
 * PrepareListener, and dismiss releases it.
 */
package com.evrovex.pps.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class TemplateDialog extends Dialog implements View.OnClickListener {
    private ImageView mClose;
    private RelativeLayout.LayoutParams surfaceParams;
    private View mRootView;
    private TextView mUseTemplate;
    private TextView mDelete;
    private TextView mNameText;
    private ImageView mImageView;
    private ClickListenerInterface clickListenerInterface;
    private ImageView mPlay;

    /**
     * The template being shown: img ending in .mp4 decides video versus image, rate sets the
     * preview size, desc the title and mid the download file name.
     */
    private TemplateListEntity.DataBean mBean;

    /**
     * Null until the first play tap and again after dismiss; while it is non-null, further play
     * taps return early.
     */
    private MediaPlayer mediaPlayer = null;
    private SurfaceView mSurfaceView;

    private static int DURATION = 150;
    private Activity mActivity;

    /**
     * Playback offset in ms, saved when the surface is destroyed during playback and used once by
     * the next surfaceCreated, which then sets it back to 0.
     */
    private int position;

    /**
     * True for a locally saved template: shows the per-platform share row and the delete button
     * and relabels the use button; false hides the share row and makes share(int) do nothing.
     */
    private boolean islocal = false;

    private LinearLayout mSharell;
    private ImageView mDownload;
    private ImageView mShare;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;

    /**
     * Only stores its arguments; the views are built later in init from onCreate, so the bean is
     * first read when the dialog is shown.
     */
    public TemplateDialog(Activity activity, TemplateListEntity.DataBean bean, boolean islocal) {
        super(activity, R.style.templatDialog);
        this.mActivity = activity;
        this.mBean = bean;
        this.islocal = islocal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TemplateDialog", "onCreate");
        init();
    }

    public void init() {
        setCancelable(true);
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.pps_template_dialog, null);
        setContentView(mView);
        mClose = (ImageView) mView.findViewById(R.id.close);
        mRootView = mView.findViewById(R.id.rl_wrapper_root);
        mUseTemplate = (TextView) mView.findViewById(R.id.use_template);
        mDelete = (TextView) mView.findViewById(R.id.delete_local);
        mNameText = (TextView) mView.findViewById(R.id.name);
        mImageView = (ImageView) mView.findViewById(R.id.image);
        mPlay = (ImageView) mView.findViewById(R.id.play);
        mSurfaceView = (SurfaceView) mView.findViewById(R.id.surfaceView);
        mNameText.setText(mBean.desc);

        // These look through the dialog instead of mView; that works only because setContentView
        // above has already attached the same tree.
        mSharell = (LinearLayout) findViewById(R.id.share_layout);
        mDownload = (ImageView) findViewById(R.id.download);
        mShare = (ImageView) findViewById(R.id.share);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);

        String url = mBean.img;
        // Video templates preview a thumbnail from VideoThumb; if it returns null, the video URL
        // itself is handed to the image loader.
        if (mBean.img.endsWith(".mp4")) {
            String imagePath = VideoThumb.get(mBean.img);
            if (imagePath != null) {
                url = imagePath;
            }
        }

        if (islocal) {
            mShareWx.setOnClickListener(this);
            mShareWxCircle.setOnClickListener(this);
            mShareWeibo.setOnClickListener(this);
            mShareQqZone.setOnClickListener(this);
            mShareQq.setOnClickListener(this);
        } else {
            mSharell.setVisibility(View.GONE);
        }

        ImageUtils.showVerticalRadius5(mActivity, url, mImageView);

        mClose.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mUseTemplate.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        // Local mode relabels the use button as edit and shows the delete button, the only place
        // its listener is set.
        if (islocal) {
            mUseTemplate.setText(R.string.edit_local);
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(this);
        }
        // Sets the window to the default display's full width and height; wl.width is then the
        // base for the preview size below.
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        wl.width = ((android.view.WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        wl.height = ((android.view.WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        //设置窗口大小为全屏
        window.setAttributes(wl);
        // The image and the surface get the same margins and size so that the video appears
        // exactly where the preview was.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // Example with wl.width 1080 and dip2px(142) returning 426: width is 654, and the height
        // is 654 for 1:1, 872 for 3:4 and 490 for 4:3 (integer division drops 0.5). For 9:16, if
        // dip2px(200) gives 600, the width is 480 and the height 853. Any other rate keeps the
        // layout's own sizes.
        if ("1:1".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = wl.width - DensityUtil.dip2px(142);
            params.height = wl.width - DensityUtil.dip2px(142);
            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = wl.width - DensityUtil.dip2px(142);
            surfaceParams.height = wl.width - DensityUtil.dip2px(142);
        } else if ("3:4".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = wl.width - DensityUtil.dip2px(142);
            params.height = (wl.width - DensityUtil.dip2px(142)) * 4 / 3;
            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = wl.width - DensityUtil.dip2px(142);
            surfaceParams.height = (wl.width - DensityUtil.dip2px(142)) * 4 / 3;
        } else if ("4:3".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = wl.width - DensityUtil.dip2px(142);
            params.height = (wl.width - DensityUtil.dip2px(142)) * 3 / 4;
            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = wl.width - DensityUtil.dip2px(142);
            surfaceParams.height = (wl.width - DensityUtil.dip2px(142)) * 3 / 4;
        } else if ("9:16".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
            params.width = wl.width - DensityUtil.dip2px(200);
            params.height = (wl.width - DensityUtil.dip2px(200)) * 16 / 9;
            surfaceParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
            surfaceParams.width = wl.width - DensityUtil.dip2px(200);
            surfaceParams.height = (wl.width - DensityUtil.dip2px(200)) * 16 / 9;
        }
        // The play button shows only for video URLs; onClick checks the same suffix again.
        if (mBean.img.endsWith(".mp4")) {
            mPlay.setVisibility(View.VISIBLE);
        } else {
            mPlay.setVisibility(View.GONE);
        }
        mPlay.setOnClickListener(this);
    }

    /**
     * Must be called before the user taps close, use or delete, because onClick calls the listener
     * without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 友盟分享平台
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ
    };

    /**
     * Shares straight to the platform at shareList[index] with no chooser; the analytics event
     * records the index.
     */
    private void share(int index) {
        if (!islocal) return;
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + index);
        // The referer prefix in the URL is replaced with another host prefix for the shared link;
        // play still fetches the original URL with the Referer header.
        String shareUrl = mBean.img.replace(Constants.LEKU_REFERER, "http://media.example/");
        if (mBean.img.endsWith(".mp4")) {
            // Videos are shared as a web page whose id comes from the video URL through
            // Utils.getNameByUrl, not as the video file.
            String url = "http://share-host.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img);
            UMWeb web = new UMWeb(url);
            web.setTitle(mActivity.getString(R.string.share_title));//标题
            String videoThumb = VideoThumb.get(mBean.img);
            // VideoThumb.get can return null, which init already allows for; here the thumbnail is
            // then left out.
            if (videoThumb != null) {
                UMImage image = new UMImage(mActivity, new File(videoThumb));//缩略图
                web.setThumb(image);
            }
            web.setDescription(mActivity.getString(R.string.share_desc));//描述
            // The callback shows a toast on success or failure and does nothing on start or
            // cancel.
            new ShareAction(mActivity)
                    .setPlatform(shareList[index])
                    .withMedia(web)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .share();
        } else {
            // Images are shared through the rewritten shareUrl rather than mBean.img.
            UMImage image = new UMImage(mActivity, shareUrl);//网络图片
            new ShareAction(mActivity)
                    .setPlatform(shareList[index])
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .share();
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // A tap on the background root and a tap on the close icon both only ask the listener to
        // close; the dialog does not dismiss itself here.
        if (vId == R.id.close || vId == R.id.rl_wrapper_root) {
            clickListenerInterface.close();
        } else if (vId == R.id.use_template) {
            // Using a template requires a login; otherwise a toast is shown and LoginActivity
            // starts while the dialog stays open.
            if (AccountUtils.hasLogin()) {
                clickListenerInterface.useTemplate(mBean);
            } else {
                CustomToask.showToast("请先登录");
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
        } else if (vId == R.id.delete_local) {
            clickListenerInterface.deleteTemplate(mBean);
        } else if (vId == R.id.back || vId == R.id.finish) {
        } else if (vId == R.id.share_wei_xin) {//微信
            // The indices 0 to 4 pick shareList entries by position, so the order of that array
            // and these branches must stay in step.
            share(0);
        } else if (vId == R.id.share_wei_xin_circle) {//朋友圈
            share(1);
        } else if (vId == R.id.share_wei_bo) {//微博
            share(2);
        } else if (vId == R.id.share_qq_zone) {//qq空间
            share(3);
        } else if (vId == R.id.share_qq) {//qq
            share(4);
        } else if (vId == R.id.play) {
            if (mBean.img.endsWith(".mp4")) {
                // The first tap creates the player; later taps return until dismiss has released
                // it and set the field to null.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    return;
                }
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Puts the surface above the window so the video is visible over the dialog, and
                // hides the preview and play icon.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Playback starts only once the surface exists: this callback, not the click,
                // calls play.
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        play(position);
                        // Reset after use so a saved offset is only applied once.
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format,
                                               int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Saves the offset before stop so that, when the surface is created
                            // again, play resumes from it; play's reset makes the stopped player
                            // reusable.
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        } else if (vId == R.id.share) {
            // dismiss runs first and releases any player; the share panel then opens on mActivity,
            // which outlives the dialog.
            dismiss();
            share();
        } else if (vId == R.id.download) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // Hands download to PermissionsUtils as the action to run for WRITE_EXTERNAL_STORAGE.
        PermissionsUtils.checkPermissions(mActivity, () -> download(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void download() {
        String suffix = getSuffix(mBean.img);
        // Example: mid 42 with an img ending in .png gives the name 42.png, kept in
        // PPS_SD_DOWNLOAD and checked for in the album directory.
        String name = mBean.mid + suffix;
        final String filePath = Constants.PPS_SD_DOWNLOAD + name;
        String filePathCamera = getAlbumDir();

        //相册中已存在就不再下载
        File videoDir = new File(filePathCamera, name);
        // The duplicate check looks only in the directory from getAlbumDir, under the same name.
        if (videoDir.exists()) {
            CustomToask.showToast("您已经下载过了");
            return;
        }
        DownLoaderFileTask task = new DownLoaderFileTask(mBean.img, mActivity, name);
        task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
                // Disabled while downloading to stop parallel downloads of the same file;
                // onComplete and onError turn it back on.
                mDownload.setClickable(false);
            }

            @Override
            public void onComplete() {
                mDownload.setClickable(true);
                // The downloaded file at filePath is moved into DCIM only after completion, and
                // the button is clickable again.
                FileUtils.moveFileToDCIM(mActivity, filePath);
                CustomToask.showToast("图片已保存相册玩图控目录下", 1);
            }

            @Override
            public void onError() {
                mDownload.setClickable(true);
            }

            @Override
            public void setMaxProgress(int totalLenght) {

            }

            @Override
            public void setProgress(int progress) {

            }

        });
        // Each download gets its own new single-thread executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Chooses the album directory by the app code, with one path for "pps" and a default for every
     * other code.
     */
    public String getAlbumDir() {
        final String appCode = CommonUtils.getLekuAppCode();
        String filePathCamera = "/sdcard/HMQ/人人韩剧";
        if ("pps".equals(appCode)) {
            filePathCamera = "/sdcard/WTK/玩图控";
        }
        return filePathCamera;
    }

    /**
     * Only .mp4 is matched with its dot; the others match a bare ending, so any URL ending in jpg
     * gives .jpg, and unknown endings such as jpeg or webp also fall back to .jpg.
     */
    private String getSuffix(String img) {
        if (img.endsWith(".mp4")) {
            return ".mp4";
        } else if (img.endsWith("jpg")) {
            return ".jpg";
        } else if (img.endsWith("gif")) {
            return ".gif";
        } else if (img.endsWith("png")) {
            return ".png";
        }
        return ".jpg";
    }

    /**
     * Unlike share(int), this runs in local and online mode alike and opens a chooser panel
     * listing every entry of shareList.
     */
    private void share() {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
        String shareUrl = mBean.img.replace(Constants.LEKU_REFERER, "http://media.example/");
        if (mBean.img.endsWith(".mp4")) {
            String url = "http://share-host.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img);
            UMWeb web = new UMWeb(url);
            web.setTitle(mActivity.getString(R.string.share_title));//标题
            String videoThumb = VideoThumb.get(mBean.img);
            if (videoThumb != null) {
                UMImage image = new UMImage(mActivity, new File(videoThumb));//缩略图
                web.setThumb(image);
            }
            web.setDescription(mActivity.getString(R.string.share_desc));//描述
            new ShareAction(mActivity)
                    .setDisplayList(shareList)
                    .withMedia(web)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .open();
        } else {
            UMImage image = new UMImage(mActivity, shareUrl);//网络图片
            new ShareAction(mActivity)
                    .setDisplayList(shareList)
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .open();
        }
    }

    /**
     * Must run after the surface exists, since the player's display is bound to mSurfaceView's
     * holder.
     */
    private void play(int msec) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> map = new HashMap<>();
            // The media request carries a Referer header taken from Constants.LEKU_REFERER.
            map.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), map);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PrepareListener(msec));// 注册一个监听器
            mediaPlayer.setLooping(true);
            // Prepares without blocking; PrepareListener starts playback, and looping replays the
            // video. Any exception above is only printed, leaving nothing on the surface.
            mediaPlayer.prepareAsync(); // 进行缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for actions the dialog leaves to its owner, each given the shown bean where
     * relevant.
     */
    public interface ClickListenerInterface {
        void close();

        void useTemplate(TemplateListEntity.DataBean bean);

        void deleteTemplate(TemplateListEntity.DataBean bean);
    }

    /**
     * Releasing and nulling the player lets a later play tap build a new one and stops further use
     * of the released instance.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Carries the start offset from play into the prepared callback.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            // Playback starts first and then seeks when the offset is above 0; an offset of 0
            // plays from the start.
            mediaPlayer.start();// 开始播放
            if (position > 0) {// 如果不是从头播放
                mediaPlayer.seekTo(position);
            }

        }
    }
}
