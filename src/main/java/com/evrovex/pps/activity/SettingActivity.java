/*
 * Builds the settings screen by binding each row of the layout to an action: the about page, the
 * profile or login screen, feedback, rating in the app market, sharing, a QQ chat, logout and
 * account deletion. On the "umeng" channel, rapid taps on the title switch a hidden operations
 * mode on or off. The mode is stored as the "pps_eng" key in SPUtils and re-applied at start by
 * checkIsEngVersion, which also sets Constants.IMAGE_WIDTH. Account deletion first calls the
 * server and then runs the same local logout path, doLoginOut, as the logout dialog.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.AppCallback;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.DialogShower;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SettingActivity extends SwipeBaseActivity {
    /**
     * Platforms offered in the share panel, in the order they are displayed.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    private ImageView mBack;
    private LinearLayout mChangeInfo;
    private LinearLayout mXiaobaogao;
    private LinearLayout mPingjia;
    private LinearLayout mAnli;
    private View mVersion;
    private View mContact;
    private View mLoginOut;
    private TextView mSettinigTitle;
    /**
     * Sliding window of the last five title-tap times for enabling the mode. Slots start at zero,
     * so fewer than five taps always fail the one-second check once uptime exceeds a second.
     */
    long[] mEnableHits = new long[5];
    /**
     * Separate window for disabling, so taps counted toward one direction never mix with the
     * other.
     */
    long[] mDisableHits = new long[5];

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.setting_back);
        mChangeInfo = (LinearLayout) findViewById(R.id.setting_change_info);
        mXiaobaogao = (LinearLayout) findViewById(R.id.setting_xiaobaogao);
        mPingjia = (LinearLayout) findViewById(R.id.setting_pingjia);
        mAnli = (LinearLayout) findViewById(R.id.setting_anli);
        mVersion = findViewById(R.id.about_version);
        mContact = findViewById(R.id.setting_contact);
        mLoginOut = findViewById(R.id.setting_loginout);
        mSettinigTitle = (TextView) findViewById(R.id.setting_title);

        mVersion.setOnClickListener(v -> {
            Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
        });
        // Back arrow closes only this screen.
        mBack.setOnClickListener(v -> SettingActivity.this.finish());
        mChangeInfo.setOnClickListener(v -> {
            // A logged-in user goes to profile editing; anyone else gets a toast and is sent to
            // the login screen.
            if (AccountUtils.hasLogin()) {
                Intent intent = new Intent(SettingActivity.this, UserInfoActivity.class);
                startActivity(intent);
            } else {
                CustomToask.showToast("请先登录");
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        mXiaobaogao.setOnClickListener(v -> openFeedback());

        mPingjia.setOnClickListener(v -> jumpToMarket());

        mAnli.setOnClickListener(v -> shareApp());

        mLoginOut.setOnClickListener(v -> loginOut());

        mContact.setOnClickListener(v -> contactQQ());

        findViewById(R.id.ll_log_off).setOnClickListener(v -> onClickLogOff());

        // Title taps count only on the "umeng" channel. Whether the "pps_eng" key is currently
        // present decides if a tap counts toward disabling or enabling.
        mSettinigTitle.setOnClickListener(v -> {
            if ("umeng".equals(CommonUtils.getAPPChannel())) {
                if (SPUtils.contains("pps_eng")) {
                    disableEng();
                } else {
                    enableEng();
                }
            }
        });

        // Re-applies a mode saved in an earlier session when the screen opens.
        checkIsEngVersion();
    }

    private void onClickLogOff() {
        if (!Utils.isLogin()) {
            CustomToask.showToast("请先登录");
            return;
        }

        // The confirm action of the hint dialog runs doLoginOff; declining does nothing here.
        new DialogHint(this, "账号注销后，所有数据将清除，\n是否继续？", null, this::doLoginOff);
    }

    private void doLoginOff() {
        // The pending dialog is dismissed in both the success and error callbacks, so it cannot
        // outlive the request.
        AlertDialog pending = DialogShower.showPending(this);
        // The request runs on the io scheduler and is observed on the main thread, where the
        // toasts and dialog are handled; the subscription is kept in the inherited mSubList.
        mSubList.add(RetrofitHelper.getPPSServiceApi()
                .logoff()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    pending.dismiss();
                    // Only busCode "0" clears local account data; any other code shows the
                    // server's busMsg and keeps the user logged in. Unlike loginOut, success does
                    // not close this screen.
                    if ("0".equals(entity.busCode)) {
                        CustomToask.showToast("注销成功");
                        doLoginOut();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    pending.dismiss();
                    CustomToask.showToast("操作异常，请重试");
                    throwable.printStackTrace();
                }));
    }

    private void checkIsEngVersion() {
        // Same channel and key test as the title handler, so startup and toggling agree on when
        // the mode applies.
        if ("umeng".equals(CommonUtils.getAPPChannel()) && SPUtils.contains("pps_eng")) {
            mSettinigTitle.setText("设置-运营版");
            // The operations mode uses 1080 here, and disableEng sets 600.
            Constants.IMAGE_WIDTH = 1080;
        }
    }

    // Five taps on the title within one second switch the operations mode on
    private void enableEng() {
        // Shifts the window left, dropping the oldest time, then puts the newest at the end.
        // Example: taps at 10000, 10200, 10400, 10600 and 10800 leave slot 0 at 10000, which is at
        // least 10800 - 1000 = 9800, so the mode turns on. If the first tap had been at 9700, the
        // check fails.
        System.arraycopy(mEnableHits, 1, mEnableHits, 0, mEnableHits.length - 1);
        mEnableHits[mEnableHits.length - 1] = SystemClock.uptimeMillis();
        if (mEnableHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
            SPUtils.put("pps_eng", true);
            mSettinigTitle.setText("设置-运营版");
            Constants.IMAGE_WIDTH = 1080;
        }
    }

    /**
     * Mirror of enableEng: five taps within a second remove the key, restore the plain title and
     * set the width back to 600.
     */
    private void disableEng() {
        System.arraycopy(mDisableHits, 1, mDisableHits, 0, mDisableHits.length - 1);
        mDisableHits[mDisableHits.length - 1] = SystemClock.uptimeMillis();
        if (mDisableHits[0] >= (SystemClock.uptimeMillis() - 1000)) {
            SPUtils.remove("pps_eng");
            mSettinigTitle.setText("设置");
            Constants.IMAGE_WIDTH = 600;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so it can report the outcome when a platform app
        // returns control.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void shareApp() {
        final UMImage icon = new UMImage(this, R.mipmap.share_icon);
        String title = getResources().getString(R.string.app_name);
        // Share link is formed from this app's package name.
        String target_url = "http://share.example?" + getPackageName();
        UMWeb web = new UMWeb(target_url);
        web.setTitle(title);
        web.setThumb(icon);
        web.setDescription("一个专为社交而生的拼图App，拼图、gif、小视频一键可得，轻松玩转社交圈~\n超多素材终身免费使用！嘘~我只告诉了你一个人...");
        // The panel lists shareList; the listener only toasts success, failure or cancel, and
        // onStart does nothing.
        ShareAction shareAction = new ShareAction(this).setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }
                });
        shareAction.open();
    }

    private void contactQQ() {
        try {
            // Opens a QQ chat through its URL scheme. If no app handles it, startActivity throws,
            // and the catch shows the "QQ not installed?" toast.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            CustomToask.showToast("打开失败，请检查您的QQ是否安装");
        }
    }

    private void openFeedback() {
        // The feedback page is opened from the callback that PermissionsUtils runs for the
        // external storage write permission.
        PermissionsUtils.checkPermissions(this, () -> FeedbackAPI.openFeedbackActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void jumpToMarket() {
        try {
            // The package id comes from PPSModule rather than this activity. A missing market app
            // makes startActivity throw, which shows jump_market_fail.
            String uri = "market://details?id=" + PPSModule.getInstance().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            CustomToask.showToast(getString(R.string.jump_market_fail));
        }
    }

    private void loginOut() {
        if (!AccountUtils.hasLogin()) {
            CustomToask.showToast("您还没有登录");
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(SettingActivity.this, getString(R.string.ensure_loginout), getString(R.string.cancel), getString(R.string.confirm));
            confirmDialog.show();
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm() {
                    // Confirming clears the session, toasts, closes the dialog and then finishes
                    // this screen.
                    doLoginOut();
                    CustomToask.showToast("您已退出登录");
                    confirmDialog.dismiss();
                    SettingActivity.this.finish();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shared by logout and account deletion: it clears the stored user, then posts a LoginEvent on
     * RxBus for subscribers, then signals a VIP state change through AppCallback.
     */
    private void doLoginOut() {
        AccountUtils.clearUser();
        RxBus.getInstance().post(new LoginEvent());
        AppCallback.callbackVipStateChange();
    }
}
