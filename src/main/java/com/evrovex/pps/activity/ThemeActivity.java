/*
 * Shows one theme's detail page: a collapsing header with the theme's image, title, item count and
 * read count, then a grid of the theme's items. The intent's "type" extra decides the mode:
 * "mould" gives a two-column staggered template grid, a scroll-driven share button and animated
 * previews, and any other value gives a three-column sticker grid. Data arrives in two chained
 * requests: the theme detail fills the header and share fields, and only then is the item list
 * fetched and appended to mDatas, which both adapters share. Tapping an item opens a
 * TemplateDialog whose "use" action downloads the template content and opens
 * ChooseMultiImgActivity.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.adapter.ThemeStickerAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.StickerItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ThemeActivity extends SwipeBaseActivity {

    /**
     * View references bound in findViews(); init() calls it before initView(), which dereferences
     * them.
     */
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mBgImage;
    private TextView mThemeCount;
    private TextView mReadCount;
    private Toolbar mToolbar;
    private ImageView mThemeBack;
    private ImageView mThemeMore;
    private RecyclerView mThemeList;
    private ImageView mBtnShare;

    /**
     * Theme id and mode read from the intent extras "themeid" and "type" that launch() writes;
     * mType "mould" selects template mode.
     */
    private String mThemeId;
    private String mType;
    /**
     * Column count of the current grid: initView() leaves it at 2 in template mode and sets 3 in
     * sticker mode, and onLoadListSuccess() uses it to pick which adapter to notify.
     */
    private int mSpanCount = 2;
    /**
     * Only one of these two adapters is created, depending on mType; the other stays null, which
     * the listener setup in initView() checks for.
     */
    private TemplateAdapter mAdapter;
    private ThemeStickerAdapter mStickerAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Backing list for whichever adapter is active; list items are appended here and item clicks
     * index into it by adapter position.
     */
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();
    /**
     * True while a TemplateDialog is showing, so a second tap cannot open another; the dialog's
     * dismiss listener resets it.
     */
    private boolean mIsShow = false;
    /**
     * Share title, description and thumbnail, filled from the theme detail before the share button
     * is made visible.
     */
    String mShareTitle;
    String mShareContent;
    String mShareImage;
    private TemplateDialog templateDialog;
    /**
     * Platforms offered in the share panel, in display order.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ
    };

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True only while the share button's hide animation runs; the animation listeners set and
     * clear it.
     */
    private boolean mIsAnimatingOut = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme2;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // A missing extra leaves the field null, so the detail request gets a null id and
        // type-dependent branches fall to sticker mode.
        mThemeId = getIntent().getStringExtra("themeid");
        mType = getIntent().getStringExtra("type");
        // Order matters: views must be bound before initView() configures them, and the adapter
        // must exist before loadData() results call notifyDataSetChanged().
        findViews();
        initView();
        loadData();
    }

    private void loadData() {
        // Fetches the detail off the main thread and handles it on the main thread. Only busCode
        // "0" is handled; any other code or an error leaves the page empty, because the item list
        // is requested only from onLoadSuccess().
        RetrofitHelper.getThemeApi().getThemeDetail(mThemeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity.theme);
                    }
                }, throwable -> {});
    }

    private void onLoadSuccess(ThemeDetailEntity.ThemeBean theme) {
        // 头部
        ImageUtils.showHorizontal(this, theme.img, mBgImage);
        if ("mould".equals(mType)) {
            // The suffix reads "templates" in template mode and "materials" otherwise.
            mThemeCount.setText(theme.resNum + "个模板");
        } else {
            mThemeCount.setText(theme.resNum + "个素材");
        }
        mShareTitle = theme.title;
        mShareContent = theme.sub;
        mShareImage = theme.img;
        mCollapsingToolbarLayout.setTitle(theme.title);
        mReadCount.setText("阅读:" + theme.clickNum);

        // The item list is requested only after the header data arrived, so a failed detail
        // request means no list either.
        loadThemeList();

        // The share button, which starts hidden, is shown only when there is an image to use as
        // the share thumbnail.
        if (!TextUtils.isEmpty(mShareImage)) {
            mBtnShare.setVisibility(View.VISIBLE);
        }
    }

    private void loadThemeList() {
        // Requests the theme's items with the page and count values and appends them through
        // onLoadListSuccess(); errors and non-"0" codes are ignored.
        RetrofitHelper.getThemeApi().getThemeList(mThemeId, page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        onLoadListSuccess(entity.resList);
                    }
                }, throwable -> {});

    }

    /**
     * Converts each list bean into a TemplateListEntity.DataBean (id, image, rate, tips and
     * resource image; the other fields are empty strings) and appends it. The active adapter is
     * notified after each added item. A null or empty list changes nothing.
     */
    private void onLoadListSuccess(List<ThemeListEntity.ResListBean> resList) {
        if (CollectionUtils.isNotEmpty(resList)) {
            for (ThemeListEntity.ResListBean bean : resList) {
                mDatas.add(new TemplateListEntity.DataBean(bean.mid, "", bean.img, "", bean.rate, bean.tips, "", bean.resImg));
                if (mSpanCount == 2) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mStickerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initView() {
        // Template mode: staggered two-column grid with the scroll listener that hides and shows
        // the share button and pauses previews. The spacing passed is dip2px(24 / 2), so 12 dp, by
        // integer division with mSpanCount still at its initial 2.
        if ("mould".equals(mType)) {
            addScrollListener();
            mAdapter = new TemplateAdapter(this, mDatas, mSpanCount);
            mThemeList.setAdapter(mAdapter);
            layoutManager = new MyStaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
            mThemeList.setLayoutManager(layoutManager);
            mThemeList.setItemAnimator(new DefaultItemAnimator());
            mThemeList.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(24 / mSpanCount), mSpanCount));
            mSpanCount = 2;
        } else {
            // Sticker mode: plain three-column grid with 32 dp spacing and no scroll listener, so
            // the share button never auto-hides here.
            mStickerAdapter = new ThemeStickerAdapter(this, mDatas);
            mThemeList.setLayoutManager(new GridLayoutManager(this, 3));
            mThemeList.addItemDecoration(new StickerItemDecoration(DensityUtil.dip2px(32), 3));
            mThemeList.setAdapter(mStickerAdapter);
            mSpanCount = 3;
        }


        mThemeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mThemeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the theme list of the same type.
                ThemeListActivity.launch(ThemeActivity.this, mType);
            }
        });

        // Each mode wires its own adapter to onItemClick(), so a click position always indexes
        // mDatas.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }
            });
        }

        if (mStickerAdapter != null) {
            mStickerAdapter.setOnItemClickListener(new ThemeStickerAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }
            });
        }

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * Builds a web share card from the theme's title, subtitle and image, linking to a fixed base
     * URL with the theme id appended. It logs an analytics event and opens the share panel. The
     * result, failure and cancel callbacks each show a toast.
     */
    private void share() {
        UMImage image = new UMImage(this, mShareImage);

        String title = mShareTitle;
        String description = mShareContent;
        String url = "http://share.example?" + mThemeId;

        MobclickAgent.onEvent(this, "pps_theme_share", mShareTitle);

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(description);

        new ShareAction(this)
                .setDisplayList(shareList)
                .withMedia(umWeb)
                .setListenerList(new UMShareListener() {
                    //分享开始的回调
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                    //分享成功的回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }
                    //分享失败的回调
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }
                    //分享取消的回调
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }
                }).open();
    }

    /**
     * Attached only in template mode. Idle scrolling restarts the visible previews, and dragging
     * or settling stops them. The share button hides after the user scrolls down by more than the
     * touch slop and shows again after scrolling up by more than it.
     */
    private void addScrollListener() {
        mThemeList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Tracks whether the share button is shown and how far the list has moved towards the
            // opposite state since the last toggle.
            private boolean visible = true;
            private int distance;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        startOrStopCurWebpAnim(false);
                        break;
                    // Settling (a fling) is treated like dragging: previews stay stopped until the
                    // list goes idle.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        startOrStopCurWebpAnim(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold check runs before this callback's dy is added, so a toggle happens
                // on the callback after the total passes the slop. For example, with a slop of 8
                // px, downward steps of 5 and 5 bring distance to 10, and the next callback hides
                // the button and resets distance to 0.
                if (distance < -ViewConfiguration.getTouchSlop() && !visible) {
                    showFab();
                    visible = true;
                    distance = 0;
                } else if (distance > ViewConfiguration.getTouchSlop() && visible) {
                    hideFab();
                    visible = false;
                    distance = 0;
                }

                // 只累计朝切换方向的滑动距离
                if ((dy > 0 && visible) || (dy < 0 && !visible)) {
                    distance += dy;
                }
            }
        });
    }


    /**
     * Shrinks and fades the share button to nothing, then sets it GONE when the animation ends. On
     * SDK 14 and above it uses a property animation; older versions play the fab_out view
     * animation for 200 ms.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(mBtnShare)
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0)
                    .setInterpolator(INTERPOLATOR)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        public void onAnimationStart(View view) {
                            mIsAnimatingOut = true;
                        }

                        public void onAnimationCancel(View view) {
                            // A cancelled hide, for example when showFab() starts a new animation,
                            // clears the flag without hiding the view.
                            mIsAnimatingOut = false;
                        }

                        public void onAnimationEnd(View view) {
                            mIsAnimatingOut = false;
                            view.setVisibility(View.GONE);
                        }
                    }).start();
        } else {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(mBtnShare.getContext(),
                    R.anim.fab_out);
            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimatingOut = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsAnimatingOut = false;
                    mBtnShare.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBtnShare.startAnimation(anim);
        }
    }

    /**
     * Makes the share button visible first so the grow-and-fade-in is drawn, then animates scale
     * and alpha back to 1.
     */
    private void showFab() {
        mBtnShare.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(mBtnShare)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1)
                    .setInterpolator(INTERPOLATOR)
                    .withLayer()
                    .setListener(null)
                    .start();
        } else {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(mBtnShare.getContext(),
                    R.anim.fab_in);
            anim.setDuration(200);
            anim.setInterpolator(INTERPOLATOR);
            mBtnShare.startAnimation(anim);
        }
    }

    /**
     * Opens the template dialog for the tapped item unless one is already showing or the item has
     * an empty id. While it is open, previews are stopped; dismissing it restarts them and allows
     * the next dialog.
     */
    private void onItemClick(int position) {
        TemplateListEntity.DataBean dataBean = mDatas.get(position);

        if (!mIsShow && !TextUtils.isEmpty(dataBean.mid)) {
            mIsShow = true;
            templateDialog = new TemplateDialog(this, mDatas.get(position), false);
            templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
                @Override
                public void close() {
                    templateDialog.dismiss();
                }

                @Override
                public void useTemplate(TemplateListEntity.DataBean dataBean) {
                    // Shows a pending dialog while the template data downloads. The request is
                    // bound to the activity lifecycle through bindToLifecycle(), and the pending
                    // dialog is dismissed on both success and error.
                    AlertDialog dialog = DialogShower.showPending(ThemeActivity.this, getString(R.string.loading_template));
                    RetrofitHelper.getPPSServiceApi().getTemplateData(dataBean.mid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(entity -> {
                                // The usage report is sent for every response, before the busCode
                                // check.
                                StatisticsUtils.report("pps_tp", dataBean.mid, dataBean.desc);
                                // Only busCode "0" with non-empty content opens the image picker;
                                // any other response just closes the pending dialog and leaves the
                                // template dialog open.
                                if ("0".equals(entity.busCode) && !TextUtils.isEmpty(entity.content)) {
                                    Intent mIntent = new Intent(ThemeActivity.this, ChooseMultiImgActivity.class);
                                    mIntent.putExtra("rate", dataBean.rate);
                                    mIntent.putExtra("content", entity.content);
                                    startActivity(mIntent);
                                    // Dismissing the template dialog fires its dismiss listener,
                                    // which restarts previews and clears mIsShow.
                                    templateDialog.dismiss();
                                }
                                dialog.dismiss();
                            }, throwable -> {
                                dialog.dismiss();
                                CustomToask.showToast("操作异常，请重试");
                                throwable.printStackTrace();
                            });
                }

                @Override
                public void deleteTemplate(TemplateListEntity.DataBean dataBean) {
                    // The template dialog is closed before the confirmation is shown, so only one
                    // dialog is visible at a time.
                    templateDialog.dismiss();
                    final ConfirmDialog confirmDialog = new ConfirmDialog(ThemeActivity.this,
                            getString(R.string.confirm_delete_tip), getString(R.string.cancel), getString(R.string.confirm));
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            deleteTemplete(position);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            });

            templateDialog.show();
            // Stopping previews here and restarting them in the dismiss listener keeps the grid's
            // animations paused while the dialog covers it.
            startOrStopCurWebpAnim(false);
            templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startOrStopCurWebpAnim(true);
                    mIsShow = false;
                }
            });
        }
    }

    private void deleteTemplete(final int position) {

    }

    /**
     * Sends a delete request for the item's id and shows a success toast on busCode "0" or a retry
     * toast for any other code or error.
     */
    private void deleteOnline(final TemplateListEntity.DataBean dataBean) {
        RetrofitHelper.getPPSServiceApi().deleteWork(dataBean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        CustomToask.showToast("删除成功");
                    } else {
                        CustomToask.showToast("操作异常，请重试");
                    }
                }, throwable -> {
                    CustomToask.showToast("操作异常，请重试");
                    throwable.printStackTrace();
                });
    }

    /**
     * 开始或者停止当前webp播放动画
     *
     * @param startOrStop 开始或者停止 true 开始 false 停止
     */
    public void startOrStopCurWebpAnim(boolean startOrStop) {

        // Walks the children the layout manager currently has attached and starts or stops each
        // template preview's Animatable. Only a StaggeredGridLayoutManager is handled, so in
        // sticker mode, which uses a GridLayoutManager, this does nothing. Holders from other
        // adapters and previews without an animatable are skipped.
        try {
            // onPause() or onResume() can run before findViews() has set the list.
            if (mThemeList == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mThemeList.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int childCount = gridLayoutManager.getChildCount();
                if (gridLayoutManager.getChildCount() > 0) {

                    for (int i = 0; i < childCount; i++) {
                        int position = mThemeList.getChildAdapterPosition(gridLayoutManager.getChildAt(i));

                        RecyclerView.ViewHolder holder = mThemeList.findViewHolderForAdapterPosition(position);
                        if (holder instanceof TemplateAdapter.ViewHolder) {
                            Animatable animatable = ((TemplateAdapter.ViewHolder) holder).pic.getController().getAnimatable();

                            if (animatable != null) {
                                if (startOrStop) {
                                    animatable.start();
                                } else {
                                    animatable.stop();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mBgImage = (ImageView) findViewById(R.id.user_bg_image);
        mThemeCount = (TextView) findViewById(R.id.theme_count);
        mReadCount = (TextView) findViewById(R.id.read_count);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mThemeBack = (ImageView) findViewById(R.id.theme_back);
        mThemeMore = (ImageView) findViewById(R.id.theme_more);
        mThemeList = (RecyclerView) findViewById(R.id.theme_list);
        mBtnShare = (ImageView) findViewById(R.id.fab_share);
    }

    /**
     * Starts this screen with the extras that init() reads; type "mould" opens template mode.
     */
    public static void launch(final Context activity, final String themeId, String type) {
        Intent intent = new Intent(activity, ThemeActivity.class);
        intent.putExtra("themeid", themeId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the visible previews while the screen is not in front; onResume() restarts them.
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

}
