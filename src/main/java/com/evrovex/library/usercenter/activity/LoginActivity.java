/*
 * Login screen that hosts ThirdLoginFragment in its container. It can take a background image from
 * an intent extra. It forwards activity results to UMShareAPI so that third-party login flows can
 * complete.
 */
package com.evrovex.library.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.fragment.ThirdLoginFragment;
import com.umeng.socialize.UMShareAPI;

import swipeback.app.SwipeBaseActivity;

public class LoginActivity extends SwipeBaseActivity {
    /**
     * Intent extra key holding a drawable resource id for the background.
     */
    public static final String BACKGROUND = "bg";
    View mBack;
    ImageView mBgIv;

    @Override
    public int getLayoutId() {
        return R.layout.uc_login_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        mBgIv = (ImageView) findViewById(R.id.login_bg_image);
        mBack = findViewById(R.id.back);
        int resId = getIntent().getIntExtra(BACKGROUND, 0);
        // The default of 0 means no extra was given; only positive ids are applied.
        if (resId > 0) {
            mBgIv.setImageResource(resId);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.login_with_third, new ThirdLoginFragment()).commit();
        mBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to Umeng so it receives the third-party app's reply to a login request.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
