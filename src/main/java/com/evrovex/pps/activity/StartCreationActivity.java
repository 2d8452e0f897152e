/*
 * Lets the user pick a puzzle aspect ratio (1:1, 4:3, 3:4 or 9:16) and then opens PuzzleActivity
 * with that choice. initView reads the launch extras, sets up the 1:1 option as selected and
 * registers this activity as the single click listener. Each ratio click resets all four buttons
 * through setUI, highlights the chosen one, resizes the preview through setPreview and stores the
 * ratio string in mCurrentData. Confirm reads that string back and sends it on, together with
 * either the campaign data or, for type 3, the single image path.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

public class StartCreationActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * A value of 3 selects single-image mode: the image preview is shown and confirm sends
     * "singleimg" instead of campid, type and from.
     */
    private int                   mType;                                                      //类型
    private String                mCampid;                                                      //活动id
    private String                mImgPath;                                                      //预览图
    private ImageView             mIvBack;
    private TextView              mTvTitleBar;
    private TextView              mTvProportion0101;
    private TextView              mTvProportion0403;
    private TextView              mTvProportion0304;
    private TextView              mTvProportion0916;
    private LinearLayout          mRootLayout;
    private TextView              mTvCancel;
    private TextView              mTvConfirm;
    private ImageView             mIvPreview;                                         // 预览
    private ImageView             mIvImgPreview;
    private List<TextView>        mList                = new ArrayList<>();
    /**
     * Holds only the key "rate". It starts as "1:1" in initView, is overwritten on each ratio
     * click and is read once on confirm.
     */
    private HashMap<String,String> mCurrentData        = new HashMap<>();                //rate
    private Context               mContext;
    /**
     * Stays null when the launching intent has no "from" extra; confirm then sends an empty string
     * instead.
     */
    private String                mFrom                = null;                        //来源

    @Override
    public int getLayoutId() {
        // Set here and used later by initView and onClick, so those calls rely on getLayoutId
        // having run first.
        mContext = this;
        return R.layout.activity_start_creation;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // A missing "type" extra gives 0, which is not 3, so the screen falls back to the campaign
        // path.
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mImgPath = getIntent().getStringExtra("img");
        mFrom = getIntent().getStringExtra("from");
        Log.d("from","mFrom 0:"+mFrom);
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mIvPreview = (ImageView) findViewById(R.id.iv_preview);// 预览
        mIvImgPreview=(ImageView)findViewById(R.id.iv_img_preview);
        //拼图比例
        mTvProportion0101 = (TextView) findViewById(R.id.tv_proportion_1_1);
        mTvProportion0403 = (TextView) findViewById(R.id.tv_proportion_4_3);
        mTvProportion0304 = (TextView) findViewById(R.id.tv_proportion_3_4);
        mTvProportion0916 = (TextView) findViewById(R.id.tv_proportion_9_16);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // Pushes the root layout below the status bar. If the reported height is zero or less, a
        // 24dp fallback is used. The cast requires the root's parent to supply margin layout
        // params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int topMargin = CommonUtils.getStatusHeight(mContext);
        lp.topMargin = topMargin > 0 ? topMargin : DensityUtil.dip2px(24);
        mRootLayout.setLayoutParams(lp);

        // The initial state matches the 1:1 click branch but skips setUI, because the other
        // buttons still have their layout-defined look.
        mTvTitleBar.setText(getString(R.string.choose_background));
        mTvProportion0101.setBackgroundResource(R.drawable.bg_round_pink);
        mTvProportion0101.setTextColor(getResources().getColor(R.color.white));
        setPreview(298, 298, 278, 278);

        mCurrentData.put("rate", "1:1");

        mIvBack.setOnClickListener(this);
        mTvProportion0101.setOnClickListener(this);
        mTvProportion0403.setOnClickListener(this);
        mTvProportion0304.setOnClickListener(this);
        mTvProportion0916.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        // setUI walks this list, so all four ratio buttons must be in it for a click to clear the
        // previous highlight.
        mList.add(mTvProportion0101);
        mList.add(mTvProportion0403);
        mList.add(mTvProportion0304);
        mList.add(mTvProportion0916);
    }

    /**
     * Puts all four ratio buttons back in the unselected style; each caller then highlights only
     * the chosen one.
     */
    private void setUI() {
        for (TextView view : mList) {
            view.setBackgroundResource(R.drawable.round_4_white_bg);
            view.setTextColor(getResources().getColor(R.color.item_title2_color));
        }
    }

    /**
     * Converts the dp sizes to pixels for the preview frame. For example, the 4:3 choice gives a
     * 317 by 238 dp frame.
     */
    private void setPreview(float width1, float height1, float width2, float height2) {
        ViewGroup.LayoutParams params = mIvPreview.getLayoutParams();
        params.width = (int) DensityUtil.dip2px(width1);
        params.height = (int) DensityUtil.dip2px(height1);
        mIvPreview.setLayoutParams(params);


        // The image preview is shown only for type 3. With type 3 but an empty path, the view
        // stays visible and no image is set.
        if (mType!=3){
            mIvImgPreview.setVisibility(View.GONE);
        }else{
            if (!TextUtils.isEmpty(mImgPath)) {
                mIvImgPreview.setImageURI(Uri.fromFile(new File(mImgPath)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each ratio branch follows the same order: reset all, highlight this one, resize the
        // preview, then record the ratio for confirm.
        if (id == R.id.tv_proportion_1_1) {
            setUI();
            mTvProportion0101.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0101.setTextColor(getResources().getColor(R.color.white));
            setPreview(298, 298, 278, 278);
            mCurrentData.put("rate", "1:1");
        } else if (id == R.id.tv_proportion_4_3) {
            setUI();
            mTvProportion0403.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0403.setTextColor(getResources().getColor(R.color.white));
            setPreview(317, 238, 297, 218);
            mCurrentData.put("rate", "4:3");
        } else if (id == R.id.tv_proportion_3_4) {
            setUI();
            mTvProportion0304.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0304.setTextColor(getResources().getColor(R.color.white));
            setPreview(293, 391, 273, 371);
            mCurrentData.put("rate", "3:4");
        } else if (id == R.id.tv_proportion_9_16) {
            setUI();
            mTvProportion0916.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0916.setTextColor(getResources().getColor(R.color.white));
            setPreview(223, 395, 203, 375);
            mCurrentData.put("rate", "9:16");
        } else if (id == R.id.iv_title_bar_left) {
            // Back and cancel both close the screen without passing any choice on.
            finish();
        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_confirm) {
            // Both branches finish after starting PuzzleActivity, so going back from the puzzle
            // does not return to this picker.
            if (mType != 3) {
                Intent intent = new Intent(mContext, PuzzleActivity.class);
                // The rate is always present because initView stores "1:1" before any click can
                // happen.
                intent.putExtra("rate", mCurrentData.get("rate"));
                intent.putExtra("campid", mCampid);
                intent.putExtra("type", mType);
                intent.putExtra("from",mFrom==null?"":mFrom);
                Log.d("from","from1:"+mFrom);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(mContext, PuzzleActivity.class);
                intent.putExtra("rate", mCurrentData.get("rate"));
                // Only the rate and the image path are sent here. PuzzleActivity receives no
                // campid, type or from in single-image mode.
                intent.putExtra("singleimg", mImgPath);
                startActivity(intent);
                finish();
            }
        }
    }


}
