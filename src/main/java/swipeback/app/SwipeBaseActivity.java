/*
 * Base activity that inflates getLayoutId(), hands setup to init and offers helpers for the status
 * bar. Async work ends on destroy in two ways: subscriptions kept in mSubList are unsubscribed,
 * and Observables composed with bindToLifecycle are cut off when mDestroySubject emits. Permission
 * results are passed on to PermissionsUtils.
 */
package swipeback.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DeviceUtils;
import com.evrovex.library.common.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * 大部分页面的基类，用法同RxBaseActivity：子类通过getLayoutId给出布局，在init里初始化。
 * page、count为分页默认值（每页20条）；mSubList里的订阅和bindToLifecycle绑定的订阅在onDestroy时结束。
 */
public abstract class SwipeBaseActivity extends FragmentActivity {

    protected int page = 1;
    protected int count = 20;

    protected List<Subscription> mSubList = new ArrayList<>();

    /**
     * onDestroy后为true，异步回调据此判断页面是否已关闭
     */
    protected boolean isFinished;

    /**
     * onDestroy时发出一次，bindToLifecycle用它结束订阅
     */
    private final PublishSubject<Object> mDestroySubject = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after setContentView, so subclasses can find the layout's views there.
        // StatusBarUtils is set up only after init returns.
        setContentView(getLayoutId());
        init(savedInstanceState);
        StatusBarUtils.with().init(this);
    }

    /**
     * 状态栏半透明，布局延伸到状态栏下面
     */
    protected void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView();
            // This replaces all other system UI flags with these two. The light status bar flag
            // gives dark icons from M on.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 状态栏文字颜色设为深色（浅色背景的页面用）
     */
    protected void setStatusTextColorDark(boolean dark) {
        // Both vendor calls run on every version. Passing false on M and later still keeps the
        // layout fullscreen and only drops the light flag.
        DeviceUtils.MIUISetStatusBarLightMode(getWindow(), dark);
        DeviceUtils.FlymeSetStatusBarLightMode(getWindow(), dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView();
            rootView.setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 状态栏占位View的高度设为状态栏高度
     */
    protected void setStatusBarHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Needs the view to have layout params already, as it does once inflated into a parent.
        lp.height = CommonUtils.getStatusHeight(this);
        view.setLayoutParams(lp);
    }

    /**
     * 用于compose：页面销毁时结束订阅（不再回调onNext/onError）
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        // takeUntil drops the source and completes downstream as soon as mDestroySubject emits.
        return observable -> observable.takeUntil(mDestroySubject);
    }

    /**
     * 初始化数据
     */
    public abstract void init(Bundle savedInstanceState);

    /**
     * 拿到布局文件id
     */
    public abstract int getLayoutId();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 申请结果转给PermissionsUtils，checkPermissions的回调才会执行
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;
        // The value is ignored; any emission ends the streams bound through bindToLifecycle.
        mDestroySubject.onNext(null);
        for (Subscription s : mSubList) {
            // Null entries and subscriptions that have already ended are skipped.
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        mSubList.clear();
    }
}
