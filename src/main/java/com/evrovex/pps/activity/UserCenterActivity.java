/*
 * Shows the signed-in user's profile header and a paged two-column grid of their saved templates,
 * where tapping an item opens a dialog to use or delete it. Login state drives the screen:
 * initLoginState either fills the header and loads page 1, or clears the list and shows the
 * not-logged-in empty view, and it runs again on each LoginEvent from RxBus. loadData,
 * onLoadSuccess and onLoadFail share the page counter and the mDatas list that the adapter
 * renders, so each change to mDatas is followed by an adapter notify call. startOrStopCurWebpAnim
 * starts or stops the animated previews of all visible items together as scrolling, dialogs and
 * the activity lifecycle change.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.network.entity.CommonEntity;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NetUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class UserCenterActivity extends SwipeBaseActivity {

    private AppBarLayout mAppBar;//AppBarLayout
    private ImageView mAvatar;//用户头像
    private TextView mNickText;//用户昵称
    private ImageView mSetting;//设置按钮
    private ImageView mBack;//退出按钮
    private Button mLoginBtn;//登陆按钮
    private EmptyLayout mEmptyLayout;//空页面
    private ImageView mImageBg;//背景图片
    private CollapsingToolbarLayout mCollapsingToolbarLayout;//ToolbarLayout
    private float mTitleScale;
    private float mHeadImgScale;

    private XRecyclerView mRecyclerView;
    /**
     * This same list instance is handed to TemplateAdapter, so it is changed in place rather than
     * replaced, and each change needs a matching adapter notify call.
     */
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();
    private TemplateAdapter mAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * True while a TemplateDialog is open, so rapid taps cannot open a second one; only that
     * dialog's dismiss listener resets it.
     */
    private boolean mIsShow = false;
    /**
     * The dialog listeners call dismiss through this field, which mIsShow keeps pointing at the
     * one dialog currently open.
     */
    private TemplateDialog templateDialog;
    private float mSelfHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        hideStatusBar();
        // initView builds the list and runs initLoginState, which may already start the first
        // request, before the RxBus subscriptions exist.
        initView();
        initRxBus();
    }

    private void initRxBus() {
        // Re-checks the login state on each LoginEvent, so logging in reloads page 1 and logging
        // out clears the list; bindToLifecycle ends the subscription with the activity.
        RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<LoginEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LoginEvent login) {
                        initLoginState();
                    }
                });

        // A saved template triggers a reload from page 1 so the new work shows up in the grid.
        RxBus.getInstance().toObserverable(SaveTemplateEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SaveTemplateEvent>() {
                    @Override
                    public void call(SaveTemplateEvent saveTemplateEvent) {
                        addItem(saveTemplateEvent);
                    }
                });
    }

    private void addItem(SaveTemplateEvent saveTemplateEvent) {
        // Resetting to 1 makes onLoadSuccess replace mDatas instead of appending to it.
        page = 1;

        loadData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requests page `page` of `count` items for the current user. A busCode of "0" counts as
     * success; any other code or a thrown error goes to onLoadFail. A logged-out user gets the
     * not-logged-in view and no request is made.
     */
    private void loadData() {
        if(!AccountUtils.hasLogin()){
            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);//未登录
            return;
        }

        RetrofitHelper.getPPSServiceApi()
                .getUserList(page,count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TemplateListEntity>() {
                    @Override
                    public void call(TemplateListEntity content) {
                        if("0".equals(content.busCode)) {
                            onLoadSuccess(content.mouldList);
                        } else {
                            onLoadFail();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadFail();
                    }
                });
    }

    private void onLoadSuccess(List<TemplateListEntity.DataBean> content) {
        // Ends the footer's loading state first so a later load-more can fire again.
        mRecyclerView.loadMoreComplete();
        // A short page means there is nothing more to fetch. With count 20, a reply of 13 items
        // turns load-more off, while exactly 20 leaves it on; an empty reply also turns it off.
        if (content.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }

        if (CollectionUtils.isNotEmpty(content)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);//隐藏空页面
            // Read before any clearing so appended rows are announced at the right place: with 20
            // items listed and a page of 20 arriving, the inserted range starts at 20 with length
            // 20.
            int lastIndex = mDatas.size();
            if (page == 1) {
                mDatas.clear();
            }
            mDatas.addAll(content);
            if (page == 1) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemRangeInserted(lastIndex, content.size());
            }
        } else if(CollectionUtils.isEmpty(mDatas)){
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);//无作品
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("您还没有作品哦");
        }
    }

    private void onLoadFail() {
        mRecyclerView.loadMoreComplete();
        // Undoes the increment made in onLoadMore so the next load-more asks for the same page
        // again. A failed page 3 sets page back to 2, and the next scroll requests 3; page 1 is
        // never lowered.
        if (page > 1) {
            page--;
        }
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);//加载失败
    }

    private void initView() {

        mAppBar = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mAvatar = (ImageView) findViewById(R.id.user_avatar);
        mNickText = (TextView) findViewById(R.id.user_nick);
        mSetting = (ImageView) findViewById(R.id.user_setting);
        mBack = (ImageView) findViewById(R.id.user_back);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mImageBg = (ImageView) findViewById(R.id.user_bg_image);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.user_recycler_view);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserCenterActivity.this,SettingActivity.class));
            }
        });
        // Tapping the empty view retries from the first page for both the error and the no-works
        // states; for a logged-out user, loadData just shows the not-logged-in view again.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                loadData();
            }
        });
        // The avatar opens the profile screen when logged in and the login screen otherwise.
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountUtils.hasLogin()) {
                    startActivity(new Intent(UserCenterActivity.this,UserInfoActivity.class));
                } else {
                    startActivity(new Intent(UserCenterActivity.this,LoginActivity.class));
                }
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserCenterActivity.this,LoginActivity.class));
            }
        });
        // initRecyclerView has to run before initLoginState, because the logged-out branch calls
        // mAdapter.notifyDataSetChanged and the load callbacks use the recycler.
        initRecyclerView();
        initLoginState();
        initAnim();
    }

    /**
     * Syncs the header and the list with AccountUtils.hasLogin(); it is called once from initView
     * and again on each LoginEvent.
     */
    private void initLoginState() {
        if(AccountUtils.hasLogin()) {
            mLoginBtn.setVisibility(View.GONE);
            mNickText.setVisibility(View.VISIBLE);
            ImageUtils.showAvatar(UserCenterActivity.this, AccountUtils.getUserAvatar(), mAvatar,R.mipmap.default_avatar);

            mNickText.setText(AccountUtils.getUserName());
            mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER);
            mCollapsingToolbarLayout.setTitle(AccountUtils.getUserName());
            // A login starts a fresh list from the first page.
            page = 1;
            loadData();
        } else {
            mNickText.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.VISIBLE);
            ImageUtils.showAvatar(UserCenterActivity.this, AccountUtils.getUserAvatar(), mAvatar,R.mipmap.default_avatar);

            // 数据置空
            mAppBar.setExpanded(true);
            // Clearing on logout takes the previous user's works off the screen; the adapter must
            // be told because it shares mDatas.
            mDatas.clear();
            mAdapter.notifyDataSetChanged();

            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);//未登录
        }
    }

    private void initAnim(){
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                int totalScrollRange = mAppBar.getTotalScrollRange();
                // The offset is 0 when the app bar is fully expanded and -totalScrollRange when it
                // is fully collapsed. Only the fully collapsed state gets the dark icons: with a
                // range of 300, an offset of -300 picks dark icons and -299 keeps the white ones.
                if (Math.abs(offset) == totalScrollRange) {
                    mBack.setImageResource(R.mipmap.user_back);
                    mSetting.setImageResource(R.mipmap.pps_setting);
                } else {
                    mBack.setImageResource(R.mipmap.user_back_white);
                    mSetting.setImageResource(R.mipmap.pps_setting_white);
                }
            }
        });
    }

    private void initRecyclerView() {
        mAdapter = new TemplateAdapter(this, mDatas);
        // Two vertical columns, spaced 12dp by StaggeredItemDecoration.
        MyStaggeredGridLayoutManager mLayoutManager = new MyStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        // Kept in a field so the item click handler uses the same layout manager that is set on
        // the recycler.
        layoutManager = mLayoutManager;

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2));
        mRecyclerView.setAdapter(mAdapter);
        // Only load-more paging is used; onRefresh is left empty.
        mRecyclerView.setPullRefreshEnabled(false);

        mAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Taps are ignored while a dialog is already open.
                if (mIsShow) {
                    return;
                }

                mIsShow = true;
                templateDialog = new TemplateDialog(UserCenterActivity.this, mDatas.get(position), true);
                layoutManager.findViewByPosition(position);
                templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
                    @Override
                    public void close() {
                        templateDialog.dismiss();
                    }

                    @Override
                    public void useTemplate(final TemplateListEntity.DataBean dataBean) {
                        // A pending dialog covers the template download and is dismissed on
                        // success, on a non-zero busCode and on error alike.
                        final AlertDialog pendingDialog = DialogShower.showPending(UserCenterActivity.this, getString(R.string.loading_template));
                        RetrofitHelper.getPPSServiceApi()
                                .getTemplateData(dataBean.mid)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(new Action1<TemplateContentEntity>() {
                                    @Override
                                    public void call(TemplateContentEntity content) {
                                        // The usage report is sent whenever a reply arrives,
                                        // before the busCode and content are checked.
                                        StatisticsUtils.report("pps_tp",dataBean.mid,dataBean.desc);
                                        // Only a "0" busCode with non-empty content opens
                                        // ChooseMultiImgActivity, passing the item's rate and the
                                        // downloaded content. Otherwise the template dialog stays
                                        // open and no message is shown.
                                        if ("0".equals(content.busCode) && (!TextUtils.isEmpty(content.content))) {
                                            Intent intent = new Intent(UserCenterActivity.this, ChooseMultiImgActivity.class);
                                            intent.putExtra("rate",dataBean.rate);
                                            intent.putExtra("content",content.content);
                                            startActivity(intent);
                                            templateDialog.dismiss();
                                        }
                                        pendingDialog.dismiss();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        pendingDialog.dismiss();
                                        CustomToask.showToast("操作异常，请重试");
                                        throwable.printStackTrace();
                                    }
                                });
                    }

                    @Override
                    public void deleteTemplate(TemplateListEntity.DataBean dataBean) {
                        // The template dialog is closed before the confirmation appears, so its
                        // dismiss listener has already cleared mIsShow and restarted the
                        // animations.
                        templateDialog.dismiss();
                        final ConfirmDialog confirmDialog = new ConfirmDialog(UserCenterActivity.this,
                                getString(R.string.confirm_delete_tip), getString(R.string.cancel), getString(R.string.confirm));
                        confirmDialog.show();
                        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                // Deletes by the position captured when the item was tapped.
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
                // Animations pause while the dialog is up and resume in the dismiss listener,
                // which also re-enables item taps.
                startOrStopCurWebpAnim(false);
                templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startOrStopCurWebpAnim(true);
                        mIsShow = false;
                    }
                });
            }
        });

        mRecyclerView.setRefreshProgressStyle(4);
        // Load-more starts off; onLoadSuccess turns it on only after a full page arrives.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Moves to the next page; onLoadFail steps it back if the request fails.
                page++;
                loadData();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Previews animate only while the list is at rest; dragging and settling both stop
                // them.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        startOrStopCurWebpAnim(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        startOrStopCurWebpAnim(false);
                        break;
                }
            }
        });
    }

    /**
     * Without a network connection, only a toast is shown and nothing is removed. Otherwise the
     * server delete is sent for the item at this position, which is read before the removal, and
     * the item leaves the list at once without waiting for the reply.
     */
    private void deleteTemplete(int position) {
        if(!NetUtils.isNetworkAvailable()) {
            CustomToask.showToast("");
            return;
        }

        deleteOnline(mDatas.get(position));
        mDatas.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteOnline(TemplateListEntity.DataBean dataBean) {
        RetrofitHelper
                .getPPSServiceApi()
                .deleteWork(dataBean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<CommonEntity>() {
                    @Override
                    public void call(CommonEntity commonEntity) {
                        // A busCode of "0" means the delete succeeded; any other code, or an
                        // error, shows the retry message while the item stays removed from the
                        // list.
                        if("0".equals(commonEntity.busCode)) {
                            CustomToask.showToast("删除成功");
                        } else {
                            CustomToask.showToast("操作异常，请重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CustomToask.showToast("操作异常，请重试");
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visible animations stop while the activity is not in front, and onResume restarts them.
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

    /**
     * Walks the child views attached to the recycler, maps each one back to its adapter position
     * and ViewHolder, and starts or stops the animatable of its pic image when the holder is a
     * TemplateAdapter.ViewHolder; other holder types are skipped. Any exception is printed and
     * ignored.
     */
    public void startOrStopCurWebpAnim(boolean isStart) {
        try {
            // Returns early when the views are not bound yet.
            if (mRecyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null && (layoutManager instanceof StaggeredGridLayoutManager)) {
                StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int count = linearLayoutManager.getChildCount();
                int firstPosition = linearLayoutManager.getChildCount();
                if (firstPosition > 0) {
                    for (int i = 0; i < count; i++) {
                        View view = linearLayoutManager.getChildAt(i);
                        int position = mRecyclerView.getChildAdapterPosition(view);
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null && holder instanceof TemplateAdapter.ViewHolder) {
                            Animatable animatable = ((TemplateAdapter.ViewHolder)holder).pic.getController().getAnimatable();
                            if(animatable != null) {
                                if (isStart) {
                                    animatable.start();
                                } else {
                                    animatable.stop();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
