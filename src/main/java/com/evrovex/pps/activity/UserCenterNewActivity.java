/*
 * Shows the profile of the user named by the "user_id" extra: a header filled from a user query,
 * and that user's albums in a UserCenterSpecialFragment. init reads the id first because both the
 * fragment and the request use it, and it builds the views before the request so the reply can
 * fill them. The album count in the header arrives separately, as a
 * ShowUserCenterSpecialCountEvent on RxBus.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.UserCenterSpecialFragment;
import com.evrovex.pps.utils.rx.ShowUserCenterSpecialCountEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 用户中心
 */
public class UserCenterNewActivity extends SwipeBaseActivity {
    private ImageView mUserHeadIV;
    private TextView mUserNameTV,mUserIntroTV;
    private TextView mToolbarUserNameTV;//toolbar
    private TextView mSpecialTV;//专辑
    /**
     * The id from the "user_id" extra, sent as the "qyu" query parameter and passed to the
     * fragment; it is null if the extra is absent.
     */
    private String mUserId;
    private List<TextView> mTabTextList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_user_center_new;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mUserId = getIntent().getStringExtra("user_id");
        initUI();
        initViewPager();
        requestUserData();

        initRxBus();
    }

    private void initRxBus() {
        // The subscription is stored in mSubList.
        mSubList.add(RxBus.getInstance()
                .toObserverable(ShowUserCenterSpecialCountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> showSpecialCount(event)));
    }

    private void showSpecialCount(ShowUserCenterSpecialCountEvent event){
        if (mSpecialTV != null){
            // For example, a count of 5 shows "5 专辑".
            mSpecialTV.setText(event.count+" 专辑");
        }
    }

    private void requestUserData(){
        Map<String, String> params = new HashMap<>();
        params.put("qyu", mUserId);
        RetrofitHelper.getUserApi().queryUser(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(queryUserInfoEntity -> {
                            // A busCode of "0" fills the avatar, name, sign and toolbar name, but
                            // a null mem leaves them empty. Any other code shows busMsg as a
                            // toast, and request errors are only printed.
                            if (TextUtils.equals("0",queryUserInfoEntity.busCode)) {
                                if (queryUserInfoEntity.mem != null){
                                    ImageUtils.showAvatar(UserCenterNewActivity.this, queryUserInfoEntity.mem.userImg, mUserHeadIV, R.mipmap.default_avatar);
                                    mUserNameTV.setText(queryUserInfoEntity.mem.userName);
                                    mUserIntroTV.setText(queryUserInfoEntity.mem.userSign);
                                    mToolbarUserNameTV.setText(queryUserInfoEntity.mem.userName);
                                }
                            } else {
                                CustomToask.showToast(queryUserInfoEntity.busMsg);
                            }
                        }, e -> e.printStackTrace());
    }

    private void initViewPager() {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // A single fragment is added with no tag and no back-stack entry.
        UserCenterSpecialFragment fragment = UserCenterSpecialFragment.newInstance(mUserId);
        trx.add(R.id.fragment_container, fragment, null);
        trx.commit();
    }

    private void initUI() {
        // Any failure while finding views or wiring the app bar is printed, and the fields after
        // it may then stay null.
        try {
            findViewById(R.id.iv_back).setOnClickListener(v -> finish());
            mUserHeadIV = findViewById(R.id.mUserHeadIV);
            mUserNameTV = findViewById(R.id.mUserNameTV);
            mUserIntroTV = findViewById(R.id.mUserIntroTV);
            mToolbarUserNameTV = findViewById(R.id.mToolbarUserNameTV);
            mSpecialTV = findViewById(R.id.tv_special);

            AppBarLayout mSmoothBarLayout = findViewById(R.id.smooth_app_bar_layout);
            mSmoothBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The toolbar name appears only once the app bar is fully collapsed: with a
                    // range of 240, an offset of -240 shows it and -239 hides it.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
                        mToolbarUserNameTV.setVisibility(View.VISIBLE);
                    } else {
                        mToolbarUserNameTV.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
