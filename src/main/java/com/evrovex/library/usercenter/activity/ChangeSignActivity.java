/*
 * Screen for editing the signature. It fills the field from the "sign" intent extra, opens the
 * keyboard, and caps input at 20 characters, showing how many remain. Saving sends the trimmed
 * signature. On busCode "0" it stores the signature locally, posts a LoginEvent and closes. The
 * request's subscription is kept in mSubList.
 */
package com.evrovex.library.usercenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChangeSignActivity extends SwipeBaseActivity implements View.OnClickListener{

    private EditText mContentET;
    private TextView mContentCountTV;
    /**
     * The character limit, used both for truncating input and for the remaining-count text.
     */
    private int mMaxLength = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_sign;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initUI must run first, because getExtras writes into mContentET, which initUI looks up.
        initUI();
        getExtras();
    }

    private void getExtras() {
        String signature = getIntent().getStringExtra("sign");
        if (!TextUtils.isEmpty(signature)) {
            mContentET.setText(signature);
            mContentET.setSelection(signature.length());
        }
        CommonUtils.showKeyboard(mContentET);
    }


    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        mContentET = (EditText) findViewById(R.id.et_content);
        mContentCountTV = (TextView) findViewById(R.id.tv_sign_count);
        mContentET.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Overlong text is cut to 20 characters. The setText call re-enters this watcher,
                // which then only updates the counter. Pasting 25 characters leaves the first 20,
                // puts the cursor at the end and shows a remaining count of 0.
                if (mContentET.getText().length() > mMaxLength) {
                    String str = mContentET.getText().toString()
                            .substring(0, mMaxLength);
                    mContentET.setText(str);
                    mContentET.setSelection(mMaxLength);
                }
                mContentCountTV.setText("你还可以输入"
                        + (mMaxLength - mContentET.getText().length()) + "个字");
            }
        });
        // Shows the full allowance at first; the prefill in getExtras fires the watcher, which
        // recomputes it.
        mContentCountTV.setText("你还可以输入" + mMaxLength + "个字");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_save) {
            save();
        }
    }

    private void save() {
        // The trimmed text is both checked for emptiness and sent, and it is what gets stored on
        // success.
        String sign = mContentET.getText().toString().trim();
        if (sign.length() == 0) {
            CustomToask.showToast("请输入签名");
            return;
        }
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> params = new HashMap<>();
        params.put("memsign", sign);
        // The subscription is added to mSubList rather than bound here.
        mSubList.add(RetrofitHelper.getUserApi().editUserSign(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(empty -> {
                    dialog.dismiss();
                    if (TextUtils.equals("0", empty.busCode)) {
                        CustomToask.showToast(R.string.update_success);
                        SPUtils.put("user_sign", sign);
                        RxBus.getInstance().post(new LoginEvent());
                        finish();
                    } else {
                        CustomToask.showToast(empty.busMsg);
                    }
                }, e -> {
                    // Errors only dismiss the dialog; nothing is shown and the screen stays open.
                    dialog.dismiss();
                }));
    }
}
