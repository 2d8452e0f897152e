/*
 * Shows one template item, either an image or an mp4 video, in a full-screen dialog with its
 * title, time and praise count. The same dialog handles close, play, download and share, and
 * passes edit, delete and shift to a listener. onCreate inflates the layout, binds the views,
 * sizes the preview to the item's aspect ratio and fills in the text. Video plays on a SurfaceView
 * through a MediaPlayer that is created on the first play tap and released on dismiss; the
 * position field carries the playback offset across surface re-creation. Download and share both
 * go through a permission check and a background download task. After that they either show a
 * toast or open the share panel, and they share the mSavePath that doDownload sets.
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
import com.evrovex.pps.network.entity.SpecialDetailEntity;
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

/**
 * The dialog registers itself as the click listener for every tappable view, and onClick
 * dispatches by view id.
 */
public class SelectTemplateDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private TextView mTitleTV;
    private TextView mPublishFormTV;
    private View mRootView;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private ImageView mCloseIV;
    private SurfaceView mSurfaceView;
    private ImageView mImageView;
    private ImageView mPlayIV;
    private ImageView mPraiseIV;
    private TextView mPraiseTV;
    private TextView mTimeTV;
    private TextView mEditTV;

    private SpecialDetailEntity.MouldListBean mBean;
    private MediaPlayer mediaPlayer = null;
    /**
     * Order matters: share(int) indexes this array directly, from 0 for WEIXIN to 4 for QQ.
     * share() passes the whole array as the platforms shown in the panel.
     */
    private SHARE_MEDIA shareList[] = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    /**
     * doDownload sets this to the download-directory path of the current file, and
     * getDownloadImagePath takes its file name from it. It stays empty until a download has been
     * started.
     */
    String mSavePath = "";
    private ClickListenerInterface mListener;

    public SelectTemplateDialog(Activity activity, SpecialDetailEntity.MouldListBean bean) {
        // The style sets the window's look; initData later overwrites the width and height.
        super(activity, R.style.templatDialog);
        this.mActivity = activity;
        this.mBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The order is required. setContentView must run before initUI because the download and share
     * icons are looked up through the dialog's own findViewById, which sees only content already
     * set. initData and the text setters need the bound views.
     */
    public void init() {
        setCancelable(true);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pps_select_template_dialog, null);
        setContentView(view);

        initUI(view);
        initData();
        setTitleName();
        setDescData();
    }

    /**
     * themedesc wins as the title. Without it the publish-form label is hidden and desc is used if
     * present; with neither, the title keeps its layout text.
     */
    private void setTitleName() {
        try {
            if (!TextUtils.isEmpty(mBean.themedesc)) {
                mTitleTV.setText(mBean.themedesc);
            } else {
                mPublishFormTV.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mBean.desc)) {
                    mTitleTV.setText(mBean.desc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDescData() {
        try {
            // An addtime of 0 means no time, so the time view keeps its layout text.
            if (mBean.addtime != 0) {
                mTimeTV.setText(DateUtils.formatDate(mBean.addtime));
            }
            // The praise count goes through formatWan together with the localized unit string, so
            // large counts show in that unit rather than as raw digits.
            mPraiseTV.setText(NumberUtils.formatWan(mBean.praisenum, mActivity.getString(R.string.wan)));
            if (mBean.ispraise) {
                mPraiseIV.setImageResource(R.drawable.praised);
            } else {
                mPraiseIV.setImageResource(R.drawable.praise);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            String url = mBean.img;
            // For video the preview shows a thumbnail path from VideoThumb.get when it returns
            // one. Otherwise the mp4 URL itself goes to the image loader.
            if (url.endsWith(".mp4")) {
                String temp = VideoThumb.get(url);
                if (temp != null) {
                    url = temp;
                }
            }

            ImageUtils.showVerticalRadius5(mActivity, url, mImageView);
            Window dialog = getWindow();
            WindowManager.LayoutParams p = dialog.getAttributes();

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The dialog window is stretched to the full display size, and that width is the base
            // for all preview sizes below.
            p.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            p.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

            dialog.setAttributes(p);
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // In each case image and surface get identical size and margins, so the video takes
            // exactly the thumbnail's place. For example, if the width is 1080 and dip2px(142)
            // yields 426, a 1:1 item is 654 by 654. Any other rate value leaves the layout's own
            // sizes.
            if ("1:1".equals(mBean.rate)) {
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = p.width - DensityUtil.dip2px(142);
                imgParams.height = p.width - DensityUtil.dip2px(142);
                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = p.width - DensityUtil.dip2px(142);
                surfaceParams.height = p.width - DensityUtil.dip2px(142);
            } else if ("3:4".equals(mBean.rate)) {
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = p.width - DensityUtil.dip2px(142);
                imgParams.height = (p.width - DensityUtil.dip2px(142)) * 4 / 3;
                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = p.width - DensityUtil.dip2px(142);
                surfaceParams.height = (p.width - DensityUtil.dip2px(142)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = p.width - DensityUtil.dip2px(142);
                imgParams.height = (p.width - DensityUtil.dip2px(142)) * 3 / 4;
                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = p.width - DensityUtil.dip2px(142);
                surfaceParams.height = (p.width - DensityUtil.dip2px(142)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {
                imgParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                imgParams.width = p.width - DensityUtil.dip2px(200);
                imgParams.height = (p.width - DensityUtil.dip2px(200)) * 16 / 9;
                surfaceParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                surfaceParams.width = p.width - DensityUtil.dip2px(200);
                surfaceParams.height = (p.width - DensityUtil.dip2px(200)) * 16 / 9;
            }

            // The play button is shown only for mp4 items; play() also refuses anything else.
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
     * An exception here stops the binding partway, so later views stay unbound and without
     * listeners.
     */
    private void initUI(View view) {
        try {
            mTitleTV = view.findViewById(R.id.tv_title);
            mPublishFormTV = view.findViewById(R.id.tv_publish_form);
            mCloseIV = view.findViewById(R.id.close);
            mRootView = view.findViewById(R.id.rl_wrapper_root);
            // These two go through the dialog rather than the inflated view, so they depend on
            // setContentView having run first.
            mDownloadIV = findViewById(R.id.iv_download);
            mShareIV = findViewById(R.id.iv_share);
            mSurfaceView = view.findViewById(R.id.surfaceView);
            mImageView = view.findViewById(R.id.iv_image);
            mPlayIV = view.findViewById(R.id.iv_play);
            mPraiseIV = view.findViewById(R.id.iv_praise);
            mPraiseTV = view.findViewById(R.id.tv_praise);
            mTimeTV = view.findViewById(R.id.tv_time);
            mEditTV = view.findViewById(R.id.tv_edit);
            // Edit is offered only when the item has an aspect ratio; both null and empty hide it.
            if (TextUtils.isEmpty(mBean.rate)) {
                mEditTV.setVisibility(View.GONE);
            }

            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            mPraiseIV.setOnClickListener(this);
            view.findViewById(R.id.tv_edit).setOnClickListener(this);
            view.findViewById(R.id.tv_delete).setOnClickListener(this);
            view.findViewById(R.id.tv_shift).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        this.mListener = clickListener;
    }

    /**
     * Shares straight to the single platform shareList[i], with no chooser panel, so i must be 0
     * to 4. Images are shared by remote URL with the Constants.LEKU_REFERER prefix swapped for
     * another host. Video is shared as a web page instead.
     */
    private void share(final int i) {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + i);
        String url = mBean.img.replace(Constants.LEKU_REFERER, "http://media.example/");
        if (mBean.img.endsWith(".mp4")) {
            // The page id is whatever Utils.getNameByUrl extracts from the mp4 URL. The thumbnail
            // is attached only when VideoThumb.get finds one.
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));
            String videoThumb = VideoThumb.get(mBean.img);
            if (videoThumb != null) {
                web.setThumb(new UMImage(mActivity, new File(videoThumb)));
            }
            web.setDescription(mActivity.getString(R.string.share_desc));

            new ShareAction(mActivity).setPlatform(shareList[i]).withMedia(web)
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
                    }).share();
        } else {
            UMImage image = new UMImage(mActivity, url);
            new ShareAction(mActivity).setPlatform(shareList[i]).withMedia(image)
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
                    }).share();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the root wrapper dismisses too, so any tap outside the inner controls closes the
        // dialog.
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            dismiss();
        } else if (id == R.id.iv_download) {
            download(false);
        } else if (id == R.id.iv_share) {
            // The dialog closes first, which also releases the player. The download still runs,
            // and its callbacks touch the icon views and open the share panel from the activity.
            dismiss();
            download(true);
        } else if (id == R.id.iv_play) {
            play();
        } else if (id == R.id.iv_praise) {

        } else if (id == R.id.tv_edit) {
            if (mListener != null) {
                mListener.edit();
            }
        } else if (id == R.id.tv_delete) {
            if (mListener != null) {
                mListener.delete();
            }
        } else if (id == R.id.tv_shift) {
            if (mListener != null) {
                mListener.shift();
            }
        }
    }

    /**
     * A player is made only for mp4 items and only when none exists, so repeated taps do nothing
     * until dismiss clears it. Playback does not start here; it waits for the surface callback
     * below.
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Places the surface above the dialog window so the video is not hidden behind it.
                mSurfaceView.setZOrderOnTop(true);
                mPlayIV.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                final SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // Resumes from the offset that surfaceDestroyed saved, then clears it. A
                        // later surface therefore starts from 0 unless a new offset was saved.
                        play(position);
                        position = 0;
                    }

                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The callback checks the field's player, so position is kept whenever it
                        // is playing.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(final boolean isShare) {
        // The download runs only once the storage-write permission is granted.
        PermissionsUtils.checkPermissions(mActivity, () -> doDownload(isShare), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void doDownload(final boolean isShare) {
        try {
            String suffix = getSuffix(mBean.img);
            // The saved name is mid plus suffix. mSavePath is set before any early return, so
            // share() can rebuild the same file name.
            mSavePath = Constants.PPS_SD_DOWNLOAD + mBean.mid + suffix;
            String path = getAlbumDir();
            File file = new File(path, mBean.mid + suffix);
            // Only a plain download is refused when the album already has the file; sharing always
            // downloads again.
            if (file.exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
                return;
            }

            DownLoaderFileTask task = new DownLoaderFileTask(mBean.img, mActivity, mBean.mid + suffix);
            task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // Both buttons stay disabled until completion or error, which blocks a second
                    // overlapping download.
                    mDownloadIV.setClickable(false);
                    mShareIV.setClickable(false);
                }

                @Override
                public void onComplete() {
                    // Moves the finished file from mSavePath into the album. share() then looks
                    // for it there by the same name.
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
                    // A failed download only re-enables the buttons; no message is shown.
                    mDownloadIV.setClickable(true);
                    mShareIV.setClickable(true);
                }

                @Override
                public void setMaxProgress(int max) {

                }

                @Override
                public void setProgress(int value) {

                }
            });
            // Each download gets a new single-thread executor, so downloads do not queue behind
            // other AsyncTasks.
            task.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAlbumDir() {
        try {
            // Picks one of two fixed album directories by whether the app code equals "pps";
            // returns "" on an exception.
            return "pps".equals(CommonUtils.getLekuAppCode()) ? "/sdcard/WTK/玩图控" : "/sdcard/HMQ/人人韩剧";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps the URL ending to a file suffix: "a.png" gives ".png". Only the mp4 test includes the
     * dot, so "xjpg" also gives ".jpg". An unmatched ending like "a.webp" falls through to "jpg",
     * which has no dot.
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
     * Opens the share panel listing every platform in shareList, unlike share(int). Images are
     * shared from the local downloaded file. Video is shared as a web page, so no file is needed
     * for it.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");

            // Computed before the branch but read only for images. It depends on mSavePath, so it
            // is meaningful only after doDownload.
            String downImagePath = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));
                String videoThumb = VideoThumb.get(mBean.img);
                if (videoThumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(videoThumb)));
                }
                web.setDescription(mActivity.getString(R.string.share_desc));

                new ShareAction(mActivity).setDisplayList(shareList).withMedia(web)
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
                        }).open();
            } else {
                UMImage image = new UMImage(mActivity, new File(downImagePath));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(image)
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
                        }).open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDownloadImagePath() {
        try {
            // The same directory choice as getAlbumDir. For example, an mSavePath ending in
            // "123.jpg" yields that directory plus the separator plus "123.jpg".
            String path = "pps".equals(CommonUtils.getLekuAppCode()) ? "/sdcard/WTK/玩图控" : "/sdcard/HMQ/人人韩剧";
            return path + File.separator + new File(mSavePath).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Playback offset in milliseconds. surfaceDestroyed writes it and surfaceCreated consumes it.
     */
    private int position;

    /**
     * Streams the mp4 with the Referer header and loops it. prepareAsync() buffers in the
     * background, and the prepared listener starts playback.
     */
    private void play(final int position) {
        try {
            Log.d("TemplateDialog", "play");
            // reset returns the player to idle, so the same instance can take a new data source
            // each time the surface is re-created.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> headers = new HashMap<String, String>();
            // The stream is requested with this Referer header on every play.
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);
            // Binds the player to the current surface holder; it must run after surfaceCreated,
            // which is where this method is called.
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the offset captured when play(int) ran. Clearing the outer field right after does not
     * affect this pending start.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            // Starts the field's player rather than the mp argument. It seeks only for positive
            // offsets, so a fresh play begins at 0.
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After release the field is nulled, so the next play tap builds a new player and
        // surfaceDestroyed's null check skips the released one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Callbacks for the edit, delete and shift buttons. The dialog only forwards them and does not
     * dismiss itself.
     */
    public interface ClickListenerInterface {

        void edit();

        void delete();

        void shift();

    }

}
