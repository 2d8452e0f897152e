/*
 * Shows a full-screen preview dialog for one campaign template entry, which is an image or an .mp4
 * video, with actions to close, save, share, play the video inline and toggle a praise. onCreate
 * calls init, which inflates the layout, binds views and listeners, sizes the preview from the
 * entry's rate and fills in the time, name and praise state. A praise tap flips the bean at once,
 * then calls the API and flips it back if the call fails. Download and share first check the
 * storage permission, run a DownLoaderFileTask and move the file into DCIM; share then opens the
 * Umeng share board. Video playback is started by the SurfaceHolder callbacks, and dismiss
 * releases the player.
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
import com.evrovex.pps.network.entity.CampaignMouldEntity;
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

public class CampaignTemplateDialog extends Dialog implements View.OnClickListener {

    /**
     * Created on the first play tap for a video. A non-null value also stops play() from setting
     * up a second time, and dismiss() releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    private SurfaceView mSurfaceView;

    private ImageView mImageView;
    private ImageView mCloseIV;
    private View mRootView;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private ImageView mPlayIV;
    private RelativeLayout.LayoutParams surfaceParams;
    private Activity mActivity;
    /**
     * share(int) picks a platform by index into this array, so its order decides the platform.
     * share() passes the whole array as the board's display list.
     */
    private SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    /**
     * Set by doDownload before the task starts. It is read later by onComplete for the DCIM move
     * and by getDownloadImagePath for the file name.
     */
    String mSavePath = "";
    /**
     * Playback offset in ms, saved when the surface is destroyed mid-play. It is handed to
     * play(int) on the next surfaceCreated and then reset to 0.
     */
    private int position;
    private TextView mTvTitle;
    private LinearLayout mDescLL;
    private TextView mTimeTV;
    private TextView mPraiseTV;
    private ImageView mPraiseIV;
    /**
     * The entry being shown. Praise toggles change its ispraise and praisenum in place, so whoever
     * holds the same bean sees the new state.
     */
    private CampaignMouldEntity.DataBean mBean;
    /**
     * setPraiseUI calls this listener with no null check on every praise change after setup. It
     * must be set through setOnPraiseListener before the user can tap praise.
     */
    private OnPraiseListener mOnPraiseListener;

    /**
     * Called with the new state after each toggle, including the reverse toggle when the server
     * rejects the request.
     */
    public interface OnPraiseListener {
        void onPraise(boolean isPraised);
    }

    /**
     * Only stores the activity and the bean. Views are inflated later, in onCreate.
     */
    public CampaignTemplateDialog(Activity activity, CampaignMouldEntity.DataBean bean) {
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
     * setContentView must run before initUI, because initUI looks views up through both the
     * inflated view and the dialog. initData and setDescData both need those bound views.
     */
    public void init() {
        setCancelable(true);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pps_past_include_template_dialog, null);
        setContentView(view);
        initUI(view);
        initData();
        setDescData();
    }

    /**
     * addtime is parsed as a decimal long. If it is not numeric, the throw skips the title and
     * praise setup as well, since one catch covers all three.
     */
    private void setDescData() {
        try {
            if (mBean.addtime != null) {
                mTimeTV.setText(DateUtils.formatDate(Long.valueOf(mBean.addtime)));
            }
            mTvTitle.setText(mBean.username);
            setPraiseUI(mPraiseIV, mPraiseTV, mBean, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            // If img is null, the endsWith call throws and the catch skips all the sizing and
            // play-icon logic below.
            String url = mBean.img;

            // For videos show the thumbnail if one is available
            if (url.endsWith(".mp4")) {
                String thumb = VideoThumb.get(url);
                if (thumb != null) {
                    url = thumb;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, url, mImageView);



            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);


            // The window is stretched to the full display size, and the preview is sized from this
            // width below.
            attributes.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            attributes.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            window.setAttributes(attributes);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams paramsSurfaceView = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // The image and the surface always get identical margins and sizes, so the video
            // covers the thumbnail exactly. If dip2px(142) gives 426 px, a 1080 px screen gives
            // width 654, and a 3:4 entry gets height 654 * 4 / 3 = 872. A rate outside these four
            // leaves the sizes from the layout XML.
            if ("1:1".equals(mBean.rate)) {
                layoutParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                layoutParams.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                layoutParams.height = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                paramsSurfaceView.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                paramsSurfaceView.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                paramsSurfaceView.height = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
            } else if ("3:4".equals(mBean.rate)) {
                layoutParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                layoutParams.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                layoutParams.height = (attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2)) * 4 / 3;
                paramsSurfaceView.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                paramsSurfaceView.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                paramsSurfaceView.height = (attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {
                layoutParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                layoutParams.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                layoutParams.height = (attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2)) * 3 / 4;
                paramsSurfaceView.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                paramsSurfaceView.width = attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2);
                paramsSurfaceView.height = (attributes.width - DensityUtil.dip2px(29 * 2 + 42 * 2)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {
                // The 9:16 case uses 41 dp side margins but subtracts 200 dp from the width. If
                // dip2px(200) is 600 on a 1080 px screen, the width is 480 and the height is 480 *
                // 16 / 9 = 853 after integer division.
                layoutParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                layoutParams.width = attributes.width - DensityUtil.dip2px(100 * 2);
                layoutParams.height = (attributes.width - DensityUtil.dip2px(100 * 2)) * 16 / 9;
                paramsSurfaceView.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                paramsSurfaceView.width = attributes.width - DensityUtil.dip2px(100 * 2);
                paramsSurfaceView.height = (attributes.width - DensityUtil.dip2px(100 * 2)) * 16 / 9;
            }
            // Only .mp4 entries get a play button. play() checks the same suffix again.
            if (mBean.img.endsWith(".mp4")) {
                mPlayIV.setVisibility(View.VISIBLE);
            } else {
                mPlayIV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI(View view) {
        try {
            // Both lookup styles find views here, because init already set this view as the
            // dialog's content.
            mCloseIV = (ImageView) view.findViewById(R.id.close);
            mRootView = view.findViewById(R.id.rl_wrapper_root);

            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            mImageView = (ImageView) view.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) view.findViewById(R.id.iv_play);

            mPraiseIV = (ImageView) view.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) view.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) view.findViewById(R.id.tv_time);
            mDescLL = (LinearLayout) view.findViewById(R.id.ll_desc);

            mCloseIV.setOnClickListener(this);
            // A tap on the wrapper background closes the dialog, the same as the close icon.
            mRootView.setOnClickListener(this);

            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);

            mPlayIV.setOnClickListener(this);
            mPraiseIV.setOnClickListener(this);
            // Giving the description area a listener makes it clickable, so taps there are
            // consumed instead of reaching the root's dismiss. onClick has no case for it.
            mDescLL.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnPraiseListener(OnPraiseListener listener) {
        this.mOnPraiseListener = listener;
    }

    /**
     * Installs a new click handler on the praise icon, replacing the dialog's own one; the first
     * tap installs it and forwards itself to it, and later taps go to it directly.
     */
    private void setPraiseListener(ImageView praiseIV, TextView praiseTV, CampaignMouldEntity.DataBean bean) {
        // When there is no network, the tap leaves the bean and the icon unchanged and only shows
        // a toast.
        praiseIV.setOnClickListener(v -> {
            if (CommonUtils.isNetworkAvailable()) {
                // The bean and the UI flip before the request, so requestPraise reads the state
                // after the flip.
                presupposePraiseSuccess(praiseIV, praiseTV, bean);
                requestPraise(praiseIV, praiseTV, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * This runs after the flip, so a tap that sets ispraise to true sends status "0" and one that
     * clears it sends "1". busCode "0" counts as success. Any other code, or a network error,
     * calls presupposePraiseSuccess again, which restores the flag and count and notifies the
     * listener a second time.
     */
    private void requestPraise(ImageView praiseIV, TextView praiseTV, CampaignMouldEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi()
                .praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((entity) -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        presupposePraiseSuccess(praiseIV, praiseTV, bean);
                    }
                }, (e) -> {
                    e.printStackTrace();
                    presupposePraiseSuccess(praiseIV, praiseTV, bean);
                });
    }

    /**
     * Toggles the praise flag and adjusts the count to match. For example, an unpraised entry with
     * praisenum 9 becomes praised with 10, and a second call restores 9.
     */
    private void presupposePraiseSuccess(ImageView praiseIV, TextView praiseTV, CampaignMouldEntity.DataBean bean) {
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(praiseIV, praiseTV, bean, false);
    }

    /**
     * isInit is true only from setDescData, which sets the icon without notifying the listener.
     * Every later update calls the listener before swapping the icon. The count text is built with
     * formatWan and the wan string.
     */
    private void setPraiseUI(ImageView praiseIV, TextView praiseTV, CampaignMouldEntity.DataBean bean, boolean isInit) {
        praiseTV.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (isInit) {
            if (bean.ispraise) {
                praiseIV.setImageResource(R.drawable.praised);
            } else {
                praiseIV.setImageResource(R.drawable.praise);
            }
        } else {
            if (bean.ispraise) {
                mOnPraiseListener.onPraise(true);
                praiseIV.setImageResource(R.drawable.praised);
            } else {
                mOnPraiseListener.onPraise(false);
                praiseIV.setImageResource(R.drawable.praise);
            }
        }
    }

    /**
     * Shares straight to shareList[i], with no board, and logs the index to MobclickAgent. A video
     * is shared as a web page link with a cached thumbnail when one exists. An image is shared as
     * its remote URL.
     */
    private void share(int i) {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + i);
        String path = mBean.img;
        String imagePath;
        // Every occurrence of the referer prefix is replaced with the CDN host. A URL without that
        // prefix passes through unchanged.
        imagePath = path.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        if (mBean.img.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));
            String videoThumb = VideoThumb.get(mBean.img);
            if (videoThumb != null) {
                web.setThumb(new UMImage(mActivity, new File(videoThumb)));
            }
            String title = mActivity.getString(R.string.share_desc);
            web.setDescription(title);
            // Only result and error show a toast; start and cancel do nothing.
            new ShareAction(mActivity).setPlatform(shareList[i]).withMedia(web).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    CustomToask.showToast(R.string.share_success
                    );
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    CustomToask.showToast(R.string.share_fail
                    );
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            }).share();
        } else {
            UMImage image = new UMImage(mActivity, imagePath);
            new ShareAction(mActivity).setPlatform(shareList[i]).withMedia(image).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    CustomToask.showToast(R.string.share_success
                    );
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    CustomToask.showToast(R.string.share_fail
                    );
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            }).share();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on close, the root, download, share, play and praise all arrive here.
        switch (view.getId()) {
            case R.id.close:
            case R.id.rl_wrapper_root:
                this.dismiss();
                break;

            case R.id.iv_download:
                download(false);
                break;

            // The dialog is dismissed before the download, which also releases any playing video.
            // The share board opens later, from the download's onComplete.
            case R.id.iv_share:
                this.dismiss();
                download(true);
                break;
            case R.id.iv_play:
                play();
                break;
            // After this first tap, the praise icon's own listener handles later taps and onClick
            // no longer sees them.
            case R.id.iv_praise:
                setPraiseListener(mPraiseIV, mPraiseTV, mBean);
                mPraiseIV.performClick();
                break;
        }
    }





    /**
     * Does anything only on the first tap for an .mp4 entry. It shows the surface and hides the
     * thumbnail and the play icon, and the real playback waits for the surface to be created.
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Puts the surface above its window, so the video is drawn over the dialog's other
                // content.
                mSurfaceView.setZOrderOnTop(true);
                // surfaceDestroyed reads the same field that play(int) drives.
                mPlayIV.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                // Setting a surface type is ignored on API 11 and later, where the type is chosen
                // automatically.
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // This fires again whenever the surface is re-created, so playback resumes
                        // from the saved position. Resetting position right after is safe, because
                        // play(int) has already copied it into the PrepareListener.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The offset is saved only while playing, so a surface lost during
                        // preparation leaves position at 0.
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

    /**
     * doDownload runs from the PermissionsUtils callback once WRITE_EXTERNAL_STORAGE is granted.
     */
    private void download(boolean isShare) {
        PermissionsUtils.checkPermissions(mActivity, () -> {
            doDownload(isShare);
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The file name is the entry's mid plus the suffix, for example mid "123" with a .png URL
     * gives "123.png" under PPS_SD_DOWNLOAD. A plain save stops with a toast if that file already
     * exists in the album directory, but a share always downloads again.
     */
    private void doDownload(boolean isShare) {
        try {
            String fileSuffix = getSuffix(mBean.img);
            String fileName = mBean.mid + fileSuffix;
            mSavePath = Constants.PPS_SD_DOWNLOAD + fileName;
            String albumPth = getAlbumDir();
            if (new File(albumPth, fileName).exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
            } else {
                DownLoaderFileTask task = new DownLoaderFileTask(mBean.img, mActivity, fileName);
                task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                    @Override
                    public void onStart() {
                        // Download and share stay disabled while a download runs; onComplete and
                        // onError re-enable them.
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
                        // share() rebuilds the local path from the album directory and mSavePath's
                        // file name. It therefore expects the moved file to sit there under the
                        // same name.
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
                        CustomToask.showToast("下载失败");
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }
                });
                task.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one of two fixed directories depending on whether the app code is "pps". It returns
     * an empty string if reading the app code throws.
     */
    public String getAlbumDir() {
        try {
            return "pps".equals(CommonUtils.getLekuAppCode()) ? "/sdcard/WTK/玩图控" : "/sdcard/HMQ/人人韩剧";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * .mp4 is matched with its dot, while the image types are matched on the bare ending, so
     * "a.jpg" gives ".jpg". Any other ending, or a null URL caught below, returns "jpg".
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
     * Opens the share board over shareList, which is reached only from a completed download. A
     * video shares the web page link, and an image shares the downloaded local file from
     * getDownloadImagePath.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            String imagePath = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));
                String videoThumb = VideoThumb.get(mBean.img);
                if (videoThumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(videoThumb)));
                }
                web.setDescription(mActivity.getString(R.string.share_desc));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        CustomToask.showToast(R.string.share_success
                        );
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        CustomToask.showToast(R.string.share_fail
                        );
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).open();
            } else {
                UMImage image = new UMImage(mActivity, new File(imagePath));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(image).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        CustomToask.showToast(R.string.share_success
                        );
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        CustomToask.showToast(R.string.share_fail
                        );
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same directory choice as getAlbumDir plus mSavePath's file name, so a saved
     * "123.png" maps to that directory joined with "123.png". It returns an empty string if
     * anything throws.
     */
    private String getDownloadImagePath() {
        try {
            final String anmiPicPath;
            anmiPicPath = ("pps".equals(CommonUtils.getLekuAppCode())
                    ? "/sdcard/WTK/玩图控" : "/sdcard/HMQ/人人韩剧") + File.separator + new File(mSavePath).getName();
            return anmiPicPath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Prepares the video with a Referer header and loops it; prepareAsync() buffers in the
     * background and playback starts in onPrepared.
     */
    private void play(final int position) {
        // reset() puts the player back to idle, so setDataSource is allowed even when a re-created
        // surface reaches here with a player that was already used.
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);
            // The display is bound on every call, because a re-created surface has a new holder
            // surface.
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field after release lets play() build a new player if this dialog is shown
     * again, since play() only creates one when the field is null.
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
     * Keeps its own copy of the resume offset, taken when playback is prepared. This lets
     * surfaceCreated reset the outer field at once.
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
            // Playback starts first, and then the player seeks only when there is a saved offset.
            // For example, 15000 resumes at 15 s, while 0 starts from the beginning.
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }
}
