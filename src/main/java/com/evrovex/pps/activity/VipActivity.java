/*
 * Implements a VIP purchase sheet that slides its content in on open and out before closing.
 * onCreate hides the content, loads the purchasable goods, starts the entry animation and
 * subscribes to pay and login events on RxBus. The user picks a price tile, which sets
 * mSelectPricePos, and the buy button then either sends them to log in or opens the payment-method
 * dialog for the chosen goods. A payment result event, or a login that reveals the user is already
 * VIP, closes the page. mGoodsList and mSelectPricePos are the shared state between the loaded
 * data, the adapter callback and the buy path.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.evrovex.library.common.base.BaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StatusBarUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.VipPriceAdapter;
import com.evrovex.pps.dialog.PayChoseDialog;
import com.evrovex.pps.network.RequestBodyUtils;
import com.evrovex.pps.network.RetrofitHelperTools;
import com.evrovex.pps.network.entity.GoodsListEntity;
import com.evrovex.pps.utils.HeartManager;
import com.evrovex.pps.utils.PayDataReportManager;
import com.evrovex.pps.utils.rx.PayEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private VipPriceAdapter mAdapter;
    /**
     * -1 means nothing is selected. It is set to 0 once goods load and set to the tapped index by
     * the adapter callback.
     */
    private int mSelectPricePos = -1;
    private List<GoodsListEntity.DataBean> mGoodsList = new ArrayList<>();

    private PayChoseDialog mPayChoseDialog;
    private LinearLayout mContentLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // initUI must run before the content is hidden, because mContentLL is assigned there.
        StatusBarUtils.with().init(this);
        initUI();

        //初始布局先隐藏，动画开始时再显示
        mContentLL.setVisibility(View.GONE);

        initRecyclerView();
        requestGoodsList();
        startAnim();

        initRxBus();
    }

    private void initRxBus() {
        // Both subscriptions are kept in mSubList alongside the network calls.
        mSubList.add(RxBus.getInstance().toObserverable(PayEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onPayResult(event)));

        //监听登录事件
        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onLogin(event)));
    }

    /**
     * Runs after a login that may have been started from onClickBuy. It re-queries the user,
     * stores the VIP flag, and closes the page if the account is already VIP. On a non-"0" busCode
     * or a missing mem nothing changes, and network errors are only printed.
     */
    private void onLogin(LoginEvent event) {
        //重新请求用户数据，已是vip则关闭页面
        Map<String, String> params2 = new HashMap<>();
        params2.put("qyu", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getUserApi().queryUser(params2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.mem != null) {
                            AccountUtils.putUserVip(entity.mem.isVip);
                            if (entity.mem.isVip) {
                                finish();
                            }
                        }
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Success is a matched pair: payType 1 with code "0", or payType 2 with code "9000". Any other
     * combination, including a success code paired with the other type, is ignored and the page
     * stays open. On success the purchase is reported, the user data is refreshed and the page
     * closes.
     */
    private void onPayResult(PayEvent event) {
        LogUtils.e("onPayResultEvent code=" + event.code);
        if (event.payType == 1 && TextUtils.equals("0", event.code)) {//支付成功
            //统计购买数据
            PayDataReportManager.reportPayData();
            HeartManager.queryUserData();
            finish();
        } else if (event.payType == 2 && TextUtils.equals("9000", event.code)) {//支付成功
            //统计购买数据
            PayDataReportManager.reportPayData();
            HeartManager.queryUserData();
            finish();
        }
    }

    private void startAnim() {
        // Cancels any running animation on the content before the entry animation starts.
        mContentLL.clearAnimation();
        //初始化动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_down_start_anim);
        //动画的监听事件
        animation.setAnimationListener(new Animation.AnimationListener() {
            //动画开始
            public void onAnimationStart(Animation arg0) {
                // The content stays GONE until the animation actually begins, so it never flashes
                // in its final position first.
                mContentLL.setVisibility(View.VISIBLE);
            }

            //动画结束
            public void onAnimationEnd(Animation arg0) {
            }

            //动画重复
            public void onAnimationRepeat(Animation arg0) {
            }
        });
        mContentLL.startAnimation(animation);
    }

    /**
     * Requests the goods of the "vip" module as a request body built by RequestBodyUtils.
     */
    private void requestGoodsList() {
        Map<String, String> params = new HashMap<>();
        params.put("goodsModule", "vip");
        mSubList.add(RetrofitHelperTools.getVipApi().getGoodsList(RequestBodyUtils.getRequestBodyByTools(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.list != null && entity.list.size() > 0) {
                            // The list is rebuilt from scratch on each successful response, so
                            // repeated calls do not duplicate goods.
                            mGoodsList.clear();
                            for (GoodsListEntity.DataBean bean : entity.list) {
                                if (bean.isTimeLimit != 1) {//不是限时抢购
                                    mGoodsList.add(bean);
                                }
                            }
                            // If every item is time-limited the list ends up empty and
                            // mSelectPricePos keeps its previous value, which at start is -1.
                            if (mGoodsList.size() > 0) {
                                mSelectPricePos = 0;
                            }
                            mAdapter.setListData(mGoodsList);
                        } else {
                            CustomToask.showToast("data error");
                        }
                    } else {
                        // A failure with an empty busMsg shows nothing.
                        if (!TextUtils.isEmpty(entity.busMsg)) {
                            CustomToask.showToast(entity.busMsg);
                        }


                    }
                }, e -> {
                    e.printStackTrace();
                    CustomToask.showNoNetworkToast();
                    LogUtil.e("requestGoodsList error:" + e);
                }));
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter reports the tapped index, which onClickBuy and showChosePayDialog later use
        // to index mGoodsList.
        mAdapter = new VipPriceAdapter(pos -> mSelectPricePos = pos);
        mRecyclerView.setAdapter(mAdapter);
        // Reserves the height of one tile: a third of the screen width minus 46dp, scaled by
        // 123/113. For example, on a 1080px-wide screen at density 3, 46dp is 138px, the width is
        // (1080-138)/3 = 314 and the height is (int)(314/113f*123) = 341.
        int width = (CommonUtils.getScreenWidth(this) - DensityUtil.dip2px(46)) / 3;
        int imgHeight = (int) (width / 113f * 123);
        mRecyclerView.setMinimumHeight(imgHeight);
    }


    private void initUI() {
        findViewById(R.id.v_top_empty).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_buy).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        mContentLL = findViewById(R.id.ll_content);
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Tapping the empty area above the sheet and tapping the close icon both leave through the
     * same animated exit.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_top_empty) {
            onClickBack(id);
        } else if (id == R.id.iv_close) {
            onClickBack(id);
        } else if (id == R.id.tv_buy) {
            onClickBuy(id);
        } else if (id == R.id.tv_user_agreement) {
            onClickUserAgreement(id);
        } else if (id == R.id.tv_privacy_policy) {
            onClickPrivacy(id);
        }
    }

    /**
     * Proceeds only when ClickManager.isClicked(id) returns true. It plays the slide-out animation
     * and finishes only when that animation ends. overridePendingTransition(0, 0) then suppresses
     * the system window transition, which would otherwise play on top of the slide.
     */
    private void onClickBack(int id) {
        if (ClickManager.isClicked(id)) {
            mContentLL.clearAnimation();
            //初始化动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_down_end_anim);
            //动画的监听事件
            animation.setAnimationListener(new Animation.AnimationListener() {
                //动画开始
                public void onAnimationStart(Animation arg0) {
                }

                //动画结束
                public void onAnimationEnd(Animation arg0) {
                    mContentLL.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(0, 0);
                }

                //动画重复
                public void onAnimationRepeat(Animation arg0) {
                }
            });
            mContentLL.startAnimation(animation);
        }
    }

    /**
     * Opens the in-app web view with the page address passed in the "html" extra.
     */
    private void onClickPrivacy(int id) {
        if (ClickManager.isClicked(id)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("html", "https://www.vendor.example/vpic/privacy.html");
            startActivity(intent);
        }
    }


    /**
     * A guest is sent to LoginActivity without a purchase. The resulting LoginEvent is handled by
     * onLogin, and the user must tap buy again afterwards.
     */
    private void onClickBuy(int id) {
        if (ClickManager.isClicked(id)) {
            if (!AccountUtils.hasLogin()) {//未登录
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            if (mSelectPricePos == -1) {
                CustomToask.showToast("请选择商品");
            } else {
                showChosePayDialog();
            }
        }
    }

    /**
     * Relies on onClickBuy having rejected -1, so mSelectPricePos is a valid index into
     * mGoodsList. The goods name, price and code are handed to PayChoseDialog, which runs the
     * payment whose outcome returns as a PayEvent.
     */
    private void showChosePayDialog() {
        GoodsListEntity.DataBean bean = mGoodsList.get(mSelectPricePos);
        mPayChoseDialog = new PayChoseDialog(this);
        mPayChoseDialog.show();
        mPayChoseDialog.setContent(bean.goodsName, bean.price, bean.goodsCode);
    }


    private void onClickUserAgreement(int id) {
        if (ClickManager.isClicked(id)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("html", "https://vendor.example/vpic/user_agreement.html");
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the animated exit, so the page does not close before
        // the slide-out plays. The id passed is 0 because no view was clicked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickBack(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
