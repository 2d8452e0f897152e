/*
 * Runs a free-cut image editor. The picture whose path arrives in the "pic" extra is loaded into a
 * FreeCutImageView, three tool rows switch that view between modes 0, 1 and 2, and two history
 * buttons call revert and restore on it. The view reports back through CutListener, and
 * onHistoryChange keeps each history button enabled only while the view says that step is
 * available. Saving asks the view for a bitmap path and, depending on the "type" extra, either
 * opens StartCreationActivity or returns the path to the caller.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovex.library.common.utils.ActivityUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.FreeCutImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFreeCutActivity extends AppCompatActivity implements View.OnClickListener
        , FreeCutImageView.CutListener {
    FreeCutImageView mImageCutView;
    LinearLayout mLlCutOutPic;//抠图
    LinearLayout mLlSmearPic;//涂抹
    LinearLayout mLlRubber;//橡皮擦
    LinearLayout mLlOriginPic;//还原
    ImageView mIvCutout;
    ImageView mIvSmear;
    ImageView mIvRubber;
    ImageView mIvRestore;
    ImageView mIvRevert;
    ImageView mIvOrigin;
    TextView mTvCutout;
    TextView mTvSmear;
    TextView mTvRubber;
    private List<LinearLayout> mList = new ArrayList<>();
    private List<ImageView> mPicList = new ArrayList<>();
    ImageView mSave;
    ImageView mCancel;

    Context mContext;
    /**
     * Value of the "type" intent extra, 0 when absent; only 4 makes saving return a result instead
     * of starting StartCreationActivity.
     */
    int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_free_cut);
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        // The save directory is handled first, then a .nomedia entry inside it, which Android's
        // media scanner treats as a sign not to list that folder's images in galleries.
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
    }

    private void initView() {
        mType = getIntent().getIntExtra("type", 0);
        Log.d("path","mType:"+mType);
        mImageCutView = (FreeCutImageView) findViewById(R.id.imageCutView);
        mSave = (ImageView) findViewById(R.id.save);
        mCancel = (ImageView) findViewById(R.id.cancel);
        mLlOriginPic = (LinearLayout) findViewById(R.id.ll_origin_pic);
        mLlCutOutPic = (LinearLayout) findViewById(R.id.ll_cutout_pic);
        mLlSmearPic = (LinearLayout) findViewById(R.id.ll_smear_pic);
        mLlRubber = (LinearLayout) findViewById(R.id.ll_rubber_pic);

        mIvCutout = (ImageView) findViewById(R.id.iv_cutout);
        mIvSmear = (ImageView) findViewById(R.id.iv_smear);
        mIvRubber = (ImageView) findViewById(R.id.iv_rubber);

        mTvCutout = (TextView) findViewById(R.id.tv_cutout);
        mTvSmear = (TextView) findViewById(R.id.tv_smear);
        mTvRubber = (TextView) findViewById(R.id.tv_rubber);
        mIvRevert = (ImageView) findViewById(R.id.iv_revert);
        mIvRestore = (ImageView) findViewById(R.id.iv_restore);
        // NewFeatureActivity passes a resolved file path in this extra.
        ImageUtils.show(this, getIntent().getStringExtra("pic"), mImageCutView);
        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mImageCutView.setCutListener(this);
        mLlCutOutPic.setOnClickListener(this);
        mLlOriginPic.setOnClickListener(this);
        mLlSmearPic.setOnClickListener(this);
        mLlRubber.setOnClickListener(this);
        mIvRevert.setOnClickListener(this);
        mIvRestore.setOnClickListener(this);

        // Only these three tool rows are reset by setUI, so the origin row never takes the
        // selected highlight.
        mList.add(mLlCutOutPic);
        mList.add(mLlSmearPic);
        mList.add(mLlRubber);

        mPicList.add(mIvCutout);
        mPicList.add(mIvSmear);
        mPicList.add(mIvRubber);

        // Both history buttons start disabled because nothing has been edited yet; onHistoryChange
        // enables them later.
        mIvRestore.setEnabled(false);
        mIvRevert.setEnabled(false);
    }

    /**
     * Returns all three tool rows to their unselected look (white background, gray icon, normal
     * text) so the click handler can then highlight just the chosen one.
     */
    private void setUI() {
        for (LinearLayout ll : mList) {
            ll.setBackgroundResource(R.drawable.round_4_white_bg);
        }
        mIvCutout.setImageResource(R.mipmap.cutout_gray);
        mIvSmear.setImageResource(R.mipmap.rubber_gray);
        mIvRubber.setImageResource(R.mipmap.smear_gray);
        mTvCutout.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvSmear.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvRubber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            showConfirmDialog();
        } else if (id == R.id.save) {
            onClickSave();
        } else if (id == R.id.ll_origin_pic) {
            // The origin row calls clear on the view instead of picking a mode, so the current
            // tool highlight stays as it was.
            mImageCutView.clear();
        } else if (id == R.id.ll_cutout_pic) {
            // Each tool branch resets every row, then highlights its own row and sends its mode
            // number to the view: cutout row 0, smear row 1, rubber row 2.
            setUI();
            mLlCutOutPic.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvCutout.setImageResource(R.mipmap.cutout);
            mTvCutout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mImageCutView.setMode(0);
        } else if (id == R.id.ll_smear_pic) {
            setUI();
            mLlSmearPic.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvSmear.setImageResource(R.mipmap.rubber);
            mTvSmear.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mImageCutView.setMode(1);
        } else if (id == R.id.ll_rubber_pic) {
            setUI();
            mLlRubber.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvRubber.setImageResource(R.mipmap.smear);
            mTvRubber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mImageCutView.setMode(2);
        } else if (id == R.id.iv_revert) {
            mImageCutView.revert();
        } else if (id == R.id.iv_restore) {
            mImageCutView.restore();
        }
    }

    /**
     * 保存图片
     */
    private void onClickSave() {
        // An empty or null path means the click does nothing and the editor stays open.
        String path = mImageCutView.getBitmapPath();

        if (!TextUtils.isEmpty(path)) {
            // Any type but 4, including the default 0 used when NewFeatureActivity opens this
            // screen, starts StartCreationActivity with type 3 and the image, then closes the
            // editor.
            if (mType != 4) {
                final Intent intent = new Intent(mContext, StartCreationActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("img", path);

                mContext.startActivity(intent);
                finish();
                Log.d("path","2");
            } else {
                Intent intent = new Intent();
                Log.d("path",path);
                intent.putExtra("img", path);
                setResult(0, intent);

                finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns result code 1 with the original launch intent and closes at once, skipping
        // the confirm dialog that the cancel button shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScaleChanged(int newScale) {
        // Shows the reported scale as a percentage; for example, 150 gives a toast reading 缩放150%.
        CustomToask.showToast("缩放" + newScale + "%");
    }

    @Override
    public void onHistoryChange() {
        // isRestore drives the restore button and isRevert the revert button; a false answer greys
        // the icon and disables the click.
        if (mImageCutView != null) {
            if (mImageCutView.isRestore()) {
                mIvRestore.setEnabled(true);
                mIvRestore.setImageResource(R.mipmap.restore);
            } else {
                mIvRestore.setEnabled(false);
                mIvRestore.setImageResource(R.mipmap.restore_gray);
            }
            if (mImageCutView.isRevert()) {
                mIvRevert.setEnabled(true);
                mIvRevert.setImageResource(R.mipmap.revert);
            } else {
                mIvRevert.setEnabled(false);
                mIvRevert.setImageResource(R.mipmap.revert_gray);

            }
        }
    }

    @Override
    public void onResultSave(Bitmap bitmap) {
    }

    private void showConfirmDialog() {
        // Confirming closes the editor without saving or setting a result; cancelling only
        // dismisses the dialog.
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
        confirmDialog.show();
        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                finish();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking: this page end pairs with onPageStart in onResume, so each visible
        // period is counted once.
        MobclickAgent.onPageEnd(ActivityUtils.getActivityName(this));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ActivityUtils.getActivityName(this));
        MobclickAgent.onResume(this);
    }
}
