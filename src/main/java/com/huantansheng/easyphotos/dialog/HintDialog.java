/*
 * Two-button hint dialog: onCreate inflates the layout, finds the title, cancel and confirm views
 * and wires each button to dismiss the dialog, then call its optional listener. The text setters
 * write straight into those views, so they only take effect once onCreate has run. Listeners can
 * be set at any time, because the click handlers read the fields at click time.
 */
package com.huantansheng.easyphotos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huantansheng.easyphotos.R;

public class HintDialog extends Dialog {
    private TextView mContentTV;
    private TextView mCancelTV;
    private TextView mConfirmTV;

    private Activity mActivity;

    public HintDialog(Activity activity) {
        // Falls back to the library's DialogStyle theme when no theme is given.
        this(activity, R.style.DialogStyle);
    }

    public HintDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_journal_exit);

        mContentTV = findViewById(R.id.tv_title);
        mCancelTV = findViewById(R.id.tv_cancel);
        mConfirmTV = findViewById(R.id.tv_confirm);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and the listener runs afterwards; with a null
                // listener the button just closes the dialog.
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onDismiss();
                }
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
            }
        });
    }


    /**
     * Before onCreate the views are null, so calls made before the dialog is shown are silently
     * dropped rather than stored for later.
     */
    public void setContent(String content) {
        if (mContentTV != null) {
            mContentTV.setText(content);
        }
    }

    public void setContent(int stringId) {
        if (mContentTV != null) {
            // Resolves the string through the activity, not through the TextView resource overload
            // that the other int setters use.
            mContentTV.setText(mActivity.getString(stringId));
        }
    }

    public void setCancelText(int stringId) {
        if (mCancelTV != null) {
            mCancelTV.setText(stringId);
        }
    }

    public void setConfirmText(int stringId) {
        if (mConfirmTV != null) {
            mConfirmTV.setText(stringId);
        }
    }

    public void setConfirmText(String content) {
        if (mConfirmTV != null) {
            mConfirmTV.setText(content);
        }
    }

    private CancelListener mCancelListener;
    private ConfirmListener mConfirmListener;

    public void setCancelListener(CancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }


    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onDismiss();
    }

}
