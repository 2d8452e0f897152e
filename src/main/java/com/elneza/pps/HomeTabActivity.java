/*
 * Hosts the four-tab home screen in a ViewPager2 with swiping turned off. The home and AI pages
 * come from FlutterManager, and the activity and family pages are native fragments. Bottom-bar
 * clicks, page selection and Flutter calls all end in switchPages, which finds the tab's index in
 * mTabList, recolors every label and icon, and jumps there without animation. The activity
 * publishes itself in FlutterManager.mHomeTabActivity so its public picker methods can be reached.
 * Each picker opens an EasyPhotos album with its own request code, and onActivityResult routes the
 * chosen photos to the filter, cutout or puzzle screen. The activity also watches connectivity
 * changes and shows an exit dialog on back.
 */
package com.elneza.pps;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.listener.NetBroadcastReceiver;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.UmOnlineParamManager;
import com.evrovex.pps.activity.FilterActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.fragment.HomeActivityFragment;
import com.evrovex.pps.fragment.MyFamilyFragment;
import com.evrovex.pps.utils.GlideEngine;
import com.evrovex.pps.utils.HeartManager;
import com.evrovex.pps.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 首页
 */

public class HomeTabActivity extends RxBaseActivity implements View.OnClickListener {
    /**
     * Keep the request codes distinct, because onActivityResult picks the handler by them alone.
     */
    private final int REQUEST_CODE_FILTER = 1;
    private final int REQUEST_CODE_CUT_IMG = 2;
    private final int REQUEST_CODE_FREE_PUZZLE = 3;
    private NetBroadcastReceiver mNetBroadcastReceiver;
    /**
     * Entry order is page order: 0 home, 1 AI, 2 activity, 3 my.
     */
    private List<TabBean> mTabList = new ArrayList<>();
    private ViewPager2 mViewPager;
    private ExitDialog mExitDialog;
    private View mRootRL;
    /**
     * Created on the first create tap and reused afterwards.
     */
    private HomeCreatePopupWindow mHomeCreatePopupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_tab;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Set to null again in onDestroy.
        FlutterManager.mHomeTabActivity = this;
        // Any exception skips the remaining steps and is only logged. For example, if initTab
        // throws, the receiver is never registered, and onDestroy's null check covers that case.
        try {
            // initUI must run first, because initViewPager2 at the end of initTab uses the
            // mViewPager found here.
            initUI();
            initTab();
            initRxBus();
            setStatusTextColorDark(true);
            initNetBroadcastReceiver();
            PushAgent.getInstance(this).onAppStart();
            HeartManager.startHeart();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("onCreate err = " + e);
        }

    }

    /**
     * 初始化tab
     */
    private void initTab() {
        // Clearing stops a second call from appending duplicate tabs.
        mTabList.clear();
        TabBean tabHome = new TabBean();
        tabHome.tag = HomeConstants.HOME_TAB_HOME;
        tabHome.fragment = FlutterManager.getFragment("engine_home_page");
        tabHome.iconResId = R.mipmap.ic_home_tab_home;
        tabHome.iconSelectResId = R.mipmap.ic_home_tab_home_select;
        tabHome.tvTabView = findViewById(R.id.tv_tab_home);
        tabHome.ivTabView = findViewById(R.id.iv_tab_home);
        mTabList.add(tabHome);

        TabBean tabAI = new TabBean();
        tabAI.tag = HomeConstants.HOME_TAB_AI;


        tabAI.fragment = FlutterManager.getFragment("engine_ai_page");
        tabAI.iconResId = R.mipmap.ic_home_tab_ai;
        tabAI.iconSelectResId = R.mipmap.ic_home_tab_ai_select;
        tabAI.tvTabView = findViewById(R.id.tv_tab_ai);
        tabAI.ivTabView = findViewById(R.id.iv_tab_ai);
        mTabList.add(tabAI);

        TabBean tabActivity = new TabBean();
        tabActivity.tag = HomeConstants.HOME_TAB_ACTIVITY;
        tabActivity.fragment = new HomeActivityFragment();
        tabActivity.iconResId = R.mipmap.ic_home_tab_activity;
        tabActivity.iconSelectResId = R.mipmap.ic_home_tab_activity_select;
        tabActivity.tvTabView = findViewById(R.id.tv_tab_activity);
        tabActivity.ivTabView = findViewById(R.id.iv_tab_activity);
        mTabList.add(tabActivity);

        TabBean tabMy = new TabBean();
        tabMy.tag = HomeConstants.HOME_TAB_MY;
        tabMy.fragment = new MyFamilyFragment();
        tabMy.iconResId = R.mipmap.ic_home_tab_my;
        tabMy.iconSelectResId = R.mipmap.ic_home_tab_my_select;
        tabMy.tvTabView = findViewById(R.id.tv_tab_my);
        tabMy.ivTabView = findViewById(R.id.iv_tab_my);
        mTabList.add(tabMy);
        initViewPager2();
    }

    private void initUI() {
        mExitDialog = new ExitDialog(this);
        mViewPager = findViewById(R.id.viewPager);
        findViewById(R.id.ll_home).setOnClickListener(this);
        findViewById(R.id.ll_ai).setOnClickListener(this);
        findViewById(R.id.ll_create).setOnClickListener(this);
        findViewById(R.id.ll_activity).setOnClickListener(this);
        findViewById(R.id.ll_my).setOnClickListener(this);
        mRootRL = findViewById(R.id.rl_root);


    }

    private void initViewPager2() {
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance from the list, so each position maps to one
                // mTabList entry.
                return mTabList.get(position).fragment;
            }

            @Override
            public int getItemCount() {
                return mTabList.size();
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bar colors in step with the shown page, passing id 0 to switchPages.
                switchPages(mTabList.get(position).tag, 0);
            }
        });
        // UmOnlineParamManager.isChecking() picks the start tab: home when true, AI otherwise.
        if (UmOnlineParamManager.isChecking()) {
            switchPages(HomeConstants.HOME_TAB_HOME, 0);
        } else {
            switchPages(HomeConstants.HOME_TAB_AI, 0);
        }
        //禁止左右滑动
        mViewPager.setUserInputEnabled(false);
    }


    private void initRxBus() {
    }

    private void initNetBroadcastReceiver() {
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        mNetBroadcastReceiver.setNetWorkStateListener(new NetBroadcastReceiver.NetWorkStateListener() {
            @Override
            public void onNetWorkStateChange(int netType) {
                // A netType of -1 is filtered out; any other value posts a NetWorkChangeEvent on
                // the RxBus.
                if (netType != -1) {
                    RxBus.getInstance().post(new NetWorkChangeEvent());
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; leaving goes through ExitDialog.
        mExitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when init failed before initNetBroadcastReceiver ran.
        if (mNetBroadcastReceiver != null) {
            unregisterReceiver(mNetBroadcastReceiver);
        }

        // Drops each tab's fragment and view references so the list stops holding them after
        // destroy.
        for (TabBean tabBean : mTabList) {
            if (tabBean != null) {
                tabBean.fragment = null;
                tabBean.tvTabView = null;
                tabBean.ivTabView = null;
            }
        }
        FlutterManager.mHomeTabActivity = null;
        // Pairs with HeartManager.startHeart() in init.
        HeartManager.stopHeart();
    }


    @Override
    public void onClick(View v) {
        // Four ids map to tabs; the create button opens a chooser or screen instead of switching
        // tabs.
        int i = v.getId();
        if (i == R.id.ll_home) {
            switchPages(HomeConstants.HOME_TAB_HOME, v.getId());
        } else if (i == R.id.ll_ai) {
            switchPages(HomeConstants.HOME_TAB_AI, v.getId());
        } else if (i == R.id.ll_create) {
            onClickCreate(v.getId());
        } else if (i == R.id.ll_activity) {
            switchPages(HomeConstants.HOME_TAB_ACTIVITY, v.getId());
        } else if (i == R.id.ll_my) {
            switchPages(HomeConstants.HOME_TAB_MY, v.getId());
        }
    }

    private void onClickCreate(int id) {
        // Nothing happens unless ClickManager.isClicked returns true for this id.
        if (ClickManager.isClicked(id)) {
            // This is the same check as the start tab: while it is true, the chooser is skipped
            // and the creation screen opens directly.
            if (UmOnlineParamManager.isChecking()) {
                intentStartCreation();
            } else {
                showChoseDialog();
            }

        }
    }

    private void showChoseDialog() {
        if (mHomeCreatePopupWindow == null) {
            mHomeCreatePopupWindow = new HomeCreatePopupWindow();
        }
        mHomeCreatePopupWindow.show(this, mRootRL);

    }

    /**
     * 跳转APP共创
     */
    private void intentStartCreation() {

        if (Utils.isLoginAndIntent(this)) {
            Intent intent = new Intent(this, StartCreationActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(this, "pps_new_create");
        }
    }


    /**
     * 标签切换
     *
     * @param tabId
     */
    private void switchPages(String tabId, int id) {
        // Callers pass the tapped view id, 0 from page selection and initial setup, or -1 from
        // onFlutterClickAi; nothing changes unless ClickManager.isClicked accepts it.
        if (!ClickManager.isClicked(id)) {
            return;
        }
        // This stays 0 when no tag matches, so an unknown tabId lands on the home page.
        int position = 0;
        for (int i = 0; i < mTabList.size(); i++) {
            TabBean tabBean = mTabList.get(i);
            // For example, HOME_TAB_ACTIVITY matches at i = 2, so that tab gets the title color
            // and selected icon. The other three get the description color and the normal icon,
            // and page 2 is shown.
            if (TextUtils.equals(tabBean.tag, tabId)) {
                position = i;
                tabBean.tvTabView.setTextColor(ContextCompat.getColor(this, R.color.item_title_color));
                tabBean.ivTabView.setImageResource(tabBean.iconSelectResId);
            } else {
                tabBean.tvTabView.setTextColor(ContextCompat.getColor(this, R.color.item_des_color));
                tabBean.ivTabView.setImageResource(tabBean.iconResId);
            }
        }
        // Passing false jumps without the scroll animation. When the page actually changes,
        // onPageSelected calls switchPages again for the same tab.
        mViewPager.setCurrentItem(position, false);
    }


    /**
     * 跳转AI
     */
    public void onFlutterClickAi() {
        // -1 marks a call that comes from Flutter.
        switchPages(HomeConstants.HOME_TAB_AI, -1);
    }

    /**
     * 跳转滤镜
     */
    public void intentFilter() {
        selectPic(REQUEST_CODE_FILTER);
    }

    /**
     * 跳转自由拼图
     */
    public void intentFreePuzzle() {
        // Allows GIFs and up to 6 photos, using the package name plus .fileProvider as the
        // authority.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                .setGif(true).setCount(6)
                .setFileProviderAuthority(getPackageName() + ".fileProvider")
                .start(REQUEST_CODE_FREE_PUZZLE);
    }

    /**
     * 一键抠图
     */
    public void intentOneButtonMatting() {
        selectPic(REQUEST_CODE_CUT_IMG);
    }

    /**
     * 单选图片
     *
     * @param requestCodeLog
     */
    public void selectPic(int requestCodeLog) {
        // Without setCount the library's default limit applies; both single-photo handlers read
        // only the first result.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance()).setFileProviderAuthority(getPackageName() + ".fileProvider")
                .start(requestCodeLog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; instead, each handler needs non-null data and a non-empty
        // photo list before it acts.
        switch (requestCode) {
            case REQUEST_CODE_FILTER:
                onResultFilter(data);
                break;
            case REQUEST_CODE_CUT_IMG:

                onResultFreeCut(data);
                break;
            case REQUEST_CODE_FREE_PUZZLE:

                onResultFreePuzzle(data);
                break;

        }
    }

    /**
     * 自由拼图
     *
     * @param data
     */
    private void onResultFreePuzzle(Intent data) {
        if (data != null) {
            // All three handlers read the selection from this extra key.
            List<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                // Every selected path is passed on, in list order, as a string array under "pic".
                ArrayList<String> picPaths = new ArrayList<>();

                for (Photo photo : resultPhotos) {
                    picPaths.add(photo.path);
                }
                Intent intent = new Intent(this, PuzzleActivity.class);
                intent.putStringArrayListExtra("pic", picPaths);
                startActivity(intent);
            }
        }
    }

    /**
     * AI大赛一键抠图
     *
     * @param data
     */
    private void onResultFreeCut(Intent data) {
        if (data != null) {
            List<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                // Only the first photo is used; its path goes to ImageFreeCutActivity as a single
                // string under "pic".
                Photo photo = resultPhotos.get(0);
                String path = photo.path;
                Intent intent = new Intent(this, ImageFreeCutActivity.class);
                intent.putExtra("pic", path);
                startActivity(intent);
            }
        }
    }

    /**
     * 滤镜
     *
     * @param data
     */
    private void onResultFilter(Intent data) {
        if (data != null) {
            List<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                Photo photo = resultPhotos.get(0);
                String mOriginalPhotoPath = photo.path;
                // An empty path stops here, and no screen opens.
                if (!TextUtils.isEmpty(mOriginalPhotoPath)) {
                    Intent intent = new Intent(this, FilterActivity.class);
                    intent.putExtra("intent_key_string", mOriginalPhotoPath);
                    startActivity(intent);
                }
            }

        }
    }


    /**
     * One bottom-bar tab: its id tag, its page fragment, the icon pair for the normal and selected
     * states, and its label and icon views.
     */
    static class TabBean {
        public String tag;
        public Fragment fragment;
        public int iconResId;
        public int iconSelectResId;
        public TextView tvTabView;
        public ImageView ivTabView;
    }
}
