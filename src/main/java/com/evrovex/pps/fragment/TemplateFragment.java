/*
 * Shows one category of templates in a two-column staggered grid and plays animated thumbnails
 * only while the list is idle and visible. The "cid" argument picks the source. "my" rebuilds the
 * list from locally saved templates whose image file still exists. Any other value pages through
 * the network template list, and "hot" also adds a horizontal theme strip as a header. init wires
 * the views, then lazyLoad fetches once the inherited prepared and visible flags allow.
 * Saved-template bus events append to the "my" list, and that subscription is released in
 * onDestroy.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.adapter.ThemeListAdapter;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TemplateFragment extends LazyFragment {
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    private ThemeListAdapter mThemeListAdapter;
    private RecyclerView mTopRecyclerView;
    private View mTopView;
    private TemplateAdapter mTemplateAdapter;
    /**
     * Passed to TemplateAdapter at construction; each add or clear here is followed by a notify
     * call on that adapter.
     */
    private ArrayList<TemplateListEntity.DataBean> mTemplateList = new ArrayList<>();
    private List<HomeThemeListEntity.ThemeListBean> mThemeList = new ArrayList<>();
    /**
     * 1-based page sent to the server; pull refresh resets it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    private int page = 1;
    /**
     * Page size sent with each network request.
     */
    private int count = 20;
    /**
     * Category id read from the arguments in initView; "my" and "hot" switch behaviour, and any
     * other value goes straight into the network request.
     */
    private String mCid;
    private TemplateDialog templateDialog;
    private Context mContext;
    private Subscription mTemplateSub;
    private boolean mVisibleToUser = true;
    private boolean mIsShow = false;

    /**
     * The bundle starts empty; initView reads "cid" from whatever arguments the fragment holds
     * when init runs.
     */
    public static TemplateFragment newInstance() {
        Bundle bundle = new Bundle();
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_template;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        // initView must run first: it sets mCid, which initTopView and loadThemeList both test,
        // and it attaches the adapter that the header view is added to.
        initView();
        initTopView();
        loadThemeList();


        initRxBus();


        // isPrepared is set only after the views exist, so an earlier lazyLoad call from a
        // visibility change returns without touching them; the call here covers a page that is
        // already visible.
        isPrepared = true;
        lazyLoad();
    }

    private void initTopView() {
        // Only the "hot" tab gets the theme header; for other tabs mThemeListAdapter stays null,
        // which is why loadThemeList makes the same check before its callback uses it.
        if ("hot".equals(mCid)) {
            mTopView = LayoutInflater.from(mContext).inflate(R.layout.layout_theme_list, null);
            mTopRecyclerView = (RecyclerView) mTopView.findViewById(R.id.theme_list);
            mThemeListAdapter = new ThemeListAdapter(mThemeList, mContext);
            mTopRecyclerView.setAdapter(mThemeListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTopRecyclerView.setLayoutManager(layoutManager);
            mTopRecyclerView.setAdapter(mThemeListAdapter);
            mRecyclerView.addHeaderView(mTopView);
        }
    }

    @Override
    protected void lazyLoad() {
        // Loads at most once: the flag is set before getData, so later visibility changes skip the
        // load, while refresh and load-more call getData directly.
        if (!isPrepared || !isVisible || isLoadFinished) {
            return;
        }
        isLoadFinished = true;
        getData();
    }

    private void initRxBus() {
        // Events are moved to the main thread, where the list and adapter are changed.
        mTemplateSub = RxBus.getInstance().toObserverable(SaveTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshLocalTemplate);
    }

    private void refreshLocalTemplate(SaveTemplateEvent event) {
        // Other tabs ignore saved templates; in "my" the new entry is appended at the end and the
        // visible animations restarted, without reading the database again.
        if (event != null && "my".equals(mCid)) {
            mTemplateList.add(new TemplateListEntity.LocalDataBean(event.templateTable.mid,// 模板ID
                    event.templateTable.desc,// 模板描述
                    event.templateTable.img,// 图片
                    event.templateTable.local_img,// 图片路径
                    "",
                    event.templateTable.rate,// 比例
                    "",
                    event.templateTable.content,
                    event.templateTable.table_id));
            mTemplateAdapter.notifyDataSetChanged();

            startOrStopCurWebpAnim(true);
        }
    }

    private void initView() {
        // The loading state shows until the first getData result replaces it; tapping the layout
        // retries only when the network is reachable.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkAvailable(mContext)) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });

        mCid = getArguments().getString("cid");

        MobclickAgent.onEvent(mContext, "pps_jietu_home_tab", mCid);

        mTemplateAdapter = new TemplateAdapter(mContext, mTemplateList);
        // Two vertical columns; startOrStopCurWebpAnim only works with this staggered layout
        // manager type.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh comes from the surrounding SwipeRefreshLayout, so the list's own refresh
        // is off and its onRefresh below stays empty; only its load-more footer is used.
        mRecyclerView.setPullRefreshEnabled(false);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = DensityUtil.dip2px(12);
        // Spacing of 12dp over two columns; the flag passed is whether this is the "hot" tab, the
        // only one with a header view.
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(spacing, 2, "hot".equals(mCid)));
        mRecyclerView.setAdapter(mTemplateAdapter);
        mTemplateAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mContext,  ImageFreeCutActivity.class);
                intent.putExtra("pic", mTemplateList.get(position).img);
                startActivity(intent);


            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request and rolled back if the request fails, so a
                // failed load-more asks for the same page on the next attempt.
                page++;
                getData();
            }

        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; the response handler clears the old items
                // only when the new page differs.
                page = 1;
                getData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LogUtils.d("=========== newState = " + newState);
                // States 0, 1 and 2 are RecyclerView's idle, dragging and settling, so animations
                // run only once scrolling has stopped.
                switch (newState) {
                    case 0:
                        startOrStopCurWebpAnim(true);
                        break;
                    case 1:
                        startOrStopCurWebpAnim(false);
                        break;
                    case 2:
                        startOrStopCurWebpAnim(false);
                        break;
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = true;
        // Starts the visible animations when the page is shown to the user and stops them when it
        // is hidden.
        startOrStopCurWebpAnim(isVisibleToUser);
    }

    /**
     * 播放或者停止当前页面上的动图
     *
     * @param isStart true播放动图
     */
    public void startOrStopCurWebpAnim(boolean isStart) {
        // Any exception is caught and printed, so a failed start or stop never reaches the caller.
        try {
            if (mRecyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager == null || !(layoutManager instanceof StaggeredGridLayoutManager)) {
                return;
            }
            StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Only attached children are walked, so only holders currently laid out are touched.
            int count = linearLayoutManager.getChildCount();
            if (linearLayoutManager.getChildCount() > 0) {
                for (int i = 0; i < count; i++) {
                    // Each child is mapped to its adapter position and back to its holder; holders
                    // of any other type fail the check below and are skipped.
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mRecyclerView.getChildAdapterPosition(linearLayoutManager.getChildAt(i)));
                    if (viewHolder instanceof TemplateAdapter.ViewHolder) {
                        TemplateAdapter.ViewHolder holder = (TemplateAdapter.ViewHolder) viewHolder;
                        Animatable animatable = holder.pic.getController().getAnimatable();
                        // Holders without an animatable are left alone.
                        if (animatable != null) {
                            if (isStart) animatable.start();
                            else animatable.stop();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private void getData() {
        // The local tab ignores page: every call, load-more included, rebuilds the whole list from
        // the database.
        if ("my".equals(mCid)) {
            List<TemplateTable> templateList = DatabaseBusiness.getMyTemplate();
            mRecyclerView.setLoadingMoreEnabled(true);
            mTemplateList.clear();
            for (TemplateTable table : templateList) {
                // Rows whose local image path is empty or whose file no longer exists are left out
                // of the list; this code does not delete them from the database.
                if (!TextUtils.isEmpty(table.local_img) && new File(table.local_img).exists()) {
                    mTemplateList.add(new TemplateListEntity.LocalDataBean(
                            table.mid,                  // 模板ID
                            table.desc,                 // 模板描述
                            table.img,                  // 图片
                            table.local_img,            // 图片路径
                            table.content,
                            table.rate,                 // 比例
                            "",
                            table.content,
                            table.table_id
                    ));
                }
            }
            mTemplateAdapter.notifyDataSetChanged();
            loadComplete();
            startOrStopCurWebpAnim(true);

            // The empty state follows the filtered list, so a database whose files are all missing
            // shows the no-data layout.
            if (mTemplateList.size() > 0) {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            } else {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        } else {
            RetrofitHelper.getPPSServiceApi().getTemplateList(page, count, mCid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        // The refresh and load-more indicators are reset for every response, and a
                        // busCode other than "0" is shown as an error.
                        if ("0".equals(entity.busCode)) {
                            // An empty page turns load-more off; on page 1 it means the category
                            // has nothing, and on later pages the items already shown stay.
                            if (entity.mouldList == null || entity.mouldList.size() <= 0) {
                                mRecyclerView.setLoadingMoreEnabled(false);
                                if (page == 1) {
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                } else {
                                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                }
                            } else {
                                mRecyclerView.setLoadingMoreEnabled(true);

                                // Example: current mids [a,b,c] with response [a,b] match at 0 and
                                // 1, so nothing is added and the toast shows; response [a,x]
                                // differs at 1 and is applied. On page 1 the old items are removed
                                // first, so a refresh replaces the list instead of appending.
                                if (isDataChanged(mTemplateList, entity.mouldList)) {
                                    int size = mTemplateList.size();
                                    if (page == 1 && size > 0) {
                                        mTemplateList.clear();
                                        mTemplateAdapter.notifyItemRangeRemoved(0, size);
                                    }
                                    mTemplateList.addAll(entity.mouldList);
                                    mTemplateAdapter.notifyDataSetChanged();
                                } else {
                                    CustomToask.showToast("新一波正在赶来的路上");
                                }
                                startOrStopCurWebpAnim(true);
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            }
                        } else {
                            // A non-"0" busCode rolls a load-more page back so the next attempt
                            // repeats it; page never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                        loadComplete();
                    }, e -> {
                        if (page > 1) {
                            page--;
                        }
                        loadComplete();
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        e.printStackTrace();
                    });
        }
    }

    /**
     * Returns true as soon as the new list runs past the end of the old one, an old mid is empty,
     * or the mids at the same index differ. Both lists are compared from index 0, so a later page
     * is checked against the first items already shown. Example: old [a] and new [a,b] return true
     * at i=1 because size 1 <= 1.
     */
    private boolean isDataChanged(List<TemplateListEntity.DataBean> dataList, List<TemplateListEntity.DataBean> newDataList) {
        boolean result = false;
        int size = dataList.size();
        for (int i = 0; i < newDataList.size(); i++) {
            if (size <= i) { //防止IndexOutOfBounds
                return true;
            }
            String mid = dataList.get(i).mid;
            String newMid = newDataList.get(i).mid;
            if (TextUtils.isEmpty(mid)) {
                return true;
            }

            if (!mid.equals(newMid)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Ends every progress indicator at once, because the caller may have started from swipe
     * refresh or from load-more.
     */
    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    /**
     * Fetched once from init and only for "hot", the tab whose header adapter exists; errors and
     * non-"0" codes leave the strip empty.
     */
    private void loadThemeList() {
        if ("hot".equals(mCid)) {
            RetrofitHelper.getPPSServiceApi().getThemeList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        if ("0".equals(res.busCode)) {
                            onLoadSuccess(res.themeList);
                        }
                    }, e -> {
                    });
        }
    }

    private void onLoadSuccess(List<HomeThemeListEntity.ThemeListBean> themeList) {
        // Appends without clearing, relying on the single call from init.
        mThemeList.addAll(themeList);
        mThemeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animations pause with the fragment and resume with it in onResume.
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops receiving saved-template events once the fragment is destroyed.
        if (mTemplateSub != null && !mTemplateSub.isUnsubscribed())
            mTemplateSub.unsubscribe();
    }
}
