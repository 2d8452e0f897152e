/*
 * Wraps a plain Dialog that asks the user to accept the privacy terms, with links that open the
 * user agreement and privacy policy pages in WebViewActivity. The constructor inflates and wires
 * the whole view, so show, the text setters and the listener setters can be called in any order
 * afterwards. The dialog can't be closed by back or by an outside touch; only the cancel and
 * confirm buttons close it, each then calling its optional listener.
 */
package com.evrovex.pps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.WebViewActivity;

/**
 * 描述：隐私协议提示
 */
public class PrivacyDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView mCancelTv;
    private TextView mConfirmTv;
    private TextView mContentTv;
    private OnCancelClickListener mOnCancelClickListener;
    private OnConfirmClickListener mOnConfirmClickListener;

    public PrivacyDialog(Context context) {
        this.mContext = context;
        if (mDialog == null){
            mDialog = new Dialog(context, R.style.myDialog);
        }

        // The view is built with the given context; the dialog and the start of each link activity
        // use it too.
        View view = View.inflate(context, R.layout.dialog_privacy, null);

        mCancelTv = view.findViewById(R.id.tv_cancel);
        mConfirmTv = view.findViewById(R.id.tv_confirm);
        mContentTv = view.findViewById(R.id.tv_content);

        view.findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("html", "https://app.example/vpic/user_agreement.html");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
                // Activity, such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("html", "https://www.app.example/vpic/privacy.html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // Each button dismisses the dialog first and then calls its listener if one has been set,
        // so a listener may show another dialog without this one still being on screen.
        mCancelTv.setOnClickListener(view1 -> {
            mDialog.dismiss();
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onCancelClick();
            }
        });

        mConfirmTv.setOnClickListener(view1 -> {
            mDialog.dismiss();
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirmClick();
            }
        });

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        // Together with the previous line this blocks both outside touches and the back key, so
        // the user has to press one of the two buttons.
        mDialog.setCancelable(false);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The text setters can override the button and message text that the layout provides, and work
     * both before and after show().
     */
    public void setCancelText(String text) {
        if (mCancelTv != null) {
            mCancelTv.setText(text);
        }
    }

    public void setConfirmText(String text) {
        if (mConfirmTv != null) {
            mConfirmTv.setText(text);
        }
    }

    public void setContentText(String text) {
        if (mContentTv != null) {
            mContentTv.setText(text);
        }
    }

    /**
     * Passing null removes the listener; the button then only dismisses the dialog.
     */
    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
