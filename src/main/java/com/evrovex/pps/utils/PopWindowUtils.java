package com.evrovex.pps.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrovex.pps.R;

/**
 * 参与活动/投稿时底部弹出的选择框：从专辑中选择、开始创作、取消
 */
public class PopWindowUtils {

    public interface Text1OnClickListener {
        void onClick();
    }

    public interface Text2OnClickListener {
        void onClick();
    }

    /**
     * 弹窗显示期间显示半透明背景semitransparentView，弹窗消失时隐藏
     */
    public static void showPopupWindow(Activity activity, View parent, final View semitransparentView,
                                       final Text1OnClickListener text1OnClickListener,
                                       final Text2OnClickListener text2OnClickListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_join_creation, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击其他区域消失，需要设置背景
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        semitransparentView.setVisibility(View.VISIBLE);
        window.setOnDismissListener(() -> semitransparentView.setVisibility(View.GONE));

        view.findViewById(R.id.tv_pop_choose_special).setOnClickListener(v -> {
            window.dismiss();
            if (text1OnClickListener != null) {
                text1OnClickListener.onClick();
            }
        });
        view.findViewById(R.id.tv_pop_start_creation).setOnClickListener(v -> {
            window.dismiss();
            if (text2OnClickListener != null) {
                text2OnClickListener.onClick();
            }
        });
        view.findViewById(R.id.tv_pop_cancel).setOnClickListener(v -> window.dismiss());
    }
}
