/*
 * Shows an editable text dialog with a live length counter and a hard character cap, and opens
 * both the dialog and the soft keyboard from the constructor. The constructor order matters: views
 * are looked up first, then the initial text is set and cut before the watcher is attached, then
 * the counter is drawn for that text, and only then are the buttons wired. Confirm hands back the
 * trimmed input and refuses empty text, while cancel just closes the dialog.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.R;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;

/**
 * 编辑对话框
 */
public class DialogInput {
    private Dialog mDialog;
    private EditText mContentET;
    private RelativeLayout mHintRL;
    private TextView mHintTV;
    private TextView mCancelTV;
    private TextView mConfirmTV;

    public DialogInput(Activity activity, CancelListener cancelListener, ConfirmListener confirmListener, String content, int maxLimit) {
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);
        View view = View.inflate(activity, R.layout.dialog_input, null);
        initView(view);
        setContent(content, maxLimit);
        setHintUI(maxLimit);
        setEditChangeListener(maxLimit);
        setListener(cancelListener, confirmListener, activity);

        mDialog.setContentView(view);
        mDialog.show();
        CommonUtils.showKeyboard(mContentET);
    }

    /**
     * Prefilled text longer than the limit is cut, e.g. 25 characters with maxSize 20 keeps the
     * first 20, and the cursor goes to the end; null or empty content leaves the field blank.
     */
    private void setContent(String content, int maxSize) {
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > maxSize) {
                content = content.substring(0, maxSize);
            }
            mContentET.setText(content);
            mContentET.setSelection(content.length());
        }
    }

    private void setEditChangeListener(final int maxLimit) {
        mContentET.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing or pasting past the limit replaces the text with its first maxLimit
                // characters. That setText fires this callback again, and since the length now
                // fits, the second pass only updates the counter.
                if (mContentET.getText().length() > maxLimit) {
                    String content = mContentET.getText().toString().substring(0, maxLimit);
                    mContentET.setText(content);
                    mContentET.setSelection(maxLimit);
                }
                setHintUI(maxLimit);
            }
        });
    }

    private void setHintUI(int maxLimit) {
        // Shows the current length against the limit, e.g. 5 characters with a limit of 20 reads
        // 5/20.
        mHintTV.setText(mContentET.getText().length() + "/" + maxLimit);
    }

    private void setListener(CancelListener cancelListener, ConfirmListener confirmListener, Activity activity) {
        // Cancel never checks the text; it runs the optional listener and closes.
        mCancelTV.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
            dismiss();
        });

        mConfirmTV.setOnClickListener(v -> {
            String content = mContentET.getText().toString().trim();
            // Whitespace-only input trims to empty, so a toast is shown and the dialog stays open
            // without calling the listener.
            if (TextUtils.isEmpty(content)) {
                CustomToask.showToast(activity.getString(R.string.please_input_content));
                return;
            }
            if (confirmListener != null) {
                confirmListener.confirm(content);
            }
            dismiss();
        });
    }

    private void initView(View view) {
        mContentET = (EditText) view.findViewById(R.id.et_input);
        mHintRL = (RelativeLayout) view.findViewById(R.id.rl_hint);
        mHintTV = (TextView) view.findViewById(R.id.tv_hint);
        mCancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        mConfirmTV = (TextView) view.findViewById(R.id.tv_confirm);
    }

    public void show() {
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
         *
         * @param msg 输入框中去掉首尾空白的内容
         */
        void confirm(String msg);
    }

}
