/*
 * Builds the lobby screen: a two-tab pager holding a care feed and a template library, a row of
 * shortcut buttons, and a home notice fetched from the server. initUI wires the buttons,
 * subscribes to theme-splash notifications, lays out the top bar, builds the pager and then calls
 * getNotice. getNotice runs an HTTP request on an IO thread and handles the result on the main
 * thread. It stores two shared-preference values that decide whether the next call fetches the
 * notice again. The cutout and publish buttons both lead to a system image picker, and
 * onActivityResult sends the picked file's path to FilterActivity.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.fresco.EncryptUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.FilterActivity;
import com.evrovex.pps.activity.SearchActivity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.NotifyShowThemeSplashEvent;
import com.evrovex.pps.utils.rx.RefreshCareEvent;
import com.evrovex.pps.utils.rx.ShowThemeSplashEvent;
import com.evrovex.pps.widget.HomeNoticeDialog;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evrovex.library.common.network.BaseRetrofitHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LobbyFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Tab titles in page order: index 0 is the care tab and index 1 the template library.
     * getCount, getPageOffscreenLimit's argument and getFragmentForPage all follow this order.
     */
    private List<String> mTab = new ArrayList<>();
    /**
     * Filled by MyAdapter.getViewForTab as each tab view is inflated, and read by setTabTextStyle
     * to bold the selected tab.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    /**
     * Matched in onActivityResult to recognise the picker result started by selectPic.
     */
    private final int REQUEST_CODE_IMAGE = 1;

    /**
     * Set to true when a NotifyShowThemeSplashEvent arrives, along with mThemeImageView.
     * showThemeSplashUI reads both when the care tab is shown.
     */
    private boolean mIsShowThemeSplash;
    private ImageView mThemeImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_lobby;
    }

    @Override
    protected void init() {
        initUI();
    }

    private void initUI() {
        mTab.add(getString(R.string.care));
        mTab.add(getString(R.string.template_library));

        findViewById(R.id.iv_cutout_pic).setOnClickListener(this);
        findViewById(R.id.iv_publish_pic).setOnClickListener(this);
        findViewById(R.id.iv_joint_pic).setOnClickListener(this);
        findViewById(R.id.iv_new_create).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);

        // Registered before the pager adapter is set, so the subscription exists before the child
        // pages are created.
        initRxBus();
        initTopLayout();

        ScrollIndicatorView indicatorView = (ScrollIndicatorView)findViewById(R.id.indicatorView);
        indicatorView.setScrollBar(new DrawableBar(getActivity(),R.mipmap.scroll_bar));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView,viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // With two tabs the limit is 1, so both pages are kept alive when the other is shown.
        indicatorViewPager.setPageOffscreenLimit(mTab.size()-1);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                setTabTextStyle(currentItem);
                showThemeSplashUI(currentItem);
            }
        });
        indicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Selecting the care tab posts RefreshCareEvent to reload that feed and hides the
                // message icon, then switches pages without animation.
                if (select == 0) {
                    RxBus.getInstance().post(new RefreshCareEvent());
                    findViewById(R.id.iv_message).setVisibility(View.GONE);
                }
                indicatorViewPager.setCurrentItem(select, false);
            }
        });
        // The lobby opens on the template library (index 1), not the care tab.
        indicatorViewPager.setCurrentItem(1, false);
        ViewPagerUtils.removeShadows(viewPager);

        getNotice();
    }

    private void initTopLayout() {
        View llWrapper = findViewById(R.id.ll_top);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) llWrapper.getLayoutParams();
        // The top bar gets a top margin equal to the status bar height, so it sits below the
        // status bar.
        int statusHeight =  CommonUtils.getStatusHeight(getContext());
        lp.topMargin = statusHeight;
    }

    private void getNotice() {
        // The notice is fetched when the flag is still true, or when the stored last-show date is
        // not today. For example, with the flag false and today's date stored, nothing is
        // requested. On the next day the dates differ and the request runs again.
        boolean isShowHomeNotice  = (boolean)SPUtils.get("is_show_home_notice", true);
        String nowDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastShowDateStr = (String) SPUtils.get("home_notice_last_show_time", "");
        if (isShowHomeNotice || !nowDateStr.equals(lastShowDateStr)) {
            Observer observer = new Observer<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(String string) {
                    LogUtils.d(TAG, string);
                    // The result arrives on the main thread after the IO request finishes, by
                    // which time the host activity may be gone.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(string);
                        String encode = JsonUtils.getString(json, "encode", "");
                        String data = JsonUtils.getString(json, "data", "");
                        // When the envelope's "encode" field is the string "true", "data" is
                        // decrypted with EncryptUtils before it is parsed. Otherwise it is parsed
                        // as is.
                        if (encode.equals("true")) {
                            data = EncryptUtils.getStr(data);
                            LogUtils.d("EncryptResponseBodyConverter", "data = " + data);
                        }
                        NoticeEntity entity = new Gson().fromJson(data, NoticeEntity.class);

                        // The dialog is shown for every parsed response, before the preference
                        // update below decides whether a later launch fetches again.
                        HomeNoticeDialog.show(getActivity(), entity.notice);

                        // With busCode "0", a non-null notice and clickType other than 2, popupNum
                        // 1 means show once per day: the flag is cleared and today is stored. Any
                        // other popupNum keeps the flag true, so every init fetches again. Every
                        // other response clears the flag and stores today.
                        if (TextUtils.equals("0", entity.busCode) && entity.notice != null
                                && entity.notice.clickType != 2
                                ) {
                            if (entity.notice.popupNum == 1) {
                                SPUtils.put("is_show_home_notice", false);
                                SPUtils.put("home_notice_last_show_time",
                                        new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                            } else {
                                SPUtils.put("is_show_home_notice", true);
                            }
                        } else {
                            SPUtils.put("is_show_home_notice", false);
                            SPUtils.put("home_notice_last_show_time",
                                    new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Runs on the IO scheduler. On an IOException, onNext is never called, only
            // onCompleted, so the observer does nothing. Its onError is empty.
            Observable observable = Observable.create(subscriber -> {
                OkHttpClient client = new OkHttpClient.Builder().build();
                try {
                    // Timestamp in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
                    String nt = String.valueOf(System.currentTimeMillis()/1000);
                    String appCode = "YOUR_APP_CODE";
                    String u = SPUtils.getUserId();
                    String v = String.valueOf(CommonUtils.getVersionCode(ContextUtils.getContext()));
                    String o = "android";
                    // The signature covers nt, appCode, u, v and o. The package name p is sent
                    // unsigned.
                    String s = getAdSign(nt, appCode, u, v, o);
                    String p = ContextUtils.getContext().getPackageName();

                    String url = String.format(BaseRetrofitHelper.server("https://203.0.113.10/") + "memcenter/notice.do?nt=%s&appcode=%s&u=%s&v=%s&o=%s&s=%s&p=%s",
                            nt, appCode, u, v, o, s, p);
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    subscriber.onNext(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                subscriber.onCompleted();
            });

            // The request runs on an IO thread and the observer runs on the main thread, so the
            // dialog and preference writes happen there.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Concatenates a fixed prefix, nt, appcode, u, v, a fixed salt and o in that exact order, then
     * takes the MD5Utils digest. Any change in order or content changes the signature.
     */
    public static String getAdSign(String nt, String appcode, String u, String v, String o) {
        String s = "YOUR_SIGN_PREFIX" + nt + appcode + u + v + "YOUR_SIGN_SALT" + o;
        return MD5Utils.encode(s);
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(NotifyShowThemeSplashEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    mIsShowThemeSplash = true;
                    mThemeImageView = e.imageView;
                }));
    }

    /**
     * Forwards the stored image view only on the care tab, only after a notify event has arrived,
     * and only while the "lobby_care_theme_splash" preference is not true.
     */
    private void showThemeSplashUI(int currentItem) {
        if (currentItem == 0
                && mIsShowThemeSplash
                && !SPUtils.getBoolean("lobby_care_theme_splash", false)) {
            RxBus.getInstance().post(new ShowThemeSplashEvent(mThemeImageView));
        }
    }

    /**
     * Bolds the tab at position and sets all others to normal. Selecting the care tab also logs an
     * analytics event. Any exception is printed and ignored.
     */
    private void setTabTextStyle(int position) {
        try {
            if (position == 0) {
                MobclickAgent.onEvent(getActivity(), "pps_lobby_care");
            }
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView textView = mTabTextList.get(i);
                if (position == i) {// 选中状态
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {// 未选中状态
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Search, cutout, joint and new-create act only when Utils.isLoginAndIntent returns true.
        // Publish skips that check.
        int id = view.getId();
        if (id == R.id.iv_search) {
            if (Utils.isLoginAndIntent(getActivity())) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
                MobclickAgent.onEvent(getActivity(), "pps_lobby_search");
            }
        } else if (id == R.id.iv_cutout_pic) {
            if (Utils.isLoginAndIntent(getActivity())) {
                selectPic();
                MobclickAgent.onEvent(getActivity(), "pps_cutout_pic");
            }
        } else if (id == R.id.iv_publish_pic) {
            // Publish opens the same picker as cutout, but only when ClickManager.isClicked
            // returns true for this view id.
            intentFilterActivity(view.getId());
        } else if (id == R.id.iv_joint_pic) {
            if (Utils.isLoginAndIntent(getActivity())) {
                startActivity(new Intent(getActivity(), ChooseMultiImgActivity.class));
                MobclickAgent.onEvent(getActivity(), "pps_joint_pic");
            }
        } else if (id == R.id.iv_new_create) {
            if (Utils.isLoginAndIntent(getActivity())) {
                Intent intent2 = new Intent(getActivity(), StartCreationActivity.class);
                intent2.putExtra("from", "lobby");
                startActivity(intent2);
                MobclickAgent.onEvent(getActivity(), "pps_new_create");
            }
        }
    }

    /**
     * Supplies one tab view and one fragment per entry in mTab.
     */
    class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A new view is inflated and appended to mTabTextList on every call, without reusing
            // convertView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_lobby, container, false);
            TextView tvTab = (TextView) view.findViewById(R.id.tv_tab);
            tvTab.setText(mTab.get(position));
            mTabTextList.add(tvTab);
            // Tab 0 starts bold, even though the pager opens on index 1. setTabTextStyle corrects
            // the styles on a page change.
            if (position == 0) {// 选中状态
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            return view;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment  fragment;
            // Position 0 maps to the care feed, and every other position maps to the template
            // library.
            if (position == 0) {
                fragment = new LobbyCareFragment();
            } else {
                fragment = new TemplateLibraryFragment();
            }
            return fragment;
        }

    }

    private void intentFilterActivity(int id) {
        if (ClickManager.isClicked(id)) {
            selectPic();
        }
    }

    private void selectPic() {
        // The picker opens only after the storage permission check passes. Its result comes back
        // through onActivityResult with REQUEST_CODE_IMAGE.
        PermissionsUtils.checkPermissions(getActivity(), () -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_IMAGE);

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_IMAGE) {
            // A null intent or missing data URI, as when the picker returns nothing, is ignored.
            // resultCode is not checked.
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                String realPath = FileUtils.getSmartFilePath(getActivity(), uri);
                // A URI that FileUtils cannot turn into a file path gives an empty path, and then
                // FilterActivity is not opened.
                if (!TextUtils.isEmpty(realPath)) {
                    Intent intent1 = new Intent(getActivity(), FilterActivity.class);
                    intent1.putExtra("intent_key_string", realPath);
                    startActivity(intent1);
                }
            }
        }
    }
}
