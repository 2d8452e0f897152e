/*
 * Shows one template item from a special-detail list in a full-window dialog. The dialog holds a
 * rounded thumbnail sized to the item's aspect ratio, its title, time and praise count, and
 * controls to play a video inline, praise, download and share. onCreate inflates the layout and
 * runs initUI, initData, setTitleName and setDescData in that order, and each of these reads the
 * MouldListBean given to the constructor. A praise click toggles the bean at once and sends a
 * request that toggles it back if the request fails, and each change is reported to an
 * OnPraiseListener. Download and share both pass through a storage-permission check and a
 * background download task, and sharing opens the share board only after the file is saved.
 */
package com.evrovex.pps.widget;

import android.Manifest;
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
import android.widget.Toast;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.network.RetrofitHelper;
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
import java.util.Map;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every view click is routed through onClick by view id. mBean is the caller's own object and the
 * praise logic changes it in place, so the caller's list item sees the new flag and count.
 */
public class UserCenterSelectTemplateDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private ImageView mImageView;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private SurfaceView mSurfaceView;
    private ImageView mPlayIV;
    private ImageView mCloseIV;
    private ImageView mPraiseIV;
    private TextView mPraiseTV;
    private View mRootView;
    private TextView mTitleTV;
    private TextView mTimeTV;
    private TextView mPublishFormTV;
    /**
     * The only data source for every view here. Its img URL decides between video and image
     * handling everywhere, by checking for a .mp4 suffix.
     */
    private SpecialDetailEntity.MouldListBean mBean;
    /**
     * Must be set through setOnPraiseListener before the first praise click, because setPraiseUI
     * calls it on every praise toggle.
     */
    private OnPraiseListener mOnPraiseListener;
    /**
     * Created on the first play click, then released and set back to null in dismiss. Null means
     * no playback has started in the current showing.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Order matters for share(int), whose position argument indexes this array, so valid positions
     * are 0 to 4.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ
    };

    /**
     * Playback offset in milliseconds. It is saved when the surface is destroyed during playback,
     * passed to play(int) on the next surfaceCreated and then reset to 0.
     */
    private int position;

    /**
     * Target path of the latest download. doDownload sets it before the task starts, and
     * onComplete and getDownloadImagePath read it back.
     */
    String mSavePath = "";

    /**
     * Keeps the activity rather than an application context, because the window manager, string
     * resources, share actions and startActivity calls below all go through it.
     */
    public UserCenterSelectTemplateDialog(Activity activity, SpecialDetailEntity.MouldListBean bean) {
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
     * Order matters here: initUI must fill the view fields before initData, setTitleName and
     * setDescData write to them.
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

    private void setTitleName() {
        try {
            // A theme description takes the title slot and keeps the publish-form label visible.
            // Without one, the label is hidden and the plain desc is used instead, and if both are
            // empty the title stays as the layout has it.
            if (!TextUtils.isEmpty(mBean.themedesc)) {
                mTitleTV.setText(mBean.themedesc);
            } else {
                mPublishFormTV.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mBean.desc)) {
                    mTitleTV.setText(mBean.desc);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null bean, is logged and leaves the views as inflated.
            e.printStackTrace();
        }
    }

    private void setDescData() {
        try {
            // An addtime of 0 counts as unknown and leaves the time text from the layout.
            if (mBean.addtime != 0) {
                mTimeTV.setText(DateUtils.formatDate(mBean.addtime));
            }
            // The count is formatted with the localized wan unit, and setPraiseUI applies the same
            // formatting after each toggle.
            mPraiseTV.setText(NumberUtils.formatWan(mBean.praisenum, mActivity.getString(R.string.wan)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            String img = mBean.img;
            // For a video item the URL points at the video, so VideoThumb supplies a local
            // thumbnail path. If it returns null, the video URL itself goes to the image loader.
            if (img.endsWith(".mp4")) {
                String path = VideoThumb.get(img);
                if (path != null) {
                    img = path;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, img, mImageView);

            // Stretches the dialog window to the full width and height of the default display, and
            // the sizes below are computed from that width.
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            DisplayMetrics d = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高
            p.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); // 宽度
            p.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight(); // 高度
            dialogWindow.setAttributes(p);

            // The image and the surface get identical sizes, so the video appears exactly where
            // the thumbnail was. These are the views' own LayoutParams objects, changed in place
            // before the dialog lays them out.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

            // Width is the window width minus a fixed inset, and height follows the ratio,
            // multiplying before dividing to keep integer precision. For example, a 1080 px window
            // with dip2px(142) at 426 gives 654 x 654 for 1:1, 654 x 872 for 3:4 and 654 x 490 for
            // 4:3.
            if ("1:1".equals(mBean.rate)) {
                params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params.width = p.width - DensityUtil.dip2px(142);
                params.height = p.width - DensityUtil.dip2px(142);

                params1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params1.width = p.width - DensityUtil.dip2px(142);
                params1.height = p.width - DensityUtil.dip2px(142);

            } else if ("3:4".equals(mBean.rate)) {
                params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params.width = p.width - DensityUtil.dip2px(142);
                params.height = (p.width - DensityUtil.dip2px(142)) * 4 / 3;

                params1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params1.width = p.width - DensityUtil.dip2px(142);
                params1.height = (p.width - DensityUtil.dip2px(142)) * 4 / 3;

            } else if ("4:3".equals(mBean.rate)) {
                params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params.width = p.width - DensityUtil.dip2px(142);
                params.height = (p.width - DensityUtil.dip2px(142)) * 3 / 4;

                params1.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                params1.width = p.width - DensityUtil.dip2px(142);
                params1.height = (p.width - DensityUtil.dip2px(142)) * 3 / 4;

            } else if ("9:16".equals(mBean.rate)) {
                // Tall 9:16 items use a wider inset: with dip2px(200) at 600 on a 1080 px window
                // the view is 480 x 853, since 480 * 16 / 9 truncates 853.33. Any other rate
                // string keeps the size from the XML.
                params.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                params.width = p.width - DensityUtil.dip2px(200);
                params.height = (p.width - DensityUtil.dip2px(200)) * 16 / 9;

                params1.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                params1.width = p.width - DensityUtil.dip2px(200);
                params1.height = (p.width - DensityUtil.dip2px(200)) * 16 / 9;

            }

            // The play overlay appears only for .mp4 items, which are also the only items play()
            // acts on.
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
            mTitleTV = (TextView) view.findViewById(R.id.tv_title);
            mPublishFormTV = (TextView) view.findViewById(R.id.tv_publish_form);
            mCloseIV = (ImageView) view.findViewById(R.id.close);
            mRootView = view.findViewById(R.id.rl_wrapper_root);

            // These two are looked up through the dialog rather than the inflated view, which
            // works because setContentView ran before initUI.
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            mImageView = (ImageView) view.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) view.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) view.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) view.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) view.findViewById(R.id.tv_time);
            view.findViewById(R.id.ll_edit).setVisibility(View.GONE);

            // The close icon and the root wrapper both dismiss the dialog, and every registered
            // click goes to onClick.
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

    public void setOnPraiseListener(OnPraiseListener listener) {
        this.mOnPraiseListener = listener;
    }

    /**
     * 设置点赞
     */
    public void setPraiseListener(final ImageView imageView, final TextView textView, final SpecialDetailEntity.MouldListBean bean) {
        // Replaces any listener the view had. The estimated update runs before the request, so
        // requestPraise sees the already toggled flag. With no network neither step runs and the
        // bean stays unchanged.
        imageView.setOnClickListener(view -> {
            if (CommonUtils.isNetworkAvailable()) {
                //显示预估成功数据
                presupposePraiseSuccess(imageView, textView, bean);
                //显示操作后的结果
                requestPraise(imageView, textView, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * 网络请求--点赞或者取消赞
     */
    private void requestPraise(final ImageView imageView, final TextView textView, final SpecialDetailEntity.MouldListBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        // status comes from the toggled flag: an item that is now praised sends 0, and an item
        // that is now unpraised sends 1.
        map.put("status", bean.ispraise ? "0" : "1");

        RetrofitHelper
                .getTemplateApi()
                .praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // A busCode of 0 means the server accepted the change, and the toast reflects
                    // the new state held in the bean.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        // Any other busCode, like the error path below, calls
                        // presupposePraiseSuccess a second time. That flips the flag and count
                        // back to their values before the click and notifies the listener again.
                        CustomToask.showToast(entity.busMsg);
                        presupposePraiseSuccess(imageView, textView, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presupposePraiseSuccess(imageView, textView, bean);
                });
    }

    /**
     * 预估成功数据
     */
    private void presupposePraiseSuccess(ImageView imageView, TextView textView, SpecialDetailEntity.MouldListBean bean) {
        // Flips the flag and moves the count one step the same way, so 41 unpraised becomes 42
        // praised. Calling it twice restores the original state, which is how requestPraise rolls
        // back.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum ++;
        } else {
            bean.praisenum --;
        }
        //显示预估成功的数据
        setPraiseUI(imageView, textView, bean, false);
    }

    /**
     * 点赞控件UI设置
     * @param onlyChangeImageBg 是否仅仅改变图片显示状态
     */
    private void setPraiseUI(ImageView imageView, TextView textView, SpecialDetailEntity.MouldListBean bean, boolean onlyChangeImageBg) {
        // The count text is refreshed in both modes. Only the full mode reports to
        // mOnPraiseListener, passing the new praise state.
        textView.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if (onlyChangeImageBg) {
            if (bean.ispraise) {
                imageView.setImageResource(R.drawable.praised);
            } else {
                imageView.setImageResource(R.drawable.praise);
            }
        } else {
            if (bean.ispraise) {
                mOnPraiseListener.onPraise(true);
                imageView.setImageResource(R.drawable.praised);
            } else {
                mOnPraiseListener.onPraise(false);
                imageView.setImageResource(R.drawable.praise);
            }
        }

    }

    /**
     * Shares straight to one platform picked from shareList by index, without the share board.
     * Images are shared by their remote URL with the LEKU_REFERER prefix replaced by the CDN host.
     * Videos are shared as a web page whose id comes from the file name in the URL, with a
     * thumbnail when VideoThumb has one.
     */
    private void share(int position) {
        // The event label carries the platform index, for example type-2 for SINA.
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + position);
        String url = mBean.img.replace(com.evrovex.pps.utils.Constants.LEKU_REFERER, "http://cdn.example/");

        if (mBean.img.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));
            String videoThumb = VideoThumb.get(mBean.img);
            if (videoThumb != null) {
                UMImage image = new UMImage(mActivity, new File(videoThumb));
                web.setThumb(image);
            }
            web.setDescription(mActivity.getString(R.string.share_desc));
            new ShareAction(mActivity)
                    .setPlatform(shareList[position])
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
            UMImage image = new UMImage(mActivity, url);
            new ShareAction(mActivity)
                    .setPlatform(shareList[position])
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
    public void onClick(View v) {
        // Share dismisses the dialog before downloading, which also releases any playing video,
        // while a plain download keeps the dialog open.
        int id = v.getId();
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            this.dismiss();
        } else if (id == R.id.iv_download) {
            download(false);
        } else if (id == R.id.iv_share) {
            this.dismiss();
            download(true);
        } else if (id == R.id.iv_play) {
            play();
        } else if (id == R.id.iv_praise) {
            // The first tap installs the praise lambda and fires it with performClick. After that,
            // taps reach the lambda directly without passing through onClick.
            setPraiseListener(mPraiseIV, mPraiseTV, mBean);
            mPraiseIV.performClick();
        } else if (id == R.id.tv_use_template) {
            useTemplate();
        }
    }

    /**
     * 使用模板
     */
    private void useTemplate() {

        // A pending dialog stays up while the template content loads, and both the success and
        // error paths dismiss it.
        AlertDialog pendingDialog = DialogShower.showPending(mActivity, mActivity.getString(R.string.loading_template));
        RetrofitHelper.getPPSServiceApi()
                .getTemplateData(mBean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateContentEntity -> {
                    pendingDialog.dismiss();
                    // The usage statistic is reported on every response, whatever its busCode.
                    StatisticsUtils.report("pps_tp", mBean.mid, mBean.desc);
                    // Only an accepted response with non-empty content opens
                    // ChooseMultiImgActivity with the item's rate and content and then closes this
                    // dialog. Other responses just close the pending dialog.
                    if ("0".equals(templateContentEntity.busCode)) {
                        if (!TextUtils.isEmpty(templateContentEntity.content)) {
                            Intent intent = new Intent(mActivity, ChooseMultiImgActivity.class);
                            intent.putExtra("rate", mBean.rate);
                            intent.putExtra("content", templateContentEntity.content);
                            mActivity.startActivity(intent);
                            this.dismiss();
                        }
                    }
                }, throwable -> {
                    pendingDialog.dismiss();
                    CustomToask.showToast("操作异常，请重试");
                    throwable.printStackTrace();
                });
    }

    private void play() {
        try {
            // Acts only for .mp4 items and only while mediaPlayer is still null. Later calls do
            // nothing until dismiss releases the player.
            if (mBean.img.endsWith(".mp4")) {
                if (null == mediaPlayer) {
                    mediaPlayer = new MediaPlayer();
                    Log.d("TemplateDialog", "onclick play");

                    mSurfaceView.setVisibility(View.VISIBLE);
                    // Puts the surface above the dialog's window so the video is not hidden behind
                    // the dialog's content.
                    mSurfaceView.setZOrderOnTop(true);

                    mPlayIV.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);

                    SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                    // Playback cannot start until the surface exists, so play(int) is driven from
                    // surfaceCreated instead of being called here.
                    surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                            Log.d("TemplateDialog", "surfaceCreated");
                            // Resumes from the saved offset, if any, then clears it, so the next
                            // surface starts at 0 unless surfaceDestroyed saves a new offset.
                            play(position);
                            position = 0;
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                            Log.d("TemplateDialog", "surfaceDestroyed");
                            // Saves the offset, such as 12500 ms, only while the player is
                            // playing, so the next surfaceCreated seeks back to it. A paused or
                            // unprepared player leaves position unchanged.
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

    private void download(final boolean isShare) {
        // Storage write permission goes through PermissionsUtils, which receives doDownload as the
        // action to run with that permission.
        PermissionsUtils.checkPermissions(mActivity, () -> doDownload(isShare),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void doDownload(boolean isShare) {
        try {
            // The file name is the template id plus the URL's extension, so mid 123 with an image
            // ending in .png gives 123.png.
            String suffix = getSuffix(mBean.img);
            String fileName = mBean.mid + suffix;
            mSavePath = com.evrovex.pps.utils.Constants.PPS_SD_DOWNLOAD + fileName;
            String albumDir = getAlbumDir();
            File file = new File(albumDir, fileName);
            // An existing copy in the album folder stops a plain download with a toast, but a
            // share always downloads the file again.
            if (file.exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
                return;
            }
            DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, fileName);
            downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // Download and share are disabled while a task runs to prevent parallel
                    // downloads of the same file. They are turned back on in onComplete and
                    // onError.
                    mDownloadIV.setClickable(false);
                    mShareIV.setClickable(false);
                }

                @Override
                public void onComplete() {
                    // Moves the finished file into the album before sharing, so that share() finds
                    // it at the path getDownloadImagePath builds.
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
                    // A failure only makes the buttons clickable again, and no message is shown.
                    mDownloadIV.setClickable(true);
                    mShareIV.setClickable(true);
                }

                @Override
                public void setMaxProgress(int maxProgress) {
                }

                @Override
                public void setProgress(int progress) {
                }
            });
            // Each download runs on a newly created single-thread executor, so tasks from separate
            // clicks do not queue behind each other.
            downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAlbumDir() {
        try {
            String albumName = "";
            // The album folder depends on the app code: pps maps to the first folder, and every
            // other code maps to the second.
            if ("pps".equals(CommonUtils.getLekuAppCode())) {
                albumName = "/sdcard/WTK/玩图控";
            } else {
                albumName = "/sdcard/HMQ/人人韩剧";
            }
            return albumName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSuffix(String url) {
        try {
            // Checks the four known extensions in turn. Any other URL, or an exception such as
            // from a null URL, reaches the return at the end.
            if (url.endsWith(".mp4")) {
                return ".mp4";
            } else if (url.endsWith(".jpg")) {
                return ".jpg";
            } else if (url.endsWith(".gif")) {
                return ".gif";
            } else if (url.endsWith(".png")) {
                return ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "jpg";
    }

    /**
     * 分享
     */
    private void share() {
        // Opens the share board listing all five platforms instead of posting to one. Videos are
        // shared as a web page link with an optional local thumbnail, and images are shared from
        // the downloaded local file.
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            // The local path is computed up front, but only the image branch uses it.
            String path = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));
                String videoThumb = VideoThumb.get(mBean.img);
                if (videoThumb != null) {
                    UMImage image = new UMImage(mActivity, new File(videoThumb));
                    web.setThumb(image);
                }
                web.setDescription(mActivity.getString(R.string.share_desc));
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
                UMImage image = new UMImage(mActivity, new File(path));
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

    private String getDownloadImagePath() {
        // Builds the album folder the same way getAlbumDir does and appends the file name taken
        // from mSavePath, so it must run after doDownload has set that field.
        try {
            String albumName = "";
            String rootPath = "";
            if ("pps".equals(CommonUtils.getLekuAppCode())) {
                albumName = "/sdcard/WTK/玩图控";
            } else {
                albumName = "/sdcard/HMQ/人人韩剧";
            }
            rootPath = albumName;
            String path = rootPath + File.separator + new File(mSavePath).getName();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void play(final int msec) {
        try {
            Log.d("TemplateDialog", "play");
            // reset() returns the player to its idle state, so a player stopped by
            // surfaceDestroyed can accept a data source again.
            mediaPlayer.reset();//重置为初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> map = new HashMap<>();
            // The stream request carries a Referer header set to LEKU_REFERER.
            map.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), map);
            //把视频画面输出到SurfaceView
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // The start offset is captured in the listener now, because the surfaceCreated
            // callback clears position right after this method returns.
            mediaPlayer.setOnPreparedListener(new PrepareListener(msec));//注册一个监听器
            mediaPlayer.setLooping(true);
            // prepareAsync() buffers the network stream in the background.
            mediaPlayer.prepareAsync();//进行缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss to release the player and set the field to null, so play() in a
        // later showing builds a fresh player.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts playback once preparation finishes, then seeks to the offset captured at
     * registration. An offset of 0 plays from the start without a seek.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int msec;
        public PrepareListener(int msec){
            this.msec = msec;
        }
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            // Uses the outer mediaPlayer field, which is the same instance passed in as mp.
            mediaPlayer.start();
            if(msec > 0){
                mediaPlayer.seekTo(msec);
            }
        }
    }

    /**
     * Receives the praise state after each toggle, including the reversal made when the request
     * fails, so one tap can deliver true and then false.
     */
    public interface OnPraiseListener {
        void onPraise(boolean isPraise);
    }
}
