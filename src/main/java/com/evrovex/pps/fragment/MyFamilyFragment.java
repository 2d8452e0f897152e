/*
 * Shows the signed-in user's profile header and VIP status, with a child SpecialFragment below the
 * header. init() finds the views first, then subscribes to bus events, draws the header from
 * AccountUtils data and attaches the child fragment. Each later path reads those view fields, so
 * they must be bound first. When logged in, updateUserInfo draws cached account data at once and
 * then calls requestUserData. That call fetches the server copy, redraws the header, and writes
 * the result back to SPUtils and AccountUtils. The mIsLoading flag is shared between
 * requestUserData and refreshData, so a network-change event does not start a second request while
 * one is pending.
 */
package com.evrovex.pps.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.SettingActivity;
import com.evrovex.pps.activity.VipActivity;
import com.evrovex.pps.utils.rx.HeartEvent;
import com.evrovex.pps.utils.rx.ShowSpecialCountEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFamilyFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mUserInfoRL, mLoginLayoutRL;
    private TextView mUserNameTV, mUserIntroTV, mSpecialTV, mVipTitleTV, mVipDescTV, mStartupVipTV;
    private TextView mToolbarUserNameTV;
    private ImageView mUserHeadIV, mToolbarUserHeadIV, mUserVipIV, mTopVipBgIV;
    private View mHeadV;

    /**
     * True from the start of requestUserData until either its success or its error callback runs.
     * refreshData reads it to skip overlapping refreshes.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_my_family;
    }

    @Override
    protected void init() {
        // The steps run in order inside one try, so an exception in any step skips every later
        // step. For example, if initUI throws, no bus subscriptions are made and the child
        // fragment is never added.
        try {
            initUI();
            initRxBus();
            updateUserInfo();
            initFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFragment() {
        FragmentManager fmgr = getChildFragmentManager();
        FragmentTransaction transaction = fmgr.beginTransaction();
        String tag = SpecialFragment.class.getSimpleName();
        // Looks up the child by its class-name tag before creating one. If the child fragment
        // manager restored an existing SpecialFragment, it is shown again rather than a second
        // copy being stacked in the container.
        Fragment fragment = fmgr.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            fragment = new SpecialFragment();
            transaction.add(R.id.fragment_container, fragment, tag);
        }
        // commitAllowingStateLoss lets the transaction commit even after the host's state has been
        // saved, without throwing. The trade-off is that this change may be dropped if the state
        // is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void initRxBus() {
        // Every subscription is added to mSubList, which is inherited from BaseFragment. All four
        // deliver on the main thread because each handler touches views.
        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> updateUserInfo()));
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networkEvent -> refreshData()));
        mSubList.add(RxBus.getInstance().toObserverable(ShowSpecialCountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showSpecialCountEvent -> showSpecialCount(showSpecialCountEvent)));
        mSubList.add(RxBus.getInstance().toObserverable(HeartEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(heartEvent -> onHeart(heartEvent)));
    }

    /**
     * Redraws only the large header (avatar, name, sign) and the VIP block from AccountUtils
     * values, with no network call. It does not touch the toolbar copies or the logged-in and
     * logged-out layout switch.
     */
    private void onHeart(HeartEvent heartEvent) {
        String headUrl = AccountUtils.getUserAvatar();
        String nickName = AccountUtils.getUserName();
        String sign = AccountUtils.getUserSign();

        ImageUtils.showAvatar(getActivity(), headUrl, mUserHeadIV, R.mipmap.default_avatar);
        mUserNameTV.setText(nickName);
        mUserIntroTV.setText(TextUtils.isEmpty(sign) ? "" : sign);
        setVipUI();
    }

    private void showSpecialCount(ShowSpecialCountEvent showSpecialCountEvent) {
        if (mSpecialTV != null) {
            // The count from the event is prefixed to a fixed label. The logged-out branch of
            // updateUserInfo resets the view to the label alone.
            mSpecialTV.setText(showSpecialCountEvent.count + " 专辑");
        }
    }

    private void refreshData() {
        // A network-change event while a request is pending is ignored rather than queued. The
        // next event or login event triggers a fresh load.
        if(!mIsLoading) {
            updateUserInfo();
        }
    }

    private void initUI() {
        try {
            mUserInfoRL = (RelativeLayout) findViewById(R.id.rl_user_info);
            mUserHeadIV = (ImageView) findViewById(R.id.mUserHeadIV);
            mUserNameTV = (TextView) findViewById(R.id.mUserNameTV);
            mUserVipIV = (ImageView) findViewById(R.id.iv_vip);
            mUserIntroTV = (TextView) findViewById(R.id.mUserIntroTV);
            mToolbarUserNameTV = (TextView) findViewById(R.id.mToolbarUserNameTV);
            mToolbarUserHeadIV = (ImageView) findViewById(R.id.iv_toolbar_head);
            mLoginLayoutRL = (RelativeLayout) findViewById(R.id.mLoginLayoutRL);
            mHeadV = findViewById(R.id.v_head);
            mSpecialTV = (TextView) findViewById(R.id.tv_special);
            mVipTitleTV = (TextView) findViewById(R.id.tv_vip_title);
            mVipDescTV = (TextView) findViewById(R.id.tv_vip_desc);
            mStartupVipTV = (TextView) findViewById(R.id.tv_startup_vip);
            mTopVipBgIV = (ImageView) findViewById(R.id.iv_vip_bg);

            findViewById(R.id.login_btn).setOnClickListener(this);
            findViewById(R.id.ll_setup).setOnClickListener(this);
            mUserInfoRL.setOnClickListener(this);
            mHeadV.setOnClickListener(this);
            mStartupVipTV.setOnClickListener(this);

            initToolbarTop();

            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Show the toolbar user info only once the app bar is fully collapsed
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mToolbarUserNameTV.setVisibility(View.VISIBLE);
                        mToolbarUserHeadIV.setVisibility(View.VISIBLE);
                        // Disabling mHeadV while fully collapsed stops its click from opening the
                        // user-info or login screen. The else branch re-enables it as soon as the
                        // bar starts expanding.
                        mHeadV.setEnabled(false);
                    } else {
                        mToolbarUserNameTV.setVisibility(View.GONE);
                        mToolbarUserHeadIV.setVisibility(View.GONE);
                        mHeadV.setEnabled(true);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbarTop() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        int statusBarHeight = CommonUtils.getStatusHeight(getActivity());
        // If the status bar height can't be read and comes back zero or less, 24dp converted to
        // pixels is used instead. This keeps the toolbar from sliding under the status bar.
        if (statusBarHeight <= 0) {
            statusBarHeight = DensityUtil.dip2px(24f);
        }
        mlp1.topMargin = statusBarHeight;
        toolbar.setLayoutParams(mlp1);


        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        ViewGroup.LayoutParams lp = collapsingToolbarLayout.getLayoutParams();
        lp.width = CommonUtils.getScreenWidth(getActivity());
        //根据图片宽高比
        lp.height = (int) ((lp.width / 375f) * 250);
        collapsingToolbarLayout.setLayoutParams(lp);
    }

    private void updateUserInfo() {
        try {
            // The logged-in branch paints cached account data first so the header is filled at
            // once, then calls requestUserData to replace it with the server copy.
            if (AccountUtils.hasLogin()) {
                mUserInfoRL.setVisibility(View.VISIBLE);
                mLoginLayoutRL.setVisibility(View.GONE);

                String headUrl = AccountUtils.getUserAvatar();
                ImageUtils.showAvatar(getActivity(), headUrl, mUserHeadIV, R.mipmap.default_avatar);
                String nickName = AccountUtils.getUserName();
                String sign = AccountUtils.getUserSign();
                mUserNameTV.setText(nickName);
                mUserIntroTV.setText(TextUtils.isEmpty(sign) ? "" : sign);

                mToolbarUserNameTV.setText(nickName);
                String headerUrl1 = AccountUtils.getUserAvatar();
                ImageUtils.showAvatar(getActivity(), headerUrl1, mToolbarUserHeadIV, R.mipmap.default_avatar);

                requestUserData();
            } else {
                mUserInfoRL.setVisibility(View.GONE);
                mLoginLayoutRL.setVisibility(View.VISIBLE);
                // Passing an empty URL makes showAvatar fall back to the default avatar resource.
                // Resource id 0 clears the toolbar head image.
                ImageUtils.showAvatar(getActivity(), "", mUserHeadIV, R.mipmap.default_avatar);
                mUserNameTV.setText("");
                mUserIntroTV.setText("");
                mToolbarUserNameTV.setText("");
                mToolbarUserHeadIV.setImageResource(0);
                mSpecialTV.setText("专辑");
            }

            // Runs in both branches, so the VIP block always matches the stored VIP flag,
            // including after logout.
            setVipUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVipUI() {
        // The VIP branch switches the background image, shows the badge, hides the upgrade button
        // and uses dark text. The other branch reverses each of these with white text.
        if (AccountUtils.getUserVip()) {
            mTopVipBgIV.setImageResource(R.mipmap.ic_my_family_top_vip_bg_vip);
            mUserVipIV.setVisibility(View.VISIBLE);
            mStartupVipTV.setVisibility(View.GONE);
            mVipTitleTV.setText("尊敬的VIP会员");
            mVipTitleTV.setTextColor(Color.parseColor("#684707"));
            mVipDescTV.setText("畅享专属特权和素材");
            mVipDescTV.setTextColor(Color.parseColor("#684707"));
        } else {
            mTopVipBgIV.setImageResource(R.mipmap.ic_my_family_top_vip_bg);
            mUserVipIV.setVisibility(View.GONE);
            mStartupVipTV.setVisibility(View.VISIBLE);
            mVipTitleTV.setText("玩图控 VIP");
            mVipTitleTV.setTextColor(Color.WHITE);
            mVipDescTV.setText("开通会员，畅享专属特权和素材");
            mVipDescTV.setTextColor(Color.WHITE);
        }
    }

    private void requestUserData() {
        mIsLoading = true;
        Map<String, String> parms = new HashMap<>();
        // The user id from SPUtils is sent under the key "qyu", which is the only parameter in the
        // query.
        parms.put("qyu", SPUtils.getUserId());
        RetrofitHelper.getUserApi().queryUser(parms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queryUserEntity -> {
                    // Cleared before any checks so that every success response, including a
                    // non-zero busCode, lets refreshData run again.
                    mIsLoading = false;
                    // A busCode of "0" means success. Any other code shows the server's busMsg as
                    // a toast and leaves the header unchanged.
                    if (TextUtils.equals("0", queryUserEntity.busCode)) {
                        if (queryUserEntity.mem != null) {
                            ImageUtils.showAvatar(getActivity(), queryUserEntity.mem.userImg, mUserHeadIV, R.mipmap.default_avatar);
                            mUserNameTV.setText(queryUserEntity.mem.userName);
                            mUserIntroTV.setText(queryUserEntity.mem.userSign);
                            // Writes the fresh values back to preferences so that later cached
                            // reads, such as onHeart or the next updateUserInfo, show them.
                            // putUserVip followed by setVipUI redraws the VIP block from the new
                            // flag.
                            SPUtils.put("user_img", queryUserEntity.mem.userImg);
                            SPUtils.put("user_name", queryUserEntity.mem.userName);
                            SPUtils.put("user_sign", queryUserEntity.mem.userSign);
                            AccountUtils.putUserVip(queryUserEntity.mem.isVip);
                            setVipUI();
                        }

                    } else {
                        CustomToask.showToast(queryUserEntity.busMsg);
                    }

                }, throwable -> {
                    // The error path also clears the flag, otherwise refreshData would stay
                    // blocked for the rest of the fragment's life.
                    mIsLoading = false;
                    throwable.printStackTrace();
                    LogUtils.e("requestUserData err = " + throwable);
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_setup) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.login_btn) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (id == R.id.rl_user_info || id == R.id.v_head) {
            if (AccountUtils.hasLogin()) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (id == R.id.tv_startup_vip) {
            if (AccountUtils.hasLogin()) {
                startActivity(new Intent(getActivity(), VipActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
