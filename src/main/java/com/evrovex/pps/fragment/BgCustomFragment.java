/*
 * Shows a 4-column grid of custom backgrounds stored in the database for the "rate" given in the
 * arguments. The list is rebuilt on every onResume: an empty-string entry always goes first, and
 * the stored entries follow in reverse of the order the database returns them; any entry whose
 * image file no longer exists is deleted from the database. Each BgClickEvent only redraws the
 * grid, and the subscription is released by BaseFragment.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.CustomBgAdapter;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BgCustomFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CustomBgAdapter mCustomBgAdapter;
    private ArrayList<String> mBgList = new ArrayList<>();
    private String mRate;

    /**
     * Always supplies an arguments Bundle, but without a "rate" key, so getString gives null
     * unless the caller adds one.
     */
    public static BgCustomFragment newInstance(){
        Bundle args = new Bundle();
        BgCustomFragment fragment = new BgCustomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_bg;
    }

    @Override
    protected void init() {
        initView();
        initRxBus();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(BgClickEvent.class).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BgClickEvent>() {
                    @Override
                    public void call(BgClickEvent bgClickEvent) {
                        bgClickEvent(bgClickEvent);
                    }
                }));
    }

    /**
     * The event's fields are not read; every event simply rebinds all cells.
     */
    private void bgClickEvent(BgClickEvent event) {
        if (mCustomBgAdapter != null) {
            mCustomBgAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        // Requires an arguments Bundle to be set, which newInstance provides.
        mRate = getArguments().getString("rate");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // The spacing decoration is given the same column count, 4, as the layout manager.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(10), 4));
        // The adapter keeps this same list, so getData changes it in place rather than replacing
        // it.
        mCustomBgAdapter = new CustomBgAdapter(mContext, mBgList, mRate);
        mRecyclerView.setAdapter(mCustomBgAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up backgrounds added or files removed while another
        // screen was shown.
        getData();
    }

    private void getData() {
        mBgList.clear();
        // Index 0 is always the empty-string entry, even when the database has no rows for this
        // rate.
        mBgList.add("");
        List<CustomBgTable> customBgList = DatabaseBusiness.getCustomBgList(mRate);
        // Walks backwards, e.g. database rows [a, b, c] give the list ["", c, b, a].
        for (int i = customBgList.size() -1; i >= 0 ; i--) {
            if (new File(customBgList.get(i).img).exists()) {
                mBgList.add(customBgList.get(i).img);
            } else {
                // Deletes rows whose image file is gone so they do not come back on later loads.
                DatabaseBusiness.deleteCustomBg(customBgList.get(i).img);
            }
        }
        mCustomBgAdapter.notifyDataSetChanged();
    }

}
