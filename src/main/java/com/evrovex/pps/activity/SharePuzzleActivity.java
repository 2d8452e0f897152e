/*
 * Shows a finished puzzle as a static image, GIF or MP4 video, chosen by the local file's
 * extension, sized to the aspect ratio passed in the intent, and lets the user share it to one of
 * five social platforms through the Umeng share SDK. initView reads the "url", "localUrl" and
 * "rate" extras and lays out the preview. onClick routes a tap in one of three ways: it finishes
 * with a result code, calls share with an index into shareList, or starts video playback. The
 * MediaPlayer is created on the first play tap, and a surface callback plays from the saved
 * position when the surface appears and saves the position when it goes away. onActivityResult
 * hands results to UMShareAPI, and onDestroy releases the player.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;

import swipeback.app.SwipeBaseActivity;

public class SharePuzzleActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Result codes for the caller: RESULT_MODIFY is set by the back button and the back key,
     * RESULT_FINISH only by the finish button.
     */
    public static final int RESULT_MODIFY = 1;
    public static final int RESULT_FINISH = 0;

    private ImageView mBack;
    private TextView mFinish;
    private ImageView mImage;
    private TextView mTip;
    private ImageView mPlay;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;

    private SurfaceView mSurfaceView;
    private Context mContext;
    private String mUrl;
    private String mRate;
    private String mLocalUrl;

    /**
     * Indexed by the type passed to share, so the order must match onClick's mapping: 0 WeChat, 1
     * WeChat moments, 2 Weibo, 3 Qzone, 4 QQ.
     */
    private SHARE_MEDIA shareList[] = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_share_puzzle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
    }

    private void initView() {
        mBack =  (ImageView) findViewById(R.id.back);
        mImage = (ImageView) findViewById(R.id.image);
        mTip = (TextView) findViewById(R.id.tip);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);
        mFinish = (TextView) findViewById(R.id.finish);
        mPlay = (ImageView) findViewById(R.id.play);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // url is the remote address, used for the share page id and the video thumbnail when
        // sharing; localUrl is the file used for preview, playback and image sharing; rate is the
        // aspect ratio string.
        mUrl = getIntent().getStringExtra("url");
        mLocalUrl = getIntent().getStringExtra("localUrl");
        mRate = getIntent().getStringExtra("rate");

        // Both views get the same size so the video fills the same box as its thumbnail; the casts
        // require both parents to be RelativeLayouts.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int heigth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // 预览图宽高比为1:1
        if ("1:1".equals(mRate)) {
            // For a 1080 px wide screen where dip2px(98) returns 294, the side is 786, giving a
            // 786x786 preview.
            lp1.width = width - DensityUtil.dip2px(98);
            lp1.height = width - DensityUtil.dip2px(98);
            lp2.width = width - DensityUtil.dip2px(98);
            lp2.height = width - DensityUtil.dip2px(98);
        } else if ("3:4".equals(mRate)) {    // 预览图宽高比为3:4
            lp1.width = width - DensityUtil.dip2px(98);
            // Multiplying before dividing keeps integer precision: 786 * 4 / 3 = 1048 px high.
            lp1.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
            lp2.width = width - DensityUtil.dip2px(98);
            lp2.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
        } else if ("4:3".equals(mRate)) {    // 预览图宽高比为4:3
            lp1.width = width - DensityUtil.dip2px(98);
            // 786 * 3 / 4 = 2358 / 4, which truncates to 589 px.
            lp1.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
            lp2.width = width - DensityUtil.dip2px(98);
            lp2.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
        } else if ("9:16".equals(mRate)) {
            // 9:16 is fitted to the screen height instead of the width. With height 1920 and
            // dip2px(243) = 729 the box is 1191 high and 1191 * 9 / 16 = 669 wide. Any other rate,
            // null included, leaves the layout params unchanged.
            lp1.height = heigth - DensityUtil.dip2px(243);
            lp1.width = lp1.height * 9 / 16;
            lp2.height = heigth - DensityUtil.dip2px(243);
            lp2.width = lp1.height * 9 / 16;
        }

        // The media kind comes only from the case-sensitive suffix of localUrl; anything not
        // ending in .gif or .mp4 is treated as a static image.
        if (mLocalUrl.endsWith(".gif")) {    // 是GIF图
            mTip.setText(getString(R.string.share_tip2));
            mPlay.setVisibility(View.GONE);
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        } else if (mLocalUrl.endsWith(".mp4")) {  // 是视频
            mTip.setText(getString(R.string.share_tip3));
            mPlay.setVisibility(View.VISIBLE);
            // The thumbnail path comes from VideoThumb.get; when it is null or empty the image
            // view is left without a picture but still shows the play button.
            String videoLocationPath = VideoThumb.get(mLocalUrl);
            if (!TextUtils.isEmpty(videoLocationPath)) {
                ImageUtils.showVerticalNoRound(mContext, videoLocationPath, mImage);
            }
        } else {    // 是静态图
            mPlay.setVisibility(View.GONE);
            mTip.setText(getString(R.string.share_tip1));
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        }

        // All eight views share this listener, and onClick dispatches on the view id.
        mBack.setOnClickListener(this);
        mShareWx.setOnClickListener(this);
        mShareWxCircle.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareQqZone.setOnClickListener(this);
        mShareQq.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key acts like the back button and returns true, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_MODIFY);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            setResult(RESULT_MODIFY);
            finish();
        } else if (v.getId() == R.id.finish) {
            setResult(RESULT_FINISH);
            finish();
        } else if (v.getId() == R.id.share_wei_xin) {
            share(0);
        } else if (v.getId() == R.id.share_wei_xin_circle) {
            share(1);
        } else if (v.getId() == R.id.share_wei_bo) {
            share(2);
        } else if (v.getId() == R.id.share_qq_zone) {
            share(3);
        } else if (v.getId() == R.id.share_qq) {
            share(4);
        } else if (v.getId() == R.id.play) {
            // Each tap swaps the thumbnail and play button for the surface, but the player and
            // callback are set up only once, because mediaPlayer stays non-null afterwards.
            mImage.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Puts the surface above the window so the video shows over the other views.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // Starts from the offset saved in surfaceDestroyed, which is 0 the first
                        // time, then clears it so a later surface starts from the beginning unless
                        // a new offset is saved.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The offset is saved only while playing; stop leaves the player stopped,
                        // and play's reset brings it back to a usable state.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        }
    }

    /**
     * 用户分享
     *
     * @param type 对应SHARE_MEDIA顺序
     */
    private void share(int type) {
        // Records the platform index as "type-N" in the analytics event.
        MobclickAgent.onEvent(mContext, "pps_jietu_share", "type-" + type);

        // Videos are shared as a web page link whose id is the name Utils.getNameByUrl derives
        // from the remote url; the thumbnail also comes from the remote url and is skipped when
        // VideoThumb.get returns null.
        if (mLocalUrl.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mUrl));
            web.setTitle(getString(R.string.share_title));//标题
            String videoThumb = VideoThumb.get(mUrl);
            if (videoThumb != null) {
                web.setThumb(new UMImage(this, new File(videoThumb)));  //缩略图
            }
            web.setDescription(getString(R.string.share_desc));//描述

            new ShareAction(this)
                    .setPlatform(shareList[type])
                    .withMedia(web)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // Only success and error show a toast; start and cancel are silent.
                            CustomToask.showToast(getString(R.string.share_success));
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(getString(R.string.share_fail));
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).share();
        } else {
            UMImage image;
            // WeChat gets the file wrapped as UMEmoji and the other platforms get a plain UMImage;
            // this applies to GIFs and static images alike.
            if (shareList[type] == SHARE_MEDIA.WEIXIN) {
                image = new UMEmoji(this, new File(mLocalUrl));
            } else {
                image = new UMImage(this, new File(mLocalUrl));
            }
            // The thumbnail is the app's fixed share icon, not the shared file.
            image.setThumb(new UMImage(this, R.mipmap.share_icon));  //缩略图
            new ShareAction(this)
                    .setPlatform(shareList[type])
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(getString(R.string.share_success));
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(getString(R.string.share_fail));
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).share();
        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs these results to complete shares that open another app and to call the
        // UMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player; nulling the field keeps the later null checks
        // consistent.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * mediaPlayer is created on the first play tap; position holds the playback offset in
     * milliseconds, saved when the surface is destroyed.
     */
    private MediaPlayer mediaPlayer = null;
    private int position;

    /**
     * reset returns the player to idle, so this works on a new player and after stop. localUrl is
     * the data source, and the Referer header only matters when it is fetched over HTTP. prepare
     * runs synchronously on the UI thread. Looping repeats the video, and any exception is only
     * printed, which leaves the surface blank.
     */
    private void play(int msec) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(this, Uri.parse(mLocalUrl), map);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PrepareListener(msec));
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the start offset into the prepared callback: playback starts, then seeks only when
     * the offset is above 0.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener{
        private int position;

        public PrepareListener(int position) {
            this.position=position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener","onPrepared");
            // Uses the outer mediaPlayer field, which is the same object as mp.
            mediaPlayer.start();//按照初始位置播放
            if(position>0){
                mediaPlayer.seekTo(position);
            }
        }
    }
}
