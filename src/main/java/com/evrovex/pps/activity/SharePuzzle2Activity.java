/*
 * Shows a finished puzzle image, GIF or MP4 that the previous screen passed in, and offers sharing
 * to five social platforms, playing the video inline, or moving on. `init` reads the intent extras
 * in `initView`, sizes the preview from the requested aspect ratio and picks a preview path by
 * file extension. Then, depending on the `type` extra, it may fire one network call. Clicks route
 * to `share`, to the inline player (surface callback → `play` → `PrepareListener`), or to
 * follow-up screens. The back key and the back button report `RESULT_MODIFY`, and posting to a
 * theme reports `RESULT_FINISH`.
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
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.JoinCampaignEntity;
import com.evrovex.pps.network.entity.MouldRecomEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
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
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * Screen that shows a finished piece of work and shares it, reusing the layout's views for images,
 * GIFs and videos.
 */
public class SharePuzzle2Activity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mImage;
    private TextView mTip;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;
    private TextView mTvReturnIndex;
    private TextView mTvPostTheme;
    private ImageView mPlay;
    private SurfaceView mSurfaceView;
    /**
     * Share targets in button order; the indices 0–4 passed to `share` from `onClick` address this
     * array, so reordering it changes which button shares where.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    /**
     * `mLocalUrl` is the on-device file used for preview, playback and image sharing; `mUrl` is
     * the remote address used for video share links, the video share thumbnail and theme posting.
     */
    private String mLocalUrl;
    private String mUrl;
    private Context mContext;
    private String mRate;
    private MediaPlayer mediaPlayer = null;
    /**
     * Playback offset in milliseconds saved when the surface is destroyed mid-play, and handed to
     * the next `play` call when the surface is recreated.
     */
    private int position;
    private String mCampid = null;
    private String mMid = null;
    /**
     * Comes from the `type` extra and defaults to 0; 1 and 2 trigger a network call in `init` and
     * choose where `tv_return_index` leads.
     */
    private int mType;
    private View mDivideLine;
    private SpecialEntity.SetListBean mSpecialBean;

    /**
     * Result codes seen by the launching activity: `RESULT_FINISH` after posting to a theme,
     * `RESULT_MODIFY` when the user backs out.
     */
    public static final int RESULT_FINISH = 0;
    public static final int RESULT_MODIFY = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_puzzle2;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        Log.d("Type", mType + "");
        // `initView` must run first because it is what reads `mType`, `mMid` and `mCampid` from
        // the intent; any other type skips the network step.
        switch (mType) {
            case 1:
                joinCampaign();
                break;
            case 2:
                postMould();
                break;
            default:
                break;
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mImage = (ImageView) findViewById(R.id.image);
        mTip = (TextView) findViewById(R.id.tip);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);
        mTvReturnIndex = (TextView) findViewById(R.id.tv_return_index);
        mTvPostTheme = (TextView) findViewById(R.id.tv_post_theme);
        mPlay = (ImageView) findViewById(R.id.play);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mDivideLine = findViewById(R.id.divide_line);

        // Any of these extras may be absent and come back null, except that `localUrl` is
        // dereferenced below without a null check.
        mUrl = getIntent().getStringExtra("url");
        mLocalUrl = getIntent().getStringExtra("localUrl");
        mRate = getIntent().getStringExtra("rate");
        mCampid = getIntent().getStringExtra("campid");
        mMid = getIntent().getStringExtra("mid");
        mType = getIntent().getIntExtra("type", 0);
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special");
        // Only the string "0" hides the post-to-theme entry; a null `ispublic` or any other value
        // leaves it and its divider visible.
        if (mSpecialBean != null) {
            if ("0".equals(mSpecialBean.ispublic)) {//ispublic:0,非公开；1,公开
                Log.d("special", "special private");
                mTvPostTheme.setVisibility(View.GONE);//如果专题是非公开的，则去掉投稿至专题的入口
                mDivideLine.setVisibility(View.GONE);
            } else {
                Log.d("special", "special public");
            }
        }

        // The existing layout param objects are edited in place with no `setLayoutParams` call, so
        // the new sizes take effect only through the next layout pass.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Ratios other than these four leave the sizes from the layout file untouched. For the
        // three width-driven ratios, the preview width is the screen width minus a 98dp margin.
        if ("1:1".equals(mRate)) {
            linearParams.width = width - DensityUtil.dip2px(98);
            linearParams.height = width - DensityUtil.dip2px(98);
            surfaceParams.width = width - DensityUtil.dip2px(98);
            surfaceParams.height = width - DensityUtil.dip2px(98);
        } else if ("3:4".equals(mRate)) {
            linearParams.width = width - DensityUtil.dip2px(98);
            linearParams.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
            surfaceParams.width = width - DensityUtil.dip2px(98);
            surfaceParams.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
        } else if ("4:3".equals(mRate)) {
            linearParams.width = width - DensityUtil.dip2px(98);
            linearParams.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
            surfaceParams.width = width - DensityUtil.dip2px(98);
            surfaceParams.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
        } else if ("9:16".equals(mRate)) {
            linearParams.height = height - DensityUtil.dip2px(243);
            linearParams.width = linearParams.height * 9 / 16;
            surfaceParams.height = height - DensityUtil.dip2px(243);
            surfaceParams.width = linearParams.height * 9 / 16;
        }

        // The extension decides the hint text, whether the play button shows, and what is
        // previewed. Anything not ending in .gif or .mp4 is treated as a still image.
        if (mLocalUrl.endsWith(".gif")) {
            mTip.setText(getString(R.string.save_tip2));
            mPlay.setVisibility(View.GONE);
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        } else if (mLocalUrl.endsWith(".mp4")) {
            mTip.setText(getString(R.string.save_tip3));
            mPlay.setVisibility(View.VISIBLE);
            String thumbPath = VideoThumb.get(mLocalUrl);
            if (!TextUtils.isEmpty(thumbPath)) {
                ImageUtils.showVerticalNoRound(mContext, thumbPath, mImage);
            }
        } else {
            mPlay.setVisibility(View.GONE);
            mTip.setText(getString(R.string.save_tip1));
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        }

        mBack.setOnClickListener(this);
        mShareWx.setOnClickListener(this);
        mShareWxCircle.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareQqZone.setOnClickListener(this);
        mShareQq.setOnClickListener(this);
        mTvReturnIndex.setOnClickListener(this);
        mTvPostTheme.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reports the same `RESULT_MODIFY` as the on-screen back button, so
        // the caller sees both exits alike.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_MODIFY);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            setResult(RESULT_MODIFY);
            finish();
        } else if (v.getId() == R.id.tv_return_index) {
            // Type 1 reopens the campaign detail for `mCampid`, type 2 opens the past-include
            // list, and every other type just closes this screen.
            switch (mType) {
                case 1:
                    Intent intent = new Intent(mContext, CampaignDetailActivity.class);
                    intent.putExtra("campid", mCampid);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    startActivity(new Intent(mContext, PastIncludeActivity.class));
                    finish();
                    break;
                case 3:
                    finish();
                    break;
                case 4:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (v.getId() == R.id.tv_post_theme) {
            postTheme();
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
            mImage.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Places the surface above the activity window so video frames are not hidden
                // behind other views.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Playback is driven entirely by the surface lifecycle: creation starts or resumes
                // it and destruction records the position, so nothing plays until the surface
                // exists.
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // The saved offset is passed by value into `play`, so resetting the field
                        // right away does not affect the pending seek; a fresh surface without a
                        // prior stop starts from 0.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // keep the playback position so it can resume when the surface comes back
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
     * Logs an analytics event tagged with the button index, then sends either a web link (videos)
     * or the local file as an image (everything else) to `shareList[index]`; both paths show a
     * toast on success or error and do nothing on start or cancel.
     */
    private void share(final int index) {
        MobclickAgent.onEvent(mContext, "pps_jietu_share", "type-" + index);
        if (mLocalUrl.endsWith(".mp4")) {
            // The share link is built from the name part of the remote `mUrl`, not the local file,
            // so a null or unusual `mUrl` affects what recipients open.
            UMWeb web = new UMWeb("http://share.app.example/pps/share.html?id=" + Utils.getNameByUrl(mUrl));
            web.setTitle(getString(R.string.share_title));
            // The thumbnail is attached only when `VideoThumb` finds one for the remote URL;
            // otherwise the link is shared without an image.
            String thumb = VideoThumb.get(mUrl);
            if (thumb != null) {
                web.setThumb(new UMImage(this, new File(thumb)));
            }
            web.setDescription(getString(R.string.share_desc));

            new ShareAction(this)
                    .setPlatform(shareList[index])
                    .withMedia(web)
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
                    })
                    .share();
        } else {
            // Only the WeChat friend target (index 0) gets the file wrapped as a `UMEmoji`; the
            // other four receive a plain `UMImage` of the same file. Both use the bundled share
            // icon as thumbnail.
            UMImage umImage = shareList[index] == SHARE_MEDIA.WEIXIN ? new UMEmoji(this, new File(mLocalUrl)) : new UMImage(this, new File(mLocalUrl));
            umImage.setThumb(new UMImage(this, R.mipmap.share_icon));
            new ShareAction(this)
                    .setPlatform(shareList[index])
                    .withMedia(umImage)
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
                    })
                    .share();
        }
    }

    /**
     * Registers the user `mMid` for campaign `mCampid` on an IO thread and reports the outcome on
     * the main thread.
     */
    private void joinCampaign() {
        Map<String, String> options = new HashMap<String, String>();
        options.put("mid", mMid);
        options.put("campid", mCampid);
        Log.d("SharePuzzle", "mid:" + mMid + ",campid:" + mCampid);

        // Subscriptions go into the inherited `mSubList` rather than being held here, so their
        // lifetime follows whatever the base activity does with that list.
        mSubList.add(RetrofitHelper.getCampaignApi()
                .joinCampaign(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JoinCampaignEntity>() {
                    @Override
                    public void call(JoinCampaignEntity joinCampaignEntity) {
                        // A `busCode` of "0" counts as success; any other code gets the same
                        // failure message as a transport error.
                        if ("0".equals(joinCampaignEntity.busCode)) {
                            CustomToask.showToast("参加活动成功");
                        } else {
                            CustomToask.showToast("参加活动失败,请检查网络后重试！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CustomToask.showToast("参加活动失败,请检查网络后重试！");
                    }
                })
        );
    }

    /**
     * Submits mould `mMid` with the same threading and result handling as `joinCampaign`; only
     * type 2 calls it.
     */
    private void postMould() {
        Log.d("SharePuzzle", "mid:" + mMid);
        mSubList.add(RetrofitHelper.getCampaignApi()
                .postMould(mMid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MouldRecomEntity>() {
                    @Override
                    public void call(MouldRecomEntity postMouldEntity) {
                        if ("0".equals(postMouldEntity.busCode)) {
                            CustomToask.showToast("模板投稿成功");
                        } else {
                            CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                    }
                })
        );
    }

    /**
     * Hands the remote URL and the special-topic object (possibly null) to the theme editor; the
     * caller closes this screen right after.
     */
    private void postTheme() {
        Intent intent = new Intent(mContext, PublishThemeActivity.class);
        intent.putExtra("img", mUrl);
        intent.putExtra("special", mSpecialBean);
        startActivity(intent);
    }

    /**
     * Forwarding to `UMShareAPI` lets the share SDK receive results from the platform apps it
     * launched; without it, share callbacks may not fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(SharePuzzle2Activity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releasing the player and nulling it means a late `surfaceDestroyed` sees null and skips its
     * position capture.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the player for `mLocalUrl` on the current surface. `reset` is needed because a
     * destroyed surface leaves the player stopped, and `setDataSource` is only allowed from the
     * idle state. Any failure is printed and leaves the surface blank.
     */
    private void play(int position) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", Constants.LEKU_REFERER);
            // The referer header is only sent when the URI is a network address; for a local file
            // path it has no effect.
            mediaPlayer.setDataSource(this, Uri.parse(mLocalUrl), headers);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            // Looping keeps the video repeating until the surface is destroyed or the activity
            // releases the player.
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the resume offset captured when `play` was called, so the outer `position` field can
     * be cleared independently.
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
}
