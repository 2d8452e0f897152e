/*
 * Shows a preview dialog for one template item, which is an image or an mp4 video, and offers
 * close, video playback, download, share and "use template" actions. On create, init builds the
 * view, initUI binds the views and routes every tap to onClick, and initData fills the name and
 * preview and sizes the preview by the item's rate. Playback is two-phase: play() creates the
 * MediaPlayer once and shows the SurfaceView; the surface callback then calls play(int), and
 * PrepareListener starts the video. Download and share share mSavePath: doDownload sets it, and
 * share() rebuilds the album path from it once the download completes. dismiss releases the
 * player.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 使用模板的 dialog
 */

public class UseTemplateDialog extends Dialog implements
        android.view.View.OnClickListener {

    private static int DURATION = 150;
    /**
     * Created lazily by play() on the first tap and set back to null by dismiss; play() relies on
     * the null check so it creates only one player.
     */
    private MediaPlayer mediaPlayer = null;

    private ImageView mCloseIV;
    private ImageView mImageView;
    private ImageView mPlayIV;
    private View mRootView;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private SurfaceView mSurfaceView;
    private TextView mNameTV;
    private TextView mUseTemplateTV;

    /**
     * Offset in milliseconds saved when the surface is destroyed mid-playback; the next
     * surfaceCreated resumes from it and then resets it to 0.
     */
    private int position;
    private RelativeLayout.LayoutParams lp;

    private TemplateLibraryEntity.MouldListBean mBean;

    /**
     * Order matters for share(int), which indexes this array (valid indexes 0 to 4); share()
     * offers all five entries in the share panel.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    /**
     * Empty until doDownload runs, then Constants.PPS_SD_DOWNLOAD plus mid plus suffix; read by
     * the completion callback and by getDownloadImagePath.
     */
    String mSavePath = "";
    private Activity mActivity;

    /**
     * Only stores the activity and the bean; views are built later in onCreate. The activity is
     * used for inflating, toasts and starting intents, and the bean supplies img, desc, rate and
     * mid.
     */
    public UseTemplateDialog(Activity activity, TemplateLibraryEntity.MouldListBean bean) {
        super(activity, R.style.templatDialog);
        mActivity = activity;
        mBean = bean;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The view is inflated with the activity's inflater so it picks up the activity's theme.
        View v = inflater.inflate(R.layout.pps_use_template_dialog, null);

        // Must run before initUI, which looks up the download and share icons through the dialog's
        // own findViewById and so needs the content view already set.
        setContentView(v);
        initUI(v);
        initData();
    }

    private void initData() {
        try {
            mNameTV.setText(mBean.desc);
            String url = mBean.img;
            if (url.endsWith(".mp4")) {
                String netImageThumbPath = VideoThumb.get(url);
                if (netImageThumbPath != null) {
                    url = netImageThumbPath;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, url, mImageView);
            // The dialog window is stretched to the full display size, so wl.width below is the
            // screen width in pixels.
            android.view.WindowManager.LayoutParams wl;
            Window window = getWindow();
            wl = window.getAttributes();
            // 获得主窗体的大小
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            wl.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            wl.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            window.setAttributes(wl);

            // The image and the surface get identical geometry so the video plays in exactly the
            // rectangle the preview occupied; a rate outside these four keeps the XML sizes.
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Worked example: with a screen width of 1080 and dip2px(142) returning 426, the box
            // is 654 by 654.
            if ("1:1".equals(mBean.rate)) {
                lp1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp1.width = wl.width - DensityUtil.dip2px(142);
                lp1.height = wl.width - DensityUtil.dip2px(142);

                lp2.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp2.width = wl.width - DensityUtil.dip2px(142);
                lp2.height = wl.width - DensityUtil.dip2px(142);
            } else if ("3:4".equals(mBean.rate)) {
                lp1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp1.width = wl.width - DensityUtil.dip2px(142);
                lp1.height = (wl.width - DensityUtil.dip2px(142)) * 4 / 3;

                lp2.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp2.width = wl.width - DensityUtil.dip2px(142);
                lp2.height = (wl.width - DensityUtil.dip2px(142)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {
                lp1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp1.width = wl.width - DensityUtil.dip2px(142);
                lp1.height = (wl.width - DensityUtil.dip2px(142)) * 3 / 4;

                lp2.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                lp2.width = wl.width - DensityUtil.dip2px(142);
                lp2.height = (wl.width - DensityUtil.dip2px(142)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {
                lp1.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                lp1.width = wl.width - DensityUtil.dip2px(200);
                lp1.height = (wl.width - DensityUtil.dip2px(200)) * 16 / 9;

                lp2.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                lp2.width = wl.width - DensityUtil.dip2px(200);
                lp2.height =  (wl.width - DensityUtil.dip2px(200)) * 16 / 9;
            }
            // The play button appears only for mp4 items, matching play(), which ignores every
            // other URL.
            if (mBean.img.endsWith(".mp4")) {
                mPlayIV.setVisibility(View.VISIBLE);
            } else {
                mPlayIV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception, for example a null img, skips the remaining steps and leaves the
            // dialog only partly filled.
            e.printStackTrace();
        }
    }

    /**
     * All clickable views, including the full-size root wrapper, report to onClick, so tapping
     * outside the content also closes the dialog.
     */
    private void initUI(View v) {
        try {
            mCloseIV = (ImageView) v.findViewById(R.id.close);
            mRootView = v.findViewById(R.id.rl_wrapper_root);
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) v.findViewById(R.id.surfaceView);
            mImageView = (ImageView) v.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) v.findViewById(R.id.iv_play);
            mNameTV = (TextView) v.findViewById(R.id.tv_name);
            mUseTemplateTV = (TextView) v.findViewById(R.id.tv_use_template);

            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            v.findViewById(R.id.tv_use_template).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares straight to the single platform shareList[index], without a picker. A video is shared
     * as a web page and an image as its remote URL. An index outside 0 to 4 throws.
     */
    private void share(int index) {
        MobclickAgent.onEvent(mActivity,"pps_jietu_share","type-"+index);
        // String.replace swaps every occurrence of the referer prefix; if img lacks the prefix,
        // the URL is used unchanged.
        String netImagePath = mBean.img.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        UMImage image = null;
        if (mBean.img.endsWith(".mp4")) {
            UMWeb mWeb  = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            mWeb.setTitle(mActivity.getString(R.string.share_title));
            String videoThumb = VideoThumb.get(mBean.img);
            if (videoThumb != null) {
                mWeb.setThumb(new UMImage(mActivity, new File(videoThumb)));
            }
            mWeb.setDescription(mActivity.getString(R.string.share_desc));

            // The callbacks only toast on success or failure; start and cancel are silent.
            UMShareListener listener = new UMShareListener() {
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
            };
            new ShareAction(mActivity).setPlatform(shareList[index])
                    .withMedia(mWeb)
                    .setCallback(listener).share();
        } else {
            image = new UMImage(mActivity, netImagePath);
            UMShareListener listener = new UMShareListener() {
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
            };
            new ShareAction(mActivity).setPlatform(shareList[index])
                    .withMedia(image)
                    .setCallback(listener).share();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            // Closing goes through the overridden dismiss, so a playing video is released too.
            dismiss();
        } else if (id == R.id.iv_download) {
            download(false);
        } else if (id == R.id.iv_share) {
            // The dialog closes first; the share panel opens later from the download completion
            // callback.
            dismiss();
            download(true);
        } else if (id == R.id.iv_play) {
            play();
        } else if (id == R.id.tv_use_template) {
            userTemplate();
        }
    }

    /**
     * Shows a pending dialog and fetches the template by mid on the io scheduler, then handles the
     * result on the main thread. The pending dialog is closed on both the success path and the
     * error path; errors are only printed.
     */
    private void userTemplate() {
        AlertDialog pd = DialogShower.showPending(mActivity);
        RetrofitHelper.getPPSServiceApi().getTemplateData(mBean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    pd.dismiss();
                    // Reported for every response, before busCode is checked.
                    StatisticsUtils.report("pps_tp",mBean.mid,mBean.desc);
                    // Only busCode "0" with non-empty content opens ChooseMultiImgActivity with
                    // the rate and content extras. Otherwise the user sees a toast with the
                    // empty-content message or the server's busMsg.
                    if ("0".equals(entity.busCode)) {
                        if (!TextUtils.isEmpty(entity.content)) {
                            Intent intent = new Intent(mActivity, ChooseMultiImgActivity.class);
                            intent.putExtra("rate", mBean.rate);
                            intent.putExtra("content", entity.content);
                            mActivity.startActivity(intent);
                            dismiss();
                        } else {
                            CustomToask.showToast("模板内容为空，请使用其他模板");
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }

                }, e -> {
                    pd.dismiss();
                    e.printStackTrace();
                });
    }

    /**
     * Only the first tap on an mp4 does anything, because later taps find mediaPlayer already set.
     * Playback does not start here: making the surface visible triggers surfaceCreated, which
     * calls play(int).
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4")) {
                if (mediaPlayer == null) {//注意初始化一次
                    mediaPlayer = new MediaPlayer();
                    Log.d("TemplateDialog", "onclick play");
                    mSurfaceView.setVisibility(View.VISIBLE);
                    // Places the surface above the dialog window so the video is not hidden behind
                    // it.
                    mSurfaceView.setZOrderOnTop(true);
                    mPlayIV.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);

                    SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                    // This surface type is deprecated and has no effect on current Android
                    // versions.
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            Log.d("TemplateDialog", "surfaceCreated");
                            // Consumes the saved offset and then clears it, so a surface
                            // re-creation without a new save starts from the beginning.
                            play(position);
                            position = 0;
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            Log.d("TemplateDialog", "surfaceDestroyed");
                            // The offset is saved only while the video is playing; play(int)
                            // resets the player on the next creation, so the stopped state is safe
                            // to reuse.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                position = mediaPlayer.getCurrentPosition();
                                mediaPlayer.stop();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(boolean isShare) {
        // doDownload runs only from the permission-granted callback.
        PermissionsUtils.checkPermissions(mActivity, () -> doDownload(isShare), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * For mid "123" and img ending "a.png", fileName is "123.png" and mSavePath is PPS_SD_DOWNLOAD
     * + "123.png". An existing album copy blocks a plain download, but a share downloads again
     * anyway.
     */
    private void doDownload(boolean isShare) {
        try {
            String suffix = getSuffix(mBean.img);

            String fileName = mBean.mid + suffix;
            mSavePath = Constants.PPS_SD_DOWNLOAD + fileName;

            String photoAlbumDir = getAlbumDir();
            File dstFile = new File(photoAlbumDir, fileName);
            if (dstFile.exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
                return;
            }
            // The completion callback hands mSavePath to moveFileToDCIM, so the code relies on the
            // task writing fileName at that path.
            DownLoaderFileTask downLoaderSplashImage = new DownLoaderFileTask(mBean.img, mActivity, fileName);
            downLoaderSplashImage.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // Both buttons are disabled so a second download cannot start until onComplete
                    // re-enables them.
                    mDownloadIV.setClickable(false);
                    mShareIV.setClickable(false);
                }

                @Override
                public void setMaxProgress(int max) {

                }

                @Override
                public void setProgress(int progress) {
                }

                @Override
                public void onComplete() {
                    // The move must finish before share(), which reads the file from the album
                    // directory.
                    FileUtils.moveFileToDCIM(mActivity, mSavePath);
                    if (isShare) {
                        share();
                    } else {
                        CustomToask.showToast("图片已保存相册玩图控目录下", 1);
                    }
                    mDownloadIV.setClickable(true);
                    mShareIV.setClickable(true);
                }

                @Override
                public void onError() {
                    CustomToask.showToastInThread("下载失败");
                }
            });
            // Each download gets a fresh single-thread executor.
            downLoaderSplashImage.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App code "pps" selects one directory, and any other value, including null, selects the
     * other. getDownloadImagePath repeats this choice, so the two must change together.
     */
    public String getAlbumDir() {
        String dir = "";
        try {
            if ("pps".equals(CommonUtils.getLekuAppCode())) {
                dir = "/sdcard/WTK/玩图控";
            } else {
                dir = "/sdcard/HMQ/人人韩剧";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Only mp4 is matched with its dot; the others match by ending, so "a.jpeg" falls through to
     * the final return. A null url throws, is caught and also reaches that return.
     */
    private String getSuffix(String url) {
        try {
            if (url.endsWith(".mp4")) {
                return ".mp4";
            } else if (url.endsWith("jpg")) {
                return ".jpg";
            } else if (url.endsWith("gif")) {
                return ".gif";
            } else if (url.endsWith("png")) {
                return ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "jpg";
    }

    /**
     * Runs after a successful share download and opens the share panel with all five platforms. A
     * video is shared as a web link with its thumbnail when one exists; otherwise the local album
     * file is shared.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity,"pps_jietu_share","dialog_share");
            // This is the album directory plus the name part of mSavePath, the same path
            // doDownload checked as dstFile, e.g. albumDir/123.png.
            String shareImagePath = getDownloadImagePath();
            UMImage image = null;
            if (mBean.img.endsWith(".mp4")) {

                // The page id is derived from the video URL through Utils.getNameByUrl.
                UMWeb mWeb  = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                mWeb.setTitle(mActivity.getString(R.string.share_title));
                String videoThumb = VideoThumb.get(mBean.img);
                if (videoThumb != null) {
                    mWeb.setThumb(new UMImage(mActivity, new File(videoThumb)));
                }
                mWeb.setDescription(mActivity.getString(R.string.share_desc));

                UMShareListener listener = new UMShareListener() {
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
                };
                // setDisplayList with open shows a picker, unlike share(int), which uses
                // setPlatform with share.
                new ShareAction(mActivity).setDisplayList(shareList)
                        .withMedia(mWeb)
                        .setCallback(listener).open();
            } else {
                image = new UMImage(mActivity, new File(shareImagePath));
                UMShareListener listener = new UMShareListener() {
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
                };
                new ShareAction(mActivity).setDisplayList(shareList)
                        .withMedia(image)
                        .setCallback(listener).open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getDownloadImagePath() {
        String dir = "";
        try {
            String appCode = CommonUtils.getLekuAppCode();
            if ("pps".equals(appCode)) {
                dir = "/sdcard/WTK/玩图控";
            } else {
                dir = "/sdcard/HMQ/人人韩剧";
            }
            // If mSavePath is still empty, getName returns an empty string and the path ends with
            // the separator.
            dir = dir + File.separator + new File(mSavePath).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dir;
    }

    /**
     * reset returns the player to its idle state, so it can be reconfigured after a stop or an
     * earlier prepare. The Referer header is sent with the video request, and looping makes the
     * clip repeat.
     */
    private void play(int position) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();//把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);
            // The data source is a network URL, so prepareAsync() buffers it in the background.
            mediaPlayer.prepareAsync();//prepare之后自动播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the resume offset captured when play(int) ran, so later changes to the outer position
     * field do not affect this prepare.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            mediaPlayer.start();//实现播放视频
            // Playback starts first and then seeks; an offset of 0 plays from the start without a
            // seek.
            if (position > 0) {//如果不是从头播放
                mediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first; the player is then released and cleared, so a later play() on
        // a reshown dialog builds a new one.
        super.dismiss();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
