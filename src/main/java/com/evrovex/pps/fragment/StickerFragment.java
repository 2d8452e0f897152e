/*
 * Shows a five-column grid of stickers for one category, loaded 24 at a time as the user scrolls,
 * and posts the tapped sticker's image on the bus. onCreateView wires the views. initView reads
 * cid and unlocktype from the arguments and sets up the list, scroll paging and clicks;
 * initHaoPing then decides whether the lock overlay covers the grid, and getData fetches the
 * current page. The scroll listener and getData's callbacks share page, mHasMore and mLoading to
 * drive paging. The overlay is lifted on returning from the store page that jumpToMarket opens,
 * and this is remembered under the "haoping" preference.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.StickerAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StickerFragment extends Fragment {

    private EmptyLayout mEmptyLayout;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RelativeLayout mLockRL;

    /**
     * Matched in onActivityResult to recognise the return from the store page.
     */
    private final int REQUEST_CODE_HAOPING = 1;

    private StickerAdapter mStickerAdapter;
    private ArrayList<StickerListEntity.DataBean> mStickerList = new ArrayList<>();
    private int page = 1;
    /**
     * Page size sent to the sticker API with every request.
     */
    private int count = 24;
    /**
     * Set true after any non-empty page and false after an empty one, so paging stops only once
     * the server returns nothing.
     */
    private boolean mHasMore = false;
    private boolean mLoading = false;
    private String mCid;//类型
    private String mUnlockType;

    public StickerFragment() {}

    /**
     * The bundle carries no keys, so initView reads cid and unlocktype from it as null.
     */
    public static StickerFragment newInstance() {
        Bundle bundle = new Bundle();
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_sticker, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.emptylayout);
        mLockRL = (RelativeLayout) view.findViewById(R.id.rl_locked);
        view.findViewById(R.id.bt_goto_lock).setOnClickListener(v -> jumpToMarket());
        initView();
        // Must follow initView, which assigns mUnlockType from the arguments; before that it is
        // null, which would always hide the overlay.
        initHaoPing();
        getData();
        return view;
    }

    private void initHaoPing() {
        // The overlay shows only when unlocktype is "1" and "haoping" has not been saved as true;
        // null or any other value hides it.
        boolean canShow = !TextUtils.equals("1", mUnlockType);
        if (canShow || SPUtils.getBoolean("haoping", false)) {
            mLockRL.setVisibility(View.GONE);
        } else {
            mLockRL.setVisibility(View.VISIBLE);
        }
    }

    private void jumpToMarket() {
        try {
            // The market URI opens the store page for this app's own package.
            String address = "market://details?id=" + getActivity().getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(address));
            startActivityForResult(marketIntent, REQUEST_CODE_HAOPING);
        } catch (Exception e) {
            // If no activity handles the intent, startActivityForResult throws; the toast is shown
            // only while attached, because getString needs the fragment's context.
            if (isAdded()) {
                CustomToask.showToast(getString(R.string.jump_market_fail));
            }
        }
    }

    private void initView() {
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
        mUnlockType = getArguments().getString("unlocktype");
        mStickerAdapter = new StickerAdapter(mContext, mStickerList);
        // GridLayoutManager extends LinearLayoutManager, so the cast in onScrolled holds.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
        // Item spacing of 12dp converted to pixels, laid out for the 5 grid columns.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(12), 5));
        mRecyclerView.setAdapter(mStickerAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires on every scroll event while the last item is visible; mLoading keeps a
                // new page from being requested while one is still in flight.
                if (layoutManager.findLastVisibleItemPosition() + 1 == mStickerAdapter.getItemCount() && mHasMore && !mLoading) {
                    // Example: with 24 stickers loaded, a last visible position of 23 gives 23 + 1
                    // == 24, and page 2 is requested.
                    page++;
                    getData();
                }
            }
        });
        mStickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The tapped sticker's img goes to bus subscribers, then a statistics report is
                // sent under "pps_st" with its pid and desc.
                RxBus.getInstance().post(new StickerClickEvent(mStickerList.get(position).img));

                StatisticsUtils.report("pps_st", mStickerList.get(position).pid, mStickerList.get(position).desc);
            }
        });
    }

    private void getData() {
        mLoading = true;
        RetrofitHelper.getPPSServiceApi().getStickerList(page, count, mCid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stickerListEntity -> {
                            mLoading = false;
                            // A busCode other than "0" only clears mLoading; the list and the
                            // empty layout stay as they were.
                            if ("0".equals(stickerListEntity.busCode)) {
                                if (stickerListEntity.pastList != null
                                        && stickerListEntity.pastList.size() > 0) {

                                    // Set even when the page is shorter than count, so one more
                                    // request is made before an empty reply ends paging.
                                    mHasMore = true;

                                    if (page == 1) {
                                        mStickerList.clear();
                                    }

                                    mStickerList.addAll(stickerListEntity.pastList);
                                    mStickerAdapter.notifyDataSetChanged();
                                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                } else {
                                    mHasMore = false;
                                    // An empty first page shows the no-data state; an empty later
                                    // page just hides the layout and keeps the stickers already
                                    // shown.
                                    if (page == 1) {
                                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                    } else {
                                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                    }
                                }
                            }

                        }, throwable -> {
                            mLoading = false;
                            // A failed later page still shows error state 1, and page is rolled
                            // back so the next scroll asks for it again.
                            if (page > 1) {
                                page--;
                            }
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                            throwable.printStackTrace();
                        }
                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_HAOPING:
                // Runs for any result code, so any return from the store unlocks the grid and
                // saves the preference for later launches.
                mLockRL.setVisibility(View.GONE);
                SPUtils.put("haoping", true);
                break;
            default:
                break;
        }
    }
}
