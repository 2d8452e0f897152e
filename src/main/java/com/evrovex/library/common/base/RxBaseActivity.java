/*
 * Base activity for screens built from a layout id: onCreate sets the content view, then calls the
 * subclass's init, then applies StatusBarUtils. Because of that order, init can look up views but
 * runs before the status-bar setup. onResume and onPause report page start and end to
 * MobclickAgent in pairs. onDestroy unsubscribes and clears the subscriptions collected in
 * mSubList, and permission results are forwarded to PermissionsUtils.
 */
package com.evrovex.library.common.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.ActivityUtils;
import com.evrovex.library.common.utils.DeviceUtils;
import com.evrovex.library.common.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class RxBaseActivity extends FragmentActivity {

    /**
     * Start values 1 and 20 for subclasses; nothing in this class changes them.
     */
    protected int page = 1;
    protected int count = 20;

    protected boolean hideStatusBar = true;

    protected List<Subscription> mSubList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init(savedInstanceState);
        StatusBarUtils.with().init(this);
    }

    /**
     * The hideStatusBar field gates only the translucent-status flag; on Android 6.0 and later the
     * full-screen layout and light status-bar flags are applied whatever the field says.
     */
    protected void hideStatusBar() {
        if (hideStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ActivityUtils.getActivityName(this));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ActivityUtils.getActivityName(this));
        MobclickAgent.onPause(this);
    }

    /**
     * The dark argument reaches the MIUI and Flyme helpers and, on Marshmallow and later, the
     * light status-bar flag.
     */
    protected void setStatusTextColorDark(boolean dark) {
        DeviceUtils.MIUISetStatusBarLightMode(getWindow(), dark);
        DeviceUtils.FlymeSetStatusBarLightMode(getWindow(), dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView();
            // setSystemUiVisibility replaces all flags, so dark false leaves only
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN and clears a light status bar set earlier, for
            // example by hideStatusBar.
            rootView.setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 初始化数据
     */
    public abstract void init(Bundle savedInstanceState);

    /**
     * 拿到布局文件id
     */
    public abstract int getLayoutId();

    public void initRecyclerView(){}

    public void initRefreshLayout(){}

    public void loadData(){}

    public void showProgressBar() {}

    public void hideProgressBar() {}

    public void finishTask() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach PermissionsUtils only through this override, after the framework's own
        // handling.
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logoutEvent();
    }

    private void logoutEvent() {
        // Null entries and already-unsubscribed ones are skipped; clearing afterward drops the
        // references.
        for (Subscription s : mSubList) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        mSubList.clear();
    }
}
