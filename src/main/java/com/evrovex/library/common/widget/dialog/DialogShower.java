/*
 * Creates and shows a loading dialog built in code: a padded vertical layout holding one centered
 * line of white text. The public overloads differ only in how they set the shared static mIsCancel
 * flag and which message they pass. showPendingDialog then creates the dialog, shows it and sets
 * the text, using the loading string for a null or empty message. The flag is read later in
 * onCreate, so it must be set before show, and every call shares it.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.R;

public class DialogShower {

    private static boolean mIsCancel = false;

    public static AlertDialog showPending(Activity activity) {
        mIsCancel = false;
        return showPendingDialog(activity, null);
    }

    public static AlertDialog showPending(Activity activity, boolean isCancel) {
        mIsCancel = isCancel;
        return showPendingDialog(activity, null);
    }

    public static AlertDialog showPending(Activity activity, String msgStr) {
        mIsCancel = true;
        return showPendingDialog(activity, msgStr);
    }

    // 使用当前的 mIsCancel 创建并显示对话框
    private static AlertDialog showPendingDialog(Activity activity, String msgStr) {
        String msg = TextUtils.isEmpty(msgStr) ? activity.getString(R.string.loading): msgStr;
        PendingDialog pd = new PendingDialog(activity);
        // show must come before setPendingMsg because the TextView is created in onCreate during
        // the first show; setting the message earlier would find tv null and drop it.
        pd.show();
        pd.setPendingMsg(msg);
        return pd;
    }

    static class PendingDialog extends AlertDialog {
        private Context context;
        private TextView tv;

        protected PendingDialog(Context context) {
            super(context, R.style.transparentDialog);
            this.context = context;
        }

        @Override
        public void show() {
            // Here the context is the Activity passed to showPending. A finishing activity gets no
            // window, so onCreate never runs and the message is dropped.
            if (((Activity) context).isFinishing()) {
                return;
            }

            super.show();
        }

        @Override
        public void dismiss() {
            if (isShowing()) {
                super.dismiss();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            // Converts 10 dp to pixels for the current density, e.g. 20 px at a density of 2.
            int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            ll.setPadding(p, p, p, p);
            ll.setBackgroundResource(R.drawable.dialog_loading_bg);
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setContentView(ll);

            //外部不可点击关闭
            setCanceledOnTouchOutside(false);

            //是否可点击返回键关闭
            setCancelable(mIsCancel);
        }

        public void setPendingMsg(String msg) {
            if (tv != null) {
                tv.setText(msg);
            }
        }
    }
}
