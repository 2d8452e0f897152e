/*
 * Builds a full-screen popup from layout_home_add that offers a quick entry and four aspect
 * ratios, and each of them launches an editing activity with the SetListBean passed to the
 * constructor. The constructor creates the PopupWindow and wires every button, but showing it is
 * left to the caller through getPopupWindow. showAnim and hideAnim fan the ratio buttons out from
 * their layout positions and back in. isShow records which of the two ran last so the mKongbai
 * button can toggle between them.
 */
package com.evrovex.pps.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

/**
 * 首页添加入口弹出窗口，可选择比例进入编辑
 */

public class HomeAddWindow {

    private Context mContext;
    /**
     * May be null; then the quick entry stays visible, the ratio options start collapsed, and the
     * null bean is what gets put as the extra for the launched activities.
     */
    private SpecialEntity.SetListBean mSpecialBean;
    private PopupWindow mPopupWindow;

    private View ratio1x1Button;
    private View ratio4x3Button;
    private View ratio3x4Button;
    private View ratio9x16Button;
    private View mKuaisu;
    private View mKongbai;
    private View mRootLayot;
    private ImageView mClose;
    /**
     * Set to true by showAnim and to false by hideAnim, and read by the mKongbai listener to pick
     * the next animation; it starts false, so the first tap runs showAnim unless the constructor
     * already expanded the options.
     */
    boolean isShow = false;

    public HomeAddWindow(Context context, SpecialEntity.SetListBean specialBean) {
        this.mContext = context;
        this.mSpecialBean = specialBean;

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_add, null);
        // MATCH_PARENT in both directions sizes the popup to the whole window, which is why a tap
        // on root_layout is the way to close it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable PopupWindow with a non-null background drawable handles the back key and
        // outside touches itself; the transparent drawable leaves the layout's own appearance
        // unchanged.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.home_add_anim_style);
        mPopupWindow.setOnDismissListener(() -> {

        });

