/*
 * Shows a three-column grid of diary items fetched page by page from the PPS service. The items
 * are lace entries for type 0 or tape entries for type 2, chosen by the argument that newInstance
 * stores. onCreateView reads that type, builds the list and the empty layout in initUI, then
 * initData starts the matching request; load-more and the empty layout's click both go back
 * through initData. Both fetchers turn server beans into DiaryLaceItem objects appended to
 * mDiaryLaceList, the list the adapter renders. mPageNum is the shared cursor that load-more
 * advances and onLoadFailure rolls back.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PaintAdapter;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LaceEntity;
import com.evrovex.pps.network.entity.TapeEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.EmptyLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaintFragment extends Fragment {

    private static final String TYPE_KEY = "type_key";
    private XRecyclerView mRecyclerView;
    /**
     * The same instance is handed to PaintAdapter in initUI, so the fetchers only mutate it and
     * call notifyDataSetChanged; assigning a new list here would detach it from the adapter.
     */
    private ArrayList<DiaryLaceItem> mDiaryLaceList = new ArrayList<>();
    private PaintAdapter mAdapter;
    /**
     * 1-based page cursor; when it is 1, the success handler clears the list before appending, so
     * a fresh first page replaces old items.
     */
    private int mPageNum = 1;
    /**
     * A reply with exactly 20 items keeps load-more on, and any fewer marks it as the last page.
     */
    private int mPageSize = 20;
    private int mType;
    private EmptyLayout mEmptyLayout;

    public static PaintFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        PaintFragment fragment = new PaintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle is read without a null check, so the fragment has to be created
        // through newInstance.
        mType = getArguments().getInt(TYPE_KEY);
        View view = LayoutInflater.from(PPSModule.getInstance()).inflate(R.layout.fragment_paint, container, false);
        initUI(view);
        // Pull-to-refresh is switched off, so requests start only from here, from load-more, or
        // from the empty layout's click.
        mRecyclerView.setPullRefreshEnabled(false);
        initData();
        return view;
    }

    private void initData() {
        // Only types 0 and 2 start a request; any other value leaves the grid empty.
        if (mType == 0) {
            getLaceData();
        } else if (mType == 2) {
            getTapeData();
        }
    }

    private void getTapeData() {
        RetrofitHelper.getPPSServiceApi().getDiaryTape(mPageNum, mPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tapeEntity -> {
                    onRefreshComplete();
                    // busCode other than "0" and network errors both show error state 1, as in
                    // getLaceData.
                    if ("0".equals(tapeEntity.busCode)) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        if (mPageNum == 1) {
                            mDiaryLaceList.clear();
                        }
                        ArrayList<DiaryLaceItem> list = new ArrayList<>();
                        for (TapeEntity.TapeListBean bean : tapeEntity.tapeList) {
                            Boolean hasDownload = Utils.hasDownload(bean.dload);
                            // atomImg is split on commas into an array, and the final argument 2
                            // tags the item as tape, matching mType.
                            DiaryLaceItem diaryLaceItem = new DiaryLaceItem(bean.rid, "", "", bean.desc, bean.img, bean.rimg, "", "", "", bean.atomImg.split(","), bean.dload, "author", "", "", "", hasDownload, false, 2);
                            list.add(diaryLaceItem);
                        }

                        // Example: 20 beans keep load-more enabled for a next page; 7 beans
                        // disable it, so no further page is requested.
                        if (list.size() < mPageSize) {
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mRecyclerView.setLoadingMoreEnabled(true);
                        }

                        mDiaryLaceList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onLoadFailure();
                    }
                }, throwable -> onLoadFailure());
    }

    private void getLaceData() {
        RetrofitHelper.getPPSServiceApi().getDiaryLace(mPageNum, mPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(laceEntity -> {
                    onRefreshComplete();
                    // Same flow as getTapeData: busCode "0" is success, and anything else or a
                    // thrown error goes to onLoadFailure.
                    if ("0".equals(laceEntity.busCode)) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        if (mPageNum == 1) {
                            mDiaryLaceList.clear();
                        }
                        ArrayList<DiaryLaceItem> list = new ArrayList<>();
                        for (LaceEntity.LaceListBean bean : laceEntity.laceList) {
                            Boolean hasDownload = Utils.hasDownload(bean.dload);
                            // The final argument 0 tags the item as lace, matching mType.
                            DiaryLaceItem diaryLaceItem = new DiaryLaceItem(bean.rid, "", "", bean.desc, bean.img, bean.rimg, "", "", "", bean.atomImg.split(","), bean.dload, "author", "", "", "", hasDownload, false, 0);
                            list.add(diaryLaceItem);
                        }

                        if (list.size() < mPageSize) {
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mRecyclerView.setLoadingMoreEnabled(true);
                        }

                        mDiaryLaceList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onLoadFailure();
                    }
                }, throwable -> onLoadFailure());
    }

    /**
     * Derives the local file from the download URL's path: a path ending in "/pack/abc.zip" gives
     * "abc", checked as PPS_SD_DOWNLOAD + "abc". It returns true only for an existing, non-empty
     * file; a malformed URL or any other exception gives false.
     */
    private boolean hasDownload(String dload) {
        try {
            URL oUrl = new URL(dload);
            String fileName = new File(oUrl.getFile()).getName();
            fileName = fileName.replace(".zip", "");
            String localPath = Constants.PPS_SD_DOWNLOAD + fileName;
            File file = new File(localPath);
            if (file.exists() && file.length() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onLoadFailure() {
        // Page 1 is never decremented, so the cursor stays at 1 or above.
        if (mPageNum > 1) {
            mPageNum--;
        }
        onRefreshComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    private void onRefreshComplete() {
        // Both indicators are stopped, because the same handler serves replies to refresh and to
        // load-more requests.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void initUI(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PaintAdapter(getActivity(), mDiaryLaceList, mType);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset to the first page so the success handler clears the old items.
                mPageNum = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // mPageNum is rolled back in onLoadFailure, so the next load-more retries the
                // failed page.
                mPageNum ++;
                initData();
            }
        });

        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives later on the main thread, so the loading state set just after
                // initData shows until the callback replaces it.
                initData();
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
        });
    }
}
