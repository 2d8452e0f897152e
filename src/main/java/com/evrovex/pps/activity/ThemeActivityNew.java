/*
 * Shows the content page of one theme. It reads a theme id and a type from the launching intent,
 * builds the list, then asks for the theme detail; only a successful detail reply fills the header
 * and starts the request for the theme's resources. Type "mould" gives a two-column staggered
 * template grid and any other type gives a three-column sticker grid. Both adapters are backed by
 * the same mDatas list, and mSpanCount records which of them to notify. Tapping an item opens one
 * TemplateDialog at a time, and animated previews in visible cells pause while that dialog is open
 * or the activity is paused.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.evrovex.pps.adapter.TemplateAdapterNew;
import com.evrovex.pps.adapter.ThemeStickerAdapterNew;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;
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

/**
 * 专题内容页
 */
public class ThemeActivityNew extends SwipeBaseActivity {

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mBgImage;
    private TextView mThemeCount;
    private TextView mReadCount;
    private ImageView mThemeBack;
    private ImageView mThemeShare;
    private RecyclerView mRecyclerView;
    private TemplateAdapterNew mAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private ThemeStickerAdapterNew mStickerAdapter;

    /**
     * Sent to both theme requests and put in the share link; null if the launching intent had no
     * "themeid" extra.
     */
    private String mThemeId;
    /**
     * Exactly "mould" selects the template grid; any other value, null included, selects the
     * sticker grid.
     */
    private String mType;
    /**
     * initView sets this to 2 or 3, and onLoadListSuccess treats 2 as "notify the template
     * adapter" and anything else as "notify the sticker adapter".
     */
    private int mSpanCount = 2;
    /**
     * Backing list shared with whichever adapter initView creates; items are only appended, and
     * onItemClick indexes it by adapter position.
     */
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();
    private TemplateDialog templateDialog;
    /**
     * True from the moment a TemplateDialog is shown until its dismiss listener runs; blocks a
     * second dialog from opening.
     */
    private boolean mIsShow = false;
    /**
     * The three share fields stay null until onLoadSuccess copies them from the theme detail.
     */
    String mShareContent;
    String mShareTitle;
    String mShareImage;

