/*
 * Introduces the free-cut feature with an animated preview and lets a logged-in user pick an image
 * to open in ImageFreeCutActivity. The flow runs: tv_exp click, login check, storage permission,
 * the system picker started with REQUEST_CODE_IMAGE, then onActivityResult turns the returned Uri
 * into a file path and passes it as the "pic" extra.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Utils;

import swipeback.app.SwipeBaseActivity;

public class NewFeatureActivity extends SwipeBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvBack;
    private TextView mTvTitleBar;
    private TextView mTvExp;
    private LinearLayout mRootLayout;
    private ImageView mImageShow;
    private String mPic;

    private final int REQUEST_CODE_IMAGE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_feature;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mTvExp = (TextView) findViewById(R.id.tv_exp);
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mImageShow = (ImageView) findViewById(R.id.show_pic);

        // Moves the root layout below the status bar by its measured height, or by 24dp in pixels
        // when the height reads as 0 or less.
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int statusBarHeight = CommonUtils.getStatusHeight(mContext);
        contentParams.topMargin = statusBarHeight > 0 ? statusBarHeight : DensityUtil.dip2px(24);
        mRootLayout.setLayoutParams(contentParams);

        mTvTitleBar.setText("自由抠图");
        // The static image shows while the animated drawable loads and if it fails; dontAnimate
        // skips Glide's transition, and RESULT caches the transformed output on disk.
        Glide.with(this)
                .load(R.drawable.new_feature_show)
                .placeholder(R.mipmap.new_feature_show_static)
                .error(R.mipmap.new_feature_show_static)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(mImageShow));
        mIvBack.setOnClickListener(this);
        mTvExp.setOnClickListener(this);
    }

    private void selectPic() {
        String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, p);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_exp) {
            // When isLoginAndIntent returns false nothing more happens; picking goes ahead only
            // for a logged-in user.
            if (Utils.isLoginAndIntent(mContext)) {
                selectPic();
            }
        } else if (id == R.id.iv_title_bar_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on only when the picker returned a data Uri; the result code itself is not checked.
        if (requestCode == REQUEST_CODE_IMAGE && data != null && data.getData() != null) {
            String smartFilePath = FileUtils.getSmartFilePath(this, data.getData());
            // A Uri that FileUtils cannot resolve gives an empty or null path and is dropped
            // without notice. No "type" extra is sent, so the editor uses its default 0 and its
            // save opens StartCreationActivity.
            if (!TextUtils.isEmpty(smartFilePath)) {
                final Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                intent.putExtra("pic", smartFilePath);
                startActivity(intent);
            }
        }
    }
}
