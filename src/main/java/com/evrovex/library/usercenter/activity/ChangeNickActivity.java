/*
 * Screen for editing the nickname. init wires the back and save buttons, fills the field with the
 * stored name cut to 12 characters, and keeps an "n/12" counter up to date. Saving sends the name
 * to the user API on an IO thread. On busCode "0" it stores the name locally, posts a LoginEvent,
 * calls AppCallback and closes the screen.
 */
package com.evrovex.library.usercenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.AppCallback;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChangeNickActivity extends SwipeBaseActivity {

    TextView mTextCount;
    EditText mEdittext;
    View mBack;
    View mSave;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mEdittext = (EditText) findViewById(R.id.edittext);
        mTextCount = (TextView) findViewById(R.id.text_count);
        mBack = findViewById(R.id.back);
        mSave = findViewById(R.id.save);
        mBack.setOnClickListener(v -> finish());
        mSave.setOnClickListener(v -> {
            String name = mEdittext.getText().toString();
            // Names that are only whitespace are rejected, but the untrimmed text is what gets
            // sent.
            if(TextUtils.isEmpty(name.trim())) {
                CustomToask.showToast("昵称不能为空");
            } else {
                updateNameRequest(name);
            }
        });
        setStatusTextColorDark(true);

        String name = AccountUtils.getUserName();
        if (!TextUtils.isEmpty(name)) {
            // A stored name longer than 12 characters is cut for display; a 15-character name
            // shows its first 12 and the counter reads "12/12".
            if(name.length() > 12) {
                name = name.substring(0, 12);
            }

            mEdittext.setText(name);
            mEdittext.setSelection(name.length());

            // If no name is stored, the counter is not set here and stays as it is until the first
            // edit.
            name = name.length() + "/12";
            mTextCount.setText(name);
        }

        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed from the full text length after each change; it does
                // not limit input itself.
                mTextCount.setText(s.length() + "/12");
            }
        });
    }

    private void updateNameRequest(String name) {
        // The pending dialog is dismissed on both the success path and the error path.
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> params = new HashMap<>();
        params.put("memname", name);
        RetrofitHelper.getUserApi().editUserName(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<EmptyEntity>bindToLifecycle())
                .subscribe(entity -> {
                    dialog.dismiss();
                    // busCode "0" means success; any other code shows the server's busMsg and
                    // keeps the screen open.
                    if ("0".equals(entity.busCode)) {
                        CustomToask.showToast(R.string.update_success);
                        // The name is saved under "user_name" before the LoginEvent is posted.
                        SPUtils.put("user_name", name);
                        RxBus.getInstance().post(new LoginEvent());
                        AppCallback.callbackVipStateChange();
                        finish();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, (throwable) -> {
                    dialog.dismiss();
                    // Errors only dismiss the dialog and log the error; no toast appears and the
                    // screen stays open.
                    throwable.printStackTrace();
                });
    }
}
