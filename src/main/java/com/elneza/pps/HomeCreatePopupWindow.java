/*
 * Builds a full-screen dimmed popup that offers AI creation or a free puzzle, and animates its
 * content panel in and out. show inflates the window on the first call and reuses it afterwards,
 * anchoring it at the bottom of the given view. Each option and the backdrop close through
 * dismissPopupWindow. That method plays the hide animation and closes the window only when the
 * animation ends.
 */
package com.elneza.pps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 首页-创建-选择弹窗
 */

public class HomeCreatePopupWindow {
    private PopupWindow mPopupWindow;
    private Context mContext;//上下文
    private Animation mInAnimation;//弹出动画对象
    private Animation mOutAnimation;
    private LinearLayout mContentLL;
    /**
     * True from the start of the hide animation until it ends, so a second tap cannot start
     * another one.
     */
    private boolean mIsDismissing;

    /**
     * 显示创建选择弹窗
     */

    public void show(Activity context, View viewLayout) {
        // This is refreshed on every show, so both animations load from the activity passed most
        // recently.
        mContext = context;
        if (mPopupWindow == null) {
            initPopupWindow(context);
        }
        mPopupWindow.showAtLocation(viewLayout, Gravity.BOTTOM, 0, 0);
        showFadeInAnim();
    }

    private void showFadeInAnim() {
        //弹时动画
        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.popup_show_anim);
        mContentLL.startAnimation(mInAnimation);
    }


    private void initPopupWindow(Activity context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_home_create, null);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        mPopupWindow = new PopupWindow(rootView, w, h);
        mPopupWindow.setFocusable(true);
        // With clipping off, the match-parent window may extend past the screen bounds.
        mPopupWindow.setClippingEnabled(false);
        //设置背景颜色、点击外部取消
        ColorDrawable cd = new ColorDrawable(0xbf000000);
        mPopupWindow.setBackgroundDrawable(cd);
        //设置动画style
        mPopupWindow.setAnimationStyle(R.style.home_select_diary_anim_style);

        initUI(context, rootView);

    }


    private void initUI(Activity context, View rootView) {
        // ll_root is the whole backdrop, so tapping outside the panel runs the animated close.
        rootView.findViewById(R.id.ll_root).setOnClickListener(v -> {
            dismissPopupWindow();
        });

        rootView.findViewById(R.id.ll_ai).setOnClickListener(v -> {
            // Both arguments are null, and the jump starts before the close animation begins.
            FlutterManager.onJumpToCreatePage(null, null);
            dismissPopupWindow();
        });

        rootView.findViewById(R.id.ll_puzzle).setOnClickListener(v -> {
            intentPuzzle(context);
            dismissPopupWindow();
        });
        mContentLL = rootView.findViewById(R.id.ll_content);
    }

    /**
     * 关闭PopupWindow
     */
    private void dismissPopupWindow() {
        // A repeated tap during the hide animation returns here.
        if (mIsDismissing) {
            return;
        }
        mIsDismissing = true;
        if (mPopupWindow != null) {
            mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.popup_hidden_anim);
            mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is reset before dismiss, so the reused window can be closed again
                    // after the next show.
                    mIsDismissing = false;
                    mPopupWindow.dismiss();
                    mInAnimation = null;
                    mOutAnimation = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentLL.startAnimation(mOutAnimation);
        }
    }

    /**
     * 跳转自由拼图
     */
    private void intentPuzzle(Activity activity) {

        // The creation screen opens and the event is logged only when Utils.isLoginAndIntent
        // returns true.
        if (Utils.isLoginAndIntent(activity)) {
            Intent intent = new Intent(activity, StartCreationActivity.class);
            activity.startActivity(intent);
            MobclickAgent.onEvent(activity, "pps_new_create");
        }
    }


}
