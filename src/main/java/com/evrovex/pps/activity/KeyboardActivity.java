/*
 * Offers a full-screen text input that opens with the "text" extra. Every way of leaving it posts
 * a ClickConfirmEvent on RxBus carrying the current text. The flag is false only for the confirm
 * button; tapping the surrounding rl area or pressing back sends true.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.rx.ClickConfirmEvent;

import swipeback.Utils;

public class KeyboardActivity extends FragmentActivity {
    private ImageView mConfirm;
    private EditText mTextEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        init(savedInstanceState);
        Utils.setTranslucentStatus(this, R.color.transparent);
        InputMothedUtil.assistActivity(this);
    }

    public void init(Bundle savedInstanceState) {
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background layer counts as dismissing: the text is still sent,
                // flagged true.
                RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), true));
                finish();
            }
        });
        mConfirm = (ImageView) findViewById(R.id.confirm);
        mTextEdit = (EditText) findViewById(R.id.text_edit);
        String text = getIntent().getStringExtra("text");
        mTextEdit.setText(text);
        // Puts the cursor after the last character, so typing continues the existing text.
        mTextEdit.setSelection(text.length());
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), false));
                finish();
            }
        });
    }

    /**
     * 添加文字界面
     *
     * @param context 上下文
     */
    public static void launchActivity(Context context, String text) {
        final Intent intent = new Intent(context, KeyboardActivity.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Posts the same event as a tap outside, flag true, before closing.
        RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), true));
        finish();
        super.onBackPressed();
    }
}
