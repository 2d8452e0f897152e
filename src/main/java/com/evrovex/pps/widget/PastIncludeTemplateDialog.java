/*
 * Shows one past-include entry in a full-screen dialog and lets the user download it, share it,
 * like it or play it when it is a video. The constructor stores the activity and the entry bean,
 * and `onCreate` builds the views, sizes the preview to the entry's aspect rate and fills in time,
 * author and like state. Clicks all pass through `onClick`. Download and share both go through a
 * permission check and a background file task, and sharing then opens a share panel from the
 * downloaded file. Likes are applied to the bean at once and rolled back if the request fails, and
 * every change is reported to an optional listener. Video playback uses one `MediaPlayer` bound to
 * a `SurfaceView`, and `dismiss` releases it.
 */
package com.evrovex.pps.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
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
import java.util.Map;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastIncludeTemplateDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity, used for inflation, display metrics, strings, permissions, downloads and
     * sharing.
     */
    private Activity mActivity;
    /**
     * Stays null until the first play tap; `play()` uses the null check to build the player only
     * once, and `dismiss` releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Playback offset in milliseconds, saved when the surface is destroyed mid-play and used once
     * on the next surface creation, then reset to 0.
     */
    private int position;
    private ImageView mCloseIV;
    private ImageView mDownloadIV;
    private ImageView mPlayIV, mImageView, mPraiseIV, mShareIV;
    private TextView mPraiseTV, mTimeTV;
    private SurfaceView mSurfaceView;
    private View mRootView;
    /**
     * Entry being shown; the like flow changes its `ispraise` and `praisenum` in place, so the
     * caller's object sees the new values.
     */
    private PastIncludeEntity.DataBean mBean;
    private RelativeLayout.LayoutParams surfaceParams;
    /**
     * Order matters: it is the platform list shown in the share panel, and `share(int)` indexes
     * into it.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    /**
     * Set by `doDownload` to the download target path, then read in `onComplete` to move the file
     * and in `getDownloadImagePath` to take its file name.
     */
    String mSavePath = "";
    private LinearLayout mDescLL;

    private TextView mTvTitle;
    private OnPraiseListener mOnPraiseListener;

    /**
     * Uses the `templatDialog` style; nothing is inflated here, because the views are built in
     * `onCreate`.
     */
    public PastIncludeTemplateDialog(Activity activity, PastIncludeEntity.DataBean bean) {
        super(activity, R.style.templatDialog);
        this.mActivity = activity;
        this.mBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the views here rather than in the constructor means `getWindow()` and the
        // content view are ready when `init` needs them.
        init();
    }

    public void init() {
        setCancelable(true);
        View root = LayoutInflater.from(mActivity).inflate(R.layout.pps_past_include_template_dialog, null);
        setContentView(root);
        // `initUI` must run first, since `initData` and `setDescData` use the view fields it
        // assigns.
        initUI(root);
        initData();
        setDescData();
    }

    /**
     * Fills time, author name and the like icon and count. A non-numeric `addtime` throws in
     * `Long.valueOf`, and the shared catch then also skips the title and like setup.
     */
    private void setDescData() {
        try {
            if (mBean.addtime != null) {
                mTimeTV.setText(DateUtils.formatDate(Long.valueOf(mBean.addtime)));
            }
            mTvTitle.setText(mBean.username);
            // `isInit` true sets the icon without notifying `mOnPraiseListener`.
            setPraiseUI(mPraiseIV, mPraiseTV, mBean, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the preview image, stretches the dialog window to the full display size and sizes the
     * image and video surface to match the entry's aspect rate. It also shows the play button only
     * for video URLs. Any exception is printed and the rest of the setup is skipped.
     */
    private void initData() {
        try {
            String url = mBean.img;
            if (url.endsWith(".mp4")) {
                // 视频
                String thumbPath = VideoThumb.get(url);
                // If no thumbnail is available, the `.mp4` URL itself is passed to the image
                // loader.
                if (thumbPath != null) {
                    url = thumbPath;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, url, mImageView);
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //窗口的宽度
            int width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            //窗口高度
            int height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            lp.width = width;
            lp.height = height;
            // The window becomes display-sized, and the per-rate widths below are taken from
            // `lp.width` minus fixed side space.
            window.setAttributes(lp);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Image and surface get the same size so the video covers the preview exactly. For
            // example, if the width is 1080 and `dip2px(142)` gives 426, the content is 654 wide;
            // a 3:4 rate makes it 654*4/3 = 872 high. Rates not listed keep the layout's own
            // sizes.
            if ("1:1".equals(mBean.rate)) {
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = lp.width - DensityUtil.dip2px(142);
                imageParams.height = lp.width - DensityUtil.dip2px(142);
                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19),
                        DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceViewParams.height = lp.width - DensityUtil.dip2px(142);
            } else if ("3:4".equals(mBean.rate)) {
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = lp.width - DensityUtil.dip2px(142);
                imageParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19),
                        DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = lp.width - DensityUtil.dip2px(142);
                imageParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {
                imageParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                imageParams.width = lp.width - DensityUtil.dip2px(200);
                imageParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
                surfaceViewParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19),
                        DensityUtil.dip2px(41), 0);
                surfaceViewParams.width = lp.width - DensityUtil.dip2px(200);
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
            }
            if (mBean.img.endsWith(".mp4")) {
                mPlayIV.setVisibility(View.VISIBLE);
            } else {
                mPlayIV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and routes all clicks to `onClick`. The like icon starts with this dialog
     * as its listener, and that listener is replaced on the first like tap.
     */
    private void initUI(View root) {
        try {
            mCloseIV = (ImageView) root.findViewById(R.id.close);
            mRootView = root.findViewById(R.id.rl_wrapper_root);
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) root.findViewById(R.id.surfaceView);
            mImageView = (ImageView) root.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) root.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) root.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) root.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) root.findViewById(R.id.tv_time);
            mDescLL = (LinearLayout) root.findViewById(R.id.ll_desc);
            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            mPraiseIV.setOnClickListener(this);
            mDescLL.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional; it receives the new like state after each toggle, including a rollback.
     */
    public void setOnPraiseListener(OnPraiseListener onPraiseListener){
        mOnPraiseListener = onPraiseListener;
    }

    /**
     * Replaces the icon's click listener with one that runs the optimistic like flow, so after the
     * first tap `onClick` is no longer involved for this icon. With no network only a toast is
     * shown and the bean is left unchanged.
     */
    private void setPraiseListener(ImageView praiseIV, TextView praiseTV, PastIncludeEntity.DataBean dataBean) {
        praiseIV.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                // 预设置点赞成功
                presupposePraiseSuccess(praiseIV, praiseTV, dataBean);
                // 联网请求点赞
                requestPraise(praiseIV, praiseTV, dataBean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * Sends the like or unlike for `dataBean.mid`. The status comes from the state already flipped
     * by `presupposePraiseSuccess`, so a new like sends "1" and an unlike sends "0". The network
     * call runs on the io scheduler and the result is handled on the main thread.
     */
    private void requestPraise(ImageView praiseIV, TextView praiseTV, PastIncludeEntity.DataBean dataBean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", dataBean.mid);
        map.put("status", dataBean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi().praise(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A `busCode` of "0" means success; the toast reflects the state the user just
                    // chose.
                    if (TextUtils.equals("0", result.busCode)) {
                        if (dataBean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        // Calling `presupposePraiseSuccess` again flips the bean back. For
                        // example, count 11 liked returns to 10 not liked, and the listener is
                        // told the restored state.
                        CustomToask.showToast(result.busMsg);
                        // 点赞失败则取消预设置
                        presupposePraiseSuccess(praiseIV, praiseTV, dataBean);
                    }
                }, error -> {
                    error.printStackTrace();
                    // 点赞失败则取消预设置
                    presupposePraiseSuccess(praiseIV, praiseTV, dataBean);
                });
    }

    /**
     * Toggles the like flag and moves the count by one in the matching direction, then redraws.
     * Calling it twice restores the original values, which the rollback depends on.
     */
    private void presupposePraiseSuccess(ImageView praiseIV, TextView praiseTV, PastIncludeEntity.DataBean dataBean) {
        dataBean.ispraise = !dataBean.ispraise;
        if (dataBean.ispraise) {
            dataBean.praisenum++;
        } else {
            dataBean.praisenum--;
        }
        setPraiseUI(praiseIV, praiseTV, dataBean, false);
    }

    /**
     * The count is formatted with the `wan` unit string. Only the non-init path notifies
     * `mOnPraiseListener`, so showing the first state never fires the callback.
     */
    private void setPraiseUI(ImageView praiseIV, TextView praiseTV, PastIncludeEntity.DataBean dataBean, boolean isInit) {
        praiseTV.setText(NumberUtils.formatWan(dataBean.praisenum, mActivity.getString(R.string.wan)));
        if (isInit) {
            if (dataBean.ispraise) {
                praiseIV.setImageResource(R.drawable.praised);
            } else {
                praiseIV.setImageResource(R.drawable.praise);
            }
        } else {
            if (dataBean.ispraise) {
                mOnPraiseListener.onPraise(true);
                praiseIV.setImageResource(R.drawable.praised);
            } else {
                mOnPraiseListener.onPraise(false);
                praiseIV.setImageResource(R.drawable.praise);
            }
        }
    }

    private void share(int id) {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + id);

        final String shareImgUrl = mBean.img.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        if (mBean.img.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));//标题
            web.setThumb(new UMImage(mActivity, new File(VideoThumb.get(mBean.img))));  //缩略图
            web.setDescription(mActivity.getString(R.string.share_desc));//描述
            new ShareAction(mActivity)
                    .setPlatform(shareList[id])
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
            UMImage image = new UMImage(mActivity, shareImgUrl);
            new ShareAction(mActivity)
                    .setPlatform(shareList[id])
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

    /**
     * Tapping the outer wrapper or the close icon dismisses the dialog. The like branch installs
     * its own listener and fires it at once, so this first tap counts as a like toggle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_wrapper_root || id == R.id.close) {
            dismiss();
        } else if (id == R.id.iv_download) {
            download(false);
        } else if (id == R.id.iv_share) {
            // The dialog is dismissed before the download, which releases any playing video; the
            // share panel opens on the activity once the download completes.
            dismiss();
            download(true);
        } else if (id == R.id.iv_play) {
            play();
        } else if (id == R.id.iv_praise) {
            setPraiseListener(mPraiseIV, mPraiseTV, mBean);
            mPraiseIV.callOnClick();
        }
    }

    /**
     * Only video entries play. The first tap swaps the preview for the surface and registers
     * surface callbacks, and playback begins when the surface is created. Later calls do nothing
     * while the player exists, because the button is hidden by then.
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4")) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();

                    Log.d("TemplateDialog", "onclick play");
                    mSurfaceView.setVisibility(View.VISIBLE);
                    // Places the surface above the dialog window so the video is not hidden behind
                    // the dialog's views.
                    mSurfaceView.setZOrderOnTop(true);
                    mPlayIV.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    SurfaceHolder holder = mSurfaceView.getHolder();
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    holder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                                   int height) {
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            Log.d("TemplateDialog", "surfaceCreated");
                            // Passes the saved offset, then clears it so that only one later start
                            // resumes from it.
                            play(position);
                            position = 0;
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            Log.d("TemplateDialog", "surfaceDestroyed");
                            // Saves the position before stopping, so the next `surfaceCreated`
                            // resumes from it; a paused or not yet prepared player saves nothing.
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

    /**
     * Writing to external storage needs permission, so `doDownload` runs only through the
     * permission helper's callback.
     */
    private void download(final boolean isShare) {
        PermissionsUtils.checkPermissions(mActivity, () -> doDownload(isShare), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds the file name as mid plus suffix, for example mid "123" and a `.png` URL give
     * "123.png". A plain download stops if that name already exists in the album directory, while
     * sharing always downloads again. The task runs on a new single-thread executor.
     */
    private void doDownload(final boolean isShare) {
        try {
            String mImageName = getSuffix(mBean.img);
            mImageName = mBean.mid + mImageName;
            mSavePath = Constants.PPS_SD_DOWNLOAD + mImageName;
            String albumPath = getAlbumDir();
            File file = new File(albumPath, mImageName);
            if (file.exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
                return;
            }

            DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, mImageName);
            downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // Download and share are disabled while a task runs, so a second tap cannot
                    // start another download of the same file. They are enabled again in
                    // onComplete or onError.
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
                    // The file is moved before `share()` runs, because sharing reads it from the
                    // album path built by `getDownloadImagePath`.
                    FileUtils.moveFileToDCIM(mActivity, mSavePath);
                    if (isShare) {
                        share();
                    } else {
                        CustomToask.showToast("图片已保存相册玩图控目录下", Toast.LENGTH_LONG);
                    }
                    mDownloadIV.setClickable(true);
                    mShareIV.setClickable(true);
                }

                @Override
                public void onError() {
                    mDownloadIV.setClickable(true);
                    mShareIV.setClickable(true);
                }
            });
            downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one of two album directories depending on the app code. It must match the choice in
     * `getDownloadImagePath`, or the duplicate check would look in a different place from the
     * shared file.
     */
    public String getAlbumDir() {
        String albumDir = "";
        try {
            String appCode = CommonUtils.getLekuAppCode();
            if ("pps".equals(appCode)) {
                albumDir = "/sdcard/WTK/玩图控";
            } else {
                albumDir = "/sdcard/HMQ/人人韩剧";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albumDir;
    }

    /**
     * Picks the local file extension from the URL ending. Only `.mp4` is matched with its dot; the
     * image types are matched by their last letters.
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
     * Opens the share panel with every platform in `shareList`. A video is shared as a web page
     * with its thumbnail, title and description; an image is shared as the local file that was
     * just downloaded and moved.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");

            final String imgPath = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));//标题
                web.setThumb(new UMImage(mActivity, new File(VideoThumb.get(mBean.img))));  //缩略图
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
                UMImage image = new UMImage(mActivity, new File(imgPath));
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the album path of the downloaded file from the download file name, so it depends on
     * `mSavePath` having been set by `doDownload`.
     */
    private String getDownloadImagePath() {
        String shareImgPath = "";
        try {
            String downloadPath = "pps".equals(CommonUtils.getLekuAppCode()) ? "/sdcard/WTK/玩图控"
                    : "/sdcard/HMQ/人人韩剧";
            shareImgPath = downloadPath + File.separator + new File(mSavePath).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareImgPath;
    }

    /**
     * `reset` first returns the player to its idle state, which `setDataSource` needs, including
     * after `surfaceDestroyed` has stopped it. The video is requested with a Referer header, bound
     * to the surface and set to loop.
     */
    private void play(int position) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String, String> map = new HashMap<>();
            map.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), map);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // The offset is copied into the listener here, because the caller sets the field to 0
            // right after this returns.
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));    //注册一个监听器
            mediaPlayer.setLooping(true);
            // prepareAsync() buffers in the background; playback starts in onPrepared.
            mediaPlayer.prepareAsync();//缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is released after the window closes, and the field is nulled so a later `play()`
     * would build a new player.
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
     * Starts playback once buffering ends and seeks only for a positive saved offset, so a first
     * play starts from the beginning.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Called from `setPraiseUI` with the bean's new like state each time the user toggles or a
     * failed request rolls the state back.
     */
    public interface OnPraiseListener{
        void onPraise(boolean isPraise);
    }
}
