/*
 * Shows a small fixed-size popup with one tappable label; a tap closes it and then notifies an
 * optional listener. While the popup exists, the host activity's window is dimmed, and the dismiss
 * listener undoes that.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

public class CancelCarePopWindow extends PopupWindow {

    private Activity mActivity;
    private View mContentView;

    public CancelCarePopWindow(Activity context, final OnCancelCareListener listener) {
        this.mActivity = context;
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_window_cancel_care, null);
        // Dismisses first, then calls the listener; with a null listener the tap only closes the
        // popup.
        mContentView.findViewById(R.id.tv_name).setOnClickListener(v -> {
            dismiss();
            if (null != listener) {
                listener.onClick();
            }
        });

        setBackgroundDrawable(new ColorDrawable());
        setWidth(DensityUtil.dip2px(152));
        setHeight(DensityUtil.dip2px(48));
        setFocusable(true);
        setOutsideTouchable(true);
        // Dimming starts at construction, before any show call; only the dismiss listener set
        // below restores full opacity.
        setBackgroundAlpha(0.5f);
        update();
        setAnimationStyle(R.style.popup_window_anim);
        setContentView(mContentView);
        setOnDismissListener(() -> setBackgroundAlpha(1f));
    }

    /**
     * Writes alpha onto the activity window's attributes, so 0.5 dims the whole activity behind
     * the popup and 1 restores it.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    public interface OnCancelCareListener {
        void onClick();
    }
}
