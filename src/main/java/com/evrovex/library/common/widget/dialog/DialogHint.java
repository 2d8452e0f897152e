/*
 * Builds a message dialog with cancel and confirm buttons and shows it at once from the
 * constructor, so the setters that follow change labels and colors on a dialog already on screen.
 * Each button runs its optional listener first and then dismisses the dialog; a null listener just
 * closes it. show and dismiss check isShowing, so repeated calls do nothing.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.R;

/**
 * 只有提示信息的弹出对话框
 */
public class DialogHint {
    private Dialog mDialog;
    private TextView mMsgTV;
    private TextView mCancelTV;
    private TextView mConfirmTV;
    private CancelListener mCancelListener;
    private ConfirmListener mConfirmListener;

    public DialogHint(Activity activity, String msg, CancelListener cancelListener, ConfirmListener confirmListener) {
        mCancelListener = cancelListener;
        mConfirmListener = confirmListener;
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);
        View view = View.inflate(activity, R.layout.dialog_hint, null);

        mMsgTV = (TextView) view.findViewById(R.id.tv_msg);
        mMsgTV.setText(msg);
        mCancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        mConfirmTV = (TextView) view.findViewById(R.id.tv_confirm);

        // The listener fields are checked at click time, so passing null for either one leaves
        // that button as a plain close button.
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.cancel();
                }
                dismiss();
            }
        });

        mConfirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.confirm();
                }
                dismiss();
            }
        });

        mDialog.setContentView(view);
        mDialog.show();
    }

    public void setCancelText(String text) {
        mCancelTV.setText(text);
    }

    public void setCancelColor(int color) {
        mCancelTV.setTextColor(color);
    }

    public void setConfirmText(String text) {
        mConfirmTV.setText(text);
    }

    public void setConfirmColor(int color) {
        mConfirmTV.setTextColor(color);
    }

    /**
     * One flag drives both cases: false keeps the dialog open on outside taps and on the back key,
     * while true lets either one close it.
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(flag);
            mDialog.setCancelable(flag);
        }
    }

    public void show() {
        // Lets a dialog closed by a button be shown again; the same listeners, texts and colors
        // still apply.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface CancelListener {
        /**
         * 点击对话框中取消按钮执行的操作
         */
        void cancel();
    }

    public interface ConfirmListener {
        /**
         * 点击对话框中确定按钮执行的操作
         */
        void confirm();
    }

}
