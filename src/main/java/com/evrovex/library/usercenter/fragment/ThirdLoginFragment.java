/*
 * Drives a login screen that offers QQ and WeChat sign-in through the Umeng social SDK, plus a
 * mobile-and-password form that is revealed on demand. Every login path first needs the agreement
 * checkbox ticked. Third-party login runs through four steps: authorize, fetch the profile, map
 * its fields, then call the server's thirdLogin. The form instead hashes the password with
 * MD5Utils and calls phoneLogin. When busCode is "0", both paths save the user, post a LoginEvent,
 * fire the VIP-change callback, finish the host activity and query the VIP flag, which notifies
 * again only if the flag changed. onCreateView captures mActivity and mUMShareAPI, and every later
 * callback depends on them.
 */
package com.evrovex.library.usercenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.AppCallback;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.UmOnlineParamManager;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.UserCenterModule;
import com.evrovex.library.usercenter.activity.WebViewActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own click listener, and onClick dispatches on the clicked view's id.
 */
public class ThirdLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used for the install check, authorization, profile fetch and result
     * forwarding, so it must exist before any of those run.
     */
    private UMShareAPI mUMShareAPI;
    /**
     * Captured once; it serves as the context for SDK calls and dialogs, and it is finished after
     * a successful login.
     */
    private Activity mActivity;
    private CheckBox mCheckBox;
    /**
     * Its background is swapped when the account form is shown.
     */
    private LinearLayout mRootLL;
    private LinearLayout mPhoneLoginLL;
    private EditText mPhoneET;
    private EditText mPwdET;
    private LinearLayout mThirdLoginLL;
    private TextView mAccountLoginTV;

    /**
     * The views are bound before mActivity and mUMShareAPI are set, which works because binding
     * touches only views and no click can fire before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_login_with_third, container, false);
        initView(view);
        initPhoneLoginUI(view);
        mActivity = getActivity();
        mUMShareAPI = UMShareAPI.get(mActivity);
        return view;
    }

    /**
     * Binds the account form and the toggle that reveals it; the form's login button and the
     * toggle both route through onClick.
     */
    private void initPhoneLoginUI(View view) {
        mRootLL = (LinearLayout) view.findViewById(R.id.ll_root);
        mPhoneLoginLL = (LinearLayout) view.findViewById(R.id.ll_phone_login);
        mPhoneET = (EditText) view.findViewById(R.id.et_phone);
        mPwdET = (EditText) view.findViewById(R.id.et_pwd);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        mThirdLoginLL = (LinearLayout) view.findViewById(R.id.ll_third_login);
        mAccountLoginTV = (TextView) view.findViewById(R.id.tv_account_login);
        mAccountLoginTV.setOnClickListener(this);
        // The toggle is made visible only while isChecking() is true; otherwise it keeps the
        // visibility the layout gives it.
        if (UmOnlineParamManager.isChecking()) {
            mAccountLoginTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables only the platforms whose UserCenterModule flags are set; a disabled platform's
     * button keeps its layout visibility and gets no listener, so onClick never sees its id.
     */
    private void initView(View view) {
        if (UserCenterModule.wx_enable) {
            View btn = view.findViewById(R.id.wx_login_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        }

        if (UserCenterModule.qq_enable) {
            View qqBtn = view.findViewById(R.id.qq_login_btn);
            qqBtn.setVisibility(View.VISIBLE);
            qqBtn.setOnClickListener(this);
        }

        mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);

        view.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // QQ and WeChat first check that the app is installed; the agreement check runs after
        // that, inside doAuthLogin.
        if (i == R.id.qq_login_btn) {
            if (checkInstall(SHARE_MEDIA.QQ))
                doAuthLogin(SHARE_MEDIA.QQ);
        } else if (i == R.id.wx_login_btn) {
            if (checkInstall(SHARE_MEDIA.WEIXIN))
                doAuthLogin(SHARE_MEDIA.WEIXIN);
        } else if (i == R.id.tv_user_agreement) {
            onClickUserAgreement();
        } else if (i == R.id.tv_privacy_policy) {
            onClickPrivacyPolicy();
        } else if (i == R.id.tv_account_login) {
            onClickAccountLogin();
        } else if (i == R.id.tv_login) {
            onClickLogin();
        }
    }

    private void onClickLogin() {
        // checkAgree returns true when the box is unticked, so this is the refusal path: the toast
        // has already shown, and the keyboard is hidden before returning.
        if (checkAgree()) {
            CommonUtils.hideKeybord(mPwdET);
            return;
        }

        String phone = mPhoneET.getText().toString();
        // Only an empty string is rejected; whitespace-only input passes and is sent as typed.
        if (TextUtils.isEmpty(phone)) {
            CustomToask.showToast("请输入账号");
            return;
        }

        String password = mPwdET.getText().toString();

        if (TextUtils.isEmpty(password)) {
            CustomToask.showToast("请输入密码");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // Only the MD5Utils digest goes into the request; the plain password never enters the map.
        params.put("psw", MD5Utils.encode(password));
        // The pending dialog opens before the request, and both the success and the error branch
        // dismiss it, so each outcome closes it exactly once.
        final AlertDialog dialog = DialogShower.showPending(getActivity());
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // because the handlers show toasts and finish the activity.
        RetrofitHelper.getUserApi().phoneLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();

                    // Any busCode other than "0" is treated as failure and shows the server's
                    // busMsg.
                    if (TextUtils.equals("0", entity.busCode)) {
                        AccountUtils.saveUser(entity.mem);
                        CustomToask.showToast(R.string.login_success);
                        // Posted with the no-argument constructor, so subscribers receive hasLogin
                        // as false.
                        RxBus.getInstance().post(new LoginEvent());
                        AppCallback.callbackVipStateChange();
                        // The activity is finished before the VIP query is sent; nothing here
                        // unsubscribes, so the query still runs and its handler still fires.
                        mActivity.finish();
                        queryUserVip();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, e -> {
                    // Transport or parsing errors end up here: they are logged, the dialog closes,
                    // and a generic toast is shown.
                    LogUtils.e("登录失败: " + e.toString());
                    dialog.dismiss();
                    e.printStackTrace();
                    CustomToask.showToast("登录失败");
                });
    }

    /**
     * Swaps the third-party panel for the account form and hides the toggle; nothing in this class
     * switches back.
     */
    private void onClickAccountLogin() {
        mPhoneLoginLL.setVisibility(View.VISIBLE);
        mThirdLoginLL.setVisibility(View.GONE);
        mAccountLoginTV.setVisibility(View.GONE);
        mRootLL.setBackgroundResource(R.drawable.shape_phone_login_bg);
    }

    private void onClickPrivacyPolicy() {
        // WebViewActivity receives the page address under the "html" extra and is started with
        // FLAG_ACTIVITY_NEW_TASK.
        Intent inth5TV = new Intent(getContext(), WebViewActivity.class);
        inth5TV.putExtra("html", "https://www.vendor.example/legal/privacy.html");
        inth5TV.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(inth5TV);
    }

    private void onClickUserAgreement() {
        Intent inth5TV = new Intent(getContext(), WebViewActivity.class);
        inth5TV.putExtra("html", "https://vendor.example/legal/user_agreement.html");
        inth5TV.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(inth5TV);
    }

    /**
     * Passes results on to the Umeng SDK, which is how the authorization listeners below receive
     * their outcome after the platform app returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUMShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when login must stop, that is, when the box is unticked, and shows the reason;
     * every caller returns on true.
     */
    private boolean checkAgree() {
        if (!mCheckBox.isChecked()) {
            CustomToask.showToast(R.string.toast_agree_use);
            return true;
        }
        return false;
    }

    /**
     * First step of third-party login. Once authorization completes with a non-null map, it moves
     * on to getUserInfo using the original media argument rather than the callback's share_media.
     */
    private void doAuthLogin(final SHARE_MEDIA media) {
        if (checkAgree()) {
            return;
        }

        mUMShareAPI.doOauthVerify(mActivity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // Only whether the map is null matters here; its contents are not read.
                if (map != null) {
                    CustomToask.showToast(R.string.auth_success);
                    getUserInfo(media);
                } else {
                    CustomToask.showToast(R.string.auth_error);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Unlike the other callbacks, it toasts through showToastInThread and logs the
                // error code i alongside the throwable.
                CustomToask.showToastInThread(R.string.auth_fail);
                LogUtils.e("授权失败: i=" + i + ",err=" + throwable.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                CustomToask.showToast(R.string.auth_cancel);
            }
        });
    }

    /**
     * Last step of third-party login: tfr is the platform tag, tcode the openId and ucode the
     * unionId. Success requires busCode "0" and a non-null mem.
     */
    private void thirdLogin(String tfr, String tcode, String ucode, String uname, String uimg, String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("tfr", tfr);
        params.put("tcode", tcode);
        params.put("ucode", ucode);
        params.put("uname", uname);
        params.put("uimg", uimg);
        params.put("sex", sex);

        final AlertDialog dialog = DialogShower.showPending(mActivity);
        RetrofitHelper.getUserApi().thirdLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();

                    if (TextUtils.equals("0", entity.busCode) && entity.mem != null) {
                        LoginEntity.DataBean dataBean = entity.mem;
                        AccountUtils.saveUser(dataBean);
                        // Also records the platform tag and avatar as the last login, which only
                        // this path does.
                        AccountUtils.saveLastLoginUser(tfr, dataBean.userImg);

                        CustomToask.showToast(R.string.login_success);
                        AppCallback.callbackVipStateChange();
                        RxBus.getInstance().post(new LoginEvent());
                        // Here the VIP query runs before finish(), the reverse of the order in the
                        // password path.
                        queryUserVip();
                        mActivity.finish();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, e -> {
                    LogUtils.e("登录失败: " + e.toString());
                    dialog.dismiss();
                    e.printStackTrace();
                    CustomToask.showToast("登录失败");
                });
    }

    /**
     * Second step of third-party login: it fetches the platform profile, maps it to server fields
     * and calls thirdLogin.
     */
    private void getUserInfo(final SHARE_MEDIA media) {
        mUMShareAPI.getPlatformInfo(mActivity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map == null) {
                    CustomToask.showToast(R.string.fail_get_info);
                    return;
                }

                // The platform tag comes from media: for example WEIXIN gives "wx", and any
                // platform not listed leaves it "".
                String thirdType = "";
                if (media == SHARE_MEDIA.QQ) {
                    thirdType = "qq";
                } else if (media == SHARE_MEDIA.WEIXIN) {
                    thirdType = "wx";
                } else if (media == SHARE_MEDIA.SINA) {
                    thirdType = "weibo";
                }

                // 第三方平台的openId
                String openId = map.get("openid");
                // 第三方唯一编号
                String unionId = map.get("unionid");
                // 用户昵称
                String userName = map.get("screen_name");
                // 用户头像
                String userImg = map.get("profile_image_url");
                // 性别
                String gender = map.get("gender");

                // Gender is normalised: "男" becomes "M", "女" becomes "F", and anything else,
                // including a missing key, becomes "".
                String sex = "";
                if (TextUtils.equals("男", gender)) {
                    sex = "M";
                } else if (TextUtils.equals("女", gender)) {
                    sex = "F";
                }
                // Profile keys that are missing give null values, which are placed in the request
                // map unchanged.
                thirdLogin(thirdType, openId, unionId, userName, userImg, sex);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                CustomToask.showToast(R.string.fail_get_info);
            }

            // Cancelling here does nothing, so no toast appears and the user stays on the screen.
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    /**
     * Returns false and shows app_no_install when the platform app is absent; the agreement check
     * does not run in that case.
     */
    private boolean checkInstall(SHARE_MEDIA media) {
        boolean installed = mUMShareAPI.isInstall(mActivity, media);
        if (!installed) {
            CustomToask.showToast(R.string.app_no_install);
            return false;
        }
        return true;
    }

    /**
     * Reads the user id via SPUtils.getUserId() and sends it as "qyu". It always stores the
     * returned isVip but calls back only on a change: stored false and server true saves true and
     * notifies, while true and true saves and stays silent.
     */
    private void queryUserVip() {
        Map<String, String> params = new HashMap<>();
        params.put("qyu", SPUtils.getUserId());

        RetrofitHelper.getUserApi().queryUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // A code other than "0" still shows busMsg, even though the login paths have
                    // already finished or are finishing the activity.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.mem != null) {
                            boolean isVip = AccountUtils.getUserVip();
                            AccountUtils.putUserVip(entity.mem.isVip);
                            // VIP状态变化时才通知
                            if (isVip != entity.mem.isVip) {
                                AppCallback.callbackVipStateChange();
                            }
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }

                }, e -> {
                    // Failures are only logged, and the stored VIP flag is left as it was.
                    e.printStackTrace();
                    LogUtils.e("heart requestUserData err = " + e);
                });
    }

}