    /**
     * Platforms offered in the share panel, in this display order.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_new;
    }

    /**
     * findViews must run before initView, which wires listeners to those views, and initView must
     * run before loadData because the list callback notifies the adapters created there.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        mThemeId = getIntent().getStringExtra("themeid");
        mType = getIntent().getStringExtra("type");
        findViews();
        initView();
        loadData();
    }

    /**
     * The request runs on an io thread and delivers on the main thread. Only busCode "0" counts as
     * success; any other code or an error leaves the header empty and the list never requested.
     */
    private void loadData() {
        RetrofitHelper.getThemeApi().getThemeDetail(mThemeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        onLoadSuccess(entity.theme);
                    }
                }, throwable -> {
                });
    }

    /**
     * Fills the header from the detail and starts the list request from here, so the list is only
     * loaded after the detail succeeds.
     */
    private void onLoadSuccess(ThemeDetailEntity.ThemeBean theme) {
        ImageUtils.showHorizontal(this, theme.img, mBgImage);
        // The count label follows the page type, e.g. resNum 12 shows "12个模板" for "mould" and
        // "12个素材" otherwise.
        if ("mould".equals(mType)) {
            mThemeCount.setText(theme.resNum + "个模板");
        } else {
            mThemeCount.setText(theme.resNum + "个素材");
        }

        // Kept for share(), which builds the share card from these values.
        mShareTitle = theme.title;
        mShareContent = theme.sub;
        mShareImage = theme.img;

        mCollapsingToolbarLayout.setTitle(theme.title);
        mReadCount.setText("阅读:" + theme.clickNum);

        loadThemeList();

        // The share button is only made visible when there is an image to use as the card
        // thumbnail.
        if (!TextUtils.isEmpty(mShareImage)) {
            mThemeShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same threading and success rule as loadData; a successful reply hands resList to
     * onLoadListSuccess.
     */
    private void loadThemeList() {
        RetrofitHelper.getThemeApi().getThemeList(mThemeId, page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        onLoadListSuccess(entity.resList);
                    }
                }, throwable -> {
                });
    }

    /**
     * Appends one DataBean per resource after any existing entries. The adapter is notified inside
     * the loop, once per appended item, and which adapter is notified depends on mSpanCount.
     * Nothing happens when the list is empty.
     */
    private void onLoadListSuccess(List<ThemeListEntity.ResListBean> resList) {
        if (CollectionUtils.isNotEmpty(resList)) {
            for (ThemeListEntity.ResListBean bean : resList) {
                // Copies mid, img, rate, tips and resImg into the DataBean positions; the other
                // string fields are left empty.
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
        if ("mould".equals(mType)) {
            mAdapter = new TemplateAdapterNew(this, mDatas, mSpanCount);
            mRecyclerView.setAdapter(mAdapter);
            layoutManager = new MyStaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // 24 / mSpanCount is integer division in dp before conversion; with the starting value
            // 2 that is 12 dp.
            int spacing = DensityUtil.dip2px(24 / mSpanCount);
            mRecyclerView.addItemDecoration(new StaggeredItemDecoration(spacing, mSpanCount));
            // Records the two-column mode so onLoadListSuccess notifies mAdapter.
            mSpanCount = 2;
            mAdapter.setFootViewVisible(true);
        } else {
            // Sticker mode uses a plain GridLayoutManager with 3 columns and 32 dp spacing.
            mStickerAdapter = new ThemeStickerAdapterNew(this, mDatas);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            mRecyclerView.addItemDecoration(new StickerItemDecoration(DensityUtil.dip2px(32.0F), 3));
            mRecyclerView.setAdapter(mStickerAdapter);
            // Any value other than 2 makes onLoadListSuccess notify mStickerAdapter.
            mSpanCount = 3;
            mStickerAdapter.setFootViewVisible(true);
        }

        mThemeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mThemeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // Only one of the two adapters is created, so only one of these listener blocks runs; both
        // send taps to onItemClick and "find before" taps to ThemeListActivity with the same type.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new TemplateAdapterNew.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }

                @Override
                public void onFindBeforeClick() {
                    ThemeListActivity.launch(ThemeActivityNew.this, mType);
                }
            });
        }

        if (mStickerAdapter != null) {
            mStickerAdapter.setOnItemClickListener(new ThemeStickerAdapterNew.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }

                @Override
                public void onFindBeforeClick() {
                    ThemeListActivity.launch(ThemeActivityNew.this, mType);
                }
            });
        }
    }

    /**
     * Builds a web share card from the fields set in onLoadSuccess, records an analytics event
     * with the title, and opens the share panel limited to shareList. Each outcome (success,
     * error, cancel) shows its own toast; starting shows nothing.
     */
    private void share() {
        UMImage image = new UMImage(this, mShareImage);
        String title = mShareTitle;
        String content = mShareContent;
        // The share link carries the theme id as its query string.
        String link = "http://share.example?" + mThemeId;
        MobclickAgent.onEvent(this, "pps_theme_share", mShareTitle);
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }
                })
                .open();
    }

    /**
     * Ignored while a dialog is already showing or when the tapped item has an empty mid;
     * otherwise opens a TemplateDialog for that item.
     */
    private void onItemClick(int position) {
        TemplateListEntity.DataBean bean = mDatas.get(position);
        if (!mIsShow && !TextUtils.isEmpty(bean.mid)) {
            mIsShow = true;
            templateDialog = new TemplateDialog(ThemeActivityNew.this, mDatas.get(position), false);
            templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
                @Override
                public void close() {
                    templateDialog.dismiss();
                }

                @Override
                public void useTemplate(final TemplateListEntity.DataBean bean) {
                    // A pending dialog covers the template request and is dismissed on both the
                    // success path and the error path.
                    final AlertDialog dialog = DialogShower.showPending(ThemeActivityNew.this, getString(R.string.loading_template));
                    RetrofitHelper.getPPSServiceApi().getTemplateData(bean.mid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(entity -> {
                                // The report is sent for every reply, before the busCode is
                                // checked.
                                StatisticsUtils.report("pps_tp", bean.mid, bean.desc);

                                // Only a "0" code with non-empty content opens
                                // ChooseMultiImgActivity with the item's rate and the content and
                                // closes the template dialog; otherwise the template dialog stays
                                // open.
                                if ("0".equals(entity.busCode)) {
                                    if (!TextUtils.isEmpty(entity.content)) {
                                        Intent intent = new Intent(ThemeActivityNew.this, ChooseMultiImgActivity.class);
                                        intent.putExtra("rate", bean.rate);
                                        intent.putExtra("content", entity.content);
                                        startActivity(intent);
                                        templateDialog.dismiss();
                                    }
                                }
                                dialog.dismiss();
                            }, throwable -> {
                                dialog.dismiss();
                                CustomToask.showToast("操作异常，请重试");
                                throwable.printStackTrace();
                            });
                }

                @Override
                public void deleteTemplate(TemplateListEntity.DataBean bean) {
                }
            });
            // Previews are stopped as the dialog appears. The dismiss listener restarts them and
            // clears mIsShow on every dismissal path, whether close(), a successful useTemplate or
            // the system back action.
            templateDialog.show();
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

    /**
     * 设置webp启动/停止动画
     *
     * @param start
     */
    public void startOrStopCurWebpAnim(boolean start) {
        // Only a StaggeredGridLayoutManager is handled, so the sticker grid's GridLayoutManager
        // returns at once. Each attached child is mapped to its adapter position and back to its
        // view holder; holders of type TemplateAdapter.ViewHolder have the animatable of their pic
        // controller started or stopped. Any exception is caught and printed.
        try {
            if (mRecyclerView == null)
                return;
            RecyclerView.LayoutManager mRecyclerLayoutManager = mRecyclerView.getLayoutManager();
            if (null == mRecyclerLayoutManager || !(mRecyclerLayoutManager instanceof StaggeredGridLayoutManager))
                return;
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) mRecyclerLayoutManager;
            int childcount = gridLayoutManager.getChildCount();
            if (gridLayoutManager.getChildCount() > 0) {
                for (int i = 0; i < childcount; i++) {
                    View view = gridLayoutManager.getChildAt(i);
                    // Only views currently attached to the layout manager are visited, so
                    // off-screen items are not touched.
                    int position = mRecyclerView.getChildAdapterPosition(view);
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof TemplateAdapter.ViewHolder) {
                        Animatable animatable = ((TemplateAdapter.ViewHolder) viewHolder).pic.getController().getAnimatable();
                        if (animatable != null) {
                            if (start) {
                                animatable.start();
                            } else {
                                animatable.stop();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initView, which sets listeners and adapters on these views.
     */
    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mBgImage = (ImageView) findViewById(R.id.user_bg_image);
        mThemeCount = (TextView) findViewById(R.id.theme_count);
        mReadCount = (TextView) findViewById(R.id.read_count);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mThemeBack = (ImageView) findViewById(R.id.theme_back);
        mThemeShare = (ImageView) findViewById(R.id.theme_share);
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_list);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops visible previews while the page is not in the foreground; onResume starts them
        // again.
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

    /**
     * Puts the two extras that init reads back under the keys "themeid" and "type".
     */
    public static void launch(Context context, String themeId, String type) {
        Intent intent = new Intent(context, ThemeActivityNew.class);
        intent.putExtra("themeid", themeId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
