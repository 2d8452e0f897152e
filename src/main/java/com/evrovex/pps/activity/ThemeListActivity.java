/*
 * Shows a list of albums for one type, which a caller passes through the "atype" intent extra via
 * launch. init looks up the views first, then builds the adapter over mDatas, then fetches the
 * album detail for mType on an IO thread and handles the result on the main thread. A successful
 * result sets the header image and, when it has themes, the collapsing title and the list rows.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.AlbumListAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AlbumDetailEntity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 专题列表
 */
public class ThemeListActivity extends SwipeBaseActivity {

    private ImageView mBack;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mImage;
    private AppBarLayout mAppBarLayout;
    private RecyclerView mRecyclerView;
    /**
     * Backing list given to mAdapter in initView; onLoadSuccess appends to it in place rather than
     * replacing it.
     */
    private List<AlbumDetailEntity.ThemeListBean> mDatas = new ArrayList<>();
    private AlbumListAdapter mAdapter;
    private String mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_list2;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mType = getIntent().getStringExtra("atype");
        findViews();
        initView();
        loadData();
    }

    private void loadData() {
        RetrofitHelper.getThemeApi()
                .getAlbumDetail(page, count, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only a busCode of "0" is treated as success; any other code leaves the
                    // screen unchanged.
                    if ("0".equals(result.busCode)) {
                        onLoadSuccess(result);
                    }
                }, error -> {

                });
    }

    private void onLoadSuccess(AlbumDetailEntity result) {
        // The header image is set even when themeList is empty, but the title and rows are only
        // filled when it has entries.
        ImageUtils.showHorizontal(this, result.img, mImage);
        if (CollectionUtils.isNotEmpty(result.themeList)) {
            mCollapsingToolbarLayout.setTitle(result.desc);
            mDatas.addAll(result.themeList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new AlbumListAdapter(this, mDatas, mType);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mImage = (ImageView) findViewById(R.id.theme_image);
        mBack = (ImageView) findViewById(R.id.theme_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_list);
    }

    public static void launch(Context context, String atype) {
        Intent intent = new Intent(context, ThemeListActivity.class);
        // The key must match the "atype" extra that init reads back.
        intent.putExtra("atype", atype);
        context.startActivity(intent);
    }

}