        initPopupWindowUI(contentView);
    }

    private void initPopupWindowUI(View parentView) {
        mKuaisu = parentView.findViewById(R.id.add_kuaisu);
        // Only an ispublic of exactly "0" hides the quick entry; TextUtils.equals returns false
        // for a null ispublic instead of throwing.
        if (mSpecialBean != null && TextUtils.equals("0", mSpecialBean.ispublic)) {
            mKuaisu.setVisibility(View.GONE);
        }
        mKongbai = parentView.findViewById(R.id.add_kongbai);
        mClose = parentView.findViewById(R.id.add_close);
        ratio1x1Button = parentView.findViewById(R.id.add_1p1);
        ratio4x3Button = parentView.findViewById(R.id.add_4p3);
        ratio3x4Button = parentView.findViewById(R.id.add_3p4);
        ratio9x16Button = parentView.findViewById(R.id.add_9p16);
        mRootLayot = parentView.findViewById(R.id.root_layout);

        //空白：展开或收起比例选项
        mKongbai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the ratio buttons between the expanded and collapsed layouts using the
                // state left by the last animation.
                if (isShow) {
                    hideAnim();
                } else {
                    showAnim();
                }
            }
        });

        //快速编辑
        mKuaisu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the activity starts, so it is no longer open when
                // the user returns.
                dismissPopupWindow();
                Intent intent = new Intent(mContext, PublishThemeActivity.class);
                // This activity reads the bean under the key "special", while startEditActivity
                // passes it to PuzzleActivity as "special_bean".
                intent.putExtra("special", mSpecialBean);
                mContext.startActivity(intent);
            }
        });

        // Taps on the root layout close the popup; the buttons inside it handle their own clicks
        // through the listeners set here.
        mRootLayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        ratio1x1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("1:1");
            }
        });
        ratio4x3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("4:3");
            }
        });
        ratio3x4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("3:4");
            }
        });
        ratio9x16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("9:16");
            }
        });

        // This is the same condition that hid the quick entry, so with only the ratios left they
        // are expanded at once and isShow becomes true, which makes the first mKongbai tap
        // collapse them. This runs inside the constructor, before any caller has shown the popup.
        if (mSpecialBean != null && TextUtils.equals("0", mSpecialBean.ispublic)) {
            showAnim();
            Log.d("anim", "true");
        }
    }


    /**
     * Every ratio button goes through here, and only the rate string differs, for example "4:3";
     * PuzzleActivity receives it as the "rate" extra together with the bean.
     */
    private void startEditActivity(String rate) {
        dismissPopupWindow();
        Intent intent = new Intent(mContext, PuzzleActivity.class);
        intent.putExtra("rate", rate);
        intent.putExtra("special_bean", mSpecialBean);
        mContext.startActivity(intent);
    }

    public void showAnim() {
        isShow = true;
        AnimatorSet set = new AnimatorSet();
        // Every button starts at zero offset and zero scale, so it grows out of its layout
        // position. 1:1 ends 40dp left and 70dp up, 4:3 ends 70dp left, 9:16 ends 70dp right, and
        // 3:4 ends 40dp right and 70dp up. The dp values are converted to pixels by
        // DensityUtil.dip2px.
        set.playTogether(
                ObjectAnimator.ofFloat(ratio1x1Button, "translationX", 0, -DensityUtil.dip2px(40)),
                ObjectAnimator.ofFloat(ratio1x1Button, "translationY", 0, -DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(ratio4x3Button, "translationX", 0, -DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(ratio4x3Button, "translationY", 0, 0),
                ObjectAnimator.ofFloat(ratio9x16Button, "translationX", 0, DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(ratio9x16Button, "translationY", 0, 0),
                ObjectAnimator.ofFloat(ratio3x4Button, "translationX", 0, DensityUtil.dip2px(40)),
                ObjectAnimator.ofFloat(ratio3x4Button, "translationY", 0, -DensityUtil.dip2px(70)),
                ObjectAnimator.ofFloat(ratio1x1Button, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(ratio1x1Button, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(ratio9x16Button, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(ratio9x16Button, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(ratio4x3Button, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(ratio4x3Button, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(ratio3x4Button, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(ratio3x4Button, "scaleY", 0, 1)
        );
        set.setInterpolator(new DecelerateInterpolator());
        // All sixteen animators (eight translations and eight scales) share this 300 ms duration
        // and the decelerating interpolator set on the AnimatorSet.
        set.setDuration(300).start();

    }

    /**
     * This mirrors showAnim: each translation runs from its expanded offset back to 0 and each
     * scale from 1 to 0, leaving the buttons shrunk to nothing at their layout positions. The
     * start values are explicit rather than read from the views.
     */
    public void hideAnim() {
        isShow = false;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(ratio1x1Button, "translationX", -DensityUtil.dip2px(40), 0),
                ObjectAnimator.ofFloat(ratio1x1Button, "translationY", -DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(ratio4x3Button, "translationX", -DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(ratio4x3Button, "translationY", 0, 0),
                ObjectAnimator.ofFloat(ratio9x16Button, "translationX", DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(ratio9x16Button, "translationY", 0, 0),
                ObjectAnimator.ofFloat(ratio3x4Button, "translationX", DensityUtil.dip2px(40), 0),
                ObjectAnimator.ofFloat(ratio3x4Button, "translationY", -DensityUtil.dip2px(70), 0),
                ObjectAnimator.ofFloat(ratio1x1Button, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(ratio1x1Button, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(ratio9x16Button, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(ratio9x16Button, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(ratio4x3Button, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(ratio4x3Button, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(ratio3x4Button, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(ratio3x4Button, "scaleY", 1, 0)
        );
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(300).start();
    }


    /**
     * Does nothing unless the popup is currently showing, so every click handler can call it
     * without checking first.
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Returns false when there is no popup, instead of dereferencing null.
     */
    public boolean isShowing() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }

        return false;
    }


    /**
     * Callers need this to display the popup, because this class dismisses it but never shows it.
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
}
