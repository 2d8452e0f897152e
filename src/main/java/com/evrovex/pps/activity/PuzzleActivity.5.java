package com.evrovex.pps.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.utils.ImageMap;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    /**贴画Tab*/
    LinearLayout mStickerLayout;
    ViewPager mStickerViewPager;
    ScrollIndicatorView mStickerScrollIndicatorView;

    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private IndicatorViewPager mStickerIndicatorViewPager;
    private StickerTabFragmentAdapter mStickerTabFragmentAdapter;
    private String mRate = "1:1";
    private int mLeft;
    private int mTop;
    private View mCurrentView;//当前编辑的view
    private int mWidth;
    private int mHeight;
    //绘图Tab
    LinearLayout mPaintLayout;
    ScrollIndicatorView mPaintIndicatorView;
    ViewPager mPaintViewPager;
    private IndicatorViewPager mPaintIndicatorViewPager;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;
    LinearLayout mBgLayout;
    ViewPager mBgViewPager;
    ScrollIndicatorView mBgScrollIndicatorView;
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private IndicatorViewPager mBgIndicatorViewPager;
    private BgTabFragmentAdapter mBgTabFragmentAdapter;
    RelativeLayout mBottomLayout;
    //悬浮View
    private RelativeLayout suspendingView;
    //缩放动画
    private float mWidthScale = 1.0f;
    private float mHeightScale = 1.0f;
    private float distance = 0.0f;
    //有关字体
    ImageView mDiaryTextColor;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextKeyboard;
    RecyclerView mColorRecyclerView;
    GridView mFontGridView;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;
    TextView mDiaryTextConfirm;
    ImageView mBoldImg;
    RecyclerView mShadowColorRecyclerview;

    //有关抠图
    private RelativeLayout mCutoutBottomLayout;
    private RelativeLayout mAlphaDetailLayout;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaCountTV;
    private TextView mTvFree;
    private ImageView mIvFree;
    private TextView mTvShape;
    private ImageView mIvShape;
    private TextView mTvAlpha;
    private ImageView mIvAlpha;

    private Context mContext;
    FrameLayout mRootView;
    private RelativeLayout.LayoutParams mRootViewParams;
    FrameLayout mLaceParentLayout;

    private TextColorAdapter mTextColorAdapter;

    private DiaryFontAdapter mDiaryFontAdapter;
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private int mUsingFontIndex = 0;

    //阴影
    private TextShadowAdapter mTextShadowAdapter;
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();


    private void initFontLayout() {
        mTextColorAdapter = new TextColorAdapter(mContext, mColors);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorRecyclerView.setLayoutManager(gridLayoutManager);

        mColorRecyclerView.setAdapter(mTextColorAdapter);

        mTextColorAdapter.setOnColorClickListenet(new TextColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position) {
                // The position is passed straight to getColor, so the adapter's click value must
                // be a color resource id and not a list index.
                int color = getResources().getColor(position);
                mTextColorAdapter.setTextColor(color);
                if (mCurrentView instanceof CustomDragTextView) {
                    CustomDragTextView CurrentView = (CustomDragTextView) mCurrentView;
                    CurrentView.setFontColor(color);
                }
                mTextColorAdapter.notifyDataSetChanged();
            }
        });

        //阴影
        //初始化
        mShadowList.add(new TextShadowItem(0, R.mipmap.no_shadow, true));
        for (int i = 0; i < 13; i++) {
            mShadowList.add(new TextShadowItem(mShadowColors[i], mShadowImgs[i], false));
        }
        mTextShadowAdapter = new TextShadowAdapter(mContext, mShadowList);
        mTextShadowAdapter.setOnClickListener(new TextShadowAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Exactly one item is marked used; index 0 clears the shadow with color 0, and any
                // other index resolves its stored color resource.
                for (int i = 0; i < mShadowList.size(); i++) {
                    if (i == position) {
                        mShadowList.get(i).isUsed = true;
                        if (i != 0) {
                            int color = getResources().getColor(mShadowList.get(i).color);
                            if (mCurrentView instanceof CustomDragTextView) {
                                CustomDragTextView CurrentView = (CustomDragTextView) mCurrentView;
                                CurrentView.setShadowColor(color);
                            }
                        } else {
                            if (mCurrentView instanceof CustomDragTextView) {
                                CustomDragTextView CurrentView = (CustomDragTextView) mCurrentView;
                                CurrentView.setShadowColor(0);
                            }
                        }
                    } else {
                        mShadowList.get(i).isUsed = false;
                    }
                }
                mTextShadowAdapter.notifyDataSetChanged();

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShadowColorRecyclerview.setLayoutManager(linearLayoutManager);
        mShadowColorRecyclerview.addItemDecoration(new SpacesItemsDecoration(DensityUtil.dip2px(10), DensityUtil.dip2px(10)));
        mShadowColorRecyclerview.setAdapter(mTextShadowAdapter);

        //字体
        mDiaryFontAdapter = new DiaryFontAdapter(this, mFontList);
        mFontGridView.setAdapter(mDiaryFontAdapter);
        mDiaryFontAdapter.setOnFontClickListener(new DiaryFontAdapter.OnFontClickListener() {
            @Override
            public void onFontClick(int position) {
                // Keeps a single selected font and remembers its index, even when no text view is
                // being edited.
                for (int i = 0; i < mFontList.size(); i++) {
                    if (i == position) {
                        mFontList.get(i).isUsed = true;
                    } else {
                        mFontList.get(i).isUsed = false;
                    }
                }
                mDiaryFontAdapter.notifyDataSetChanged();

                if (mCurrentView instanceof CustomDragTextView) {
                    CustomDragTextView CurrentView = (CustomDragTextView) mCurrentView;
                    CurrentView.setFont(mFontList.get(position).ttf);
                }
                mUsingFontIndex = position;
                StatisticsUtils.report("pps_ft", mFontList.get(position).fid, mFontList.get(position).ttf);
            }
        });
        mDiaryTextKeyboard.setOnClickListener(this);
        mDiaryTextFont.setOnClickListener(this);
        mDiaryTextColor.setOnClickListener(this);
        mDiaryTextDelSize.setOnClickListener(this);
        mDiaryTextAddSize.setOnClickListener(this);
        mDiaryTextConfirm.setOnClickListener(this);
        mBoldImg.setOnClickListener(this);
//触摸监听
        mDiaryTextDelSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A delay of zero sends message 4 at once; the handler is expected to keep
                        // shrinking the text while the button is held, and ACTION_UP removes the
                        // pending message to stop the repeat.
                        mHandler.sendEmptyMessageDelayed(4, 0);
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_selected);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeMessages(4);
                        if (mCurrentView instanceof CustomDragTextView) {
                            // On release the icon shows the disabled state once the size reaches
                            // the lower bound of 10.
                            if (((CustomDragTextView) mCurrentView).getFontSize() <= 10) {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_not);
                            } else {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                            }
                        }
                    }
                }
                // Returning false lets the click listener also receive this touch.
                return false;
            }
        });
        mDiaryTextAddSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(3, 0);
                    mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize_selected);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.removeMessages(3);
                    // On release the icon shows the disabled state once the size reaches the upper
                    // bound of 100.
                    if (((CustomDragTextView) mCurrentView).getFontSize() >= 100) {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize_not);
                    } else {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                    }
                }
            }
                return false;
        }

    });
    }

    //截取图片
    private void cutImage (CustomDragImageView CurrentView, String pic, String shape){
        CurrentView.setShape(shape);
        // Only local paths are cut; a path containing "http", or a shape with no match in the cut
        // list, sets the shape but leaves the image unchanged.
        if (!pic.contains("http")) {
            for (int i = 0; i < ImageMap.mCutList.size(); i++) {
                if (ImageMap.mCutList.get(i).name.equals(shape)) {
                    CurrentView.setImageSrc(Utils.cutImage(pic, ImageMap.mCutList.get(i).cut));
                    return;
                }
            }
        }
    }

    /**
     * Sizes the canvas to the chosen ratio and stores its left and top offsets in mLeft and mTop;
     * the lace layer copies the same params so both always cover the same area.
     */
    private void initRootView() {
        //动态设置画板大小
        mRootView.removeViews(1, mRootView.getChildCount() - 1);
        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        if ("1:1".equals(mRate)) {
            // Square board: the full width less 15dp on each side, used for both sides, placed
            // 130dp from the top.
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.height = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.topMargin = DensityUtil.dip2px(130);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(130);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("4:3".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            // Integer division rounds down, for example a width of 1050 gives a height of 787.
            mRootViewParams.height = mRootViewParams.width * 3 / 4;
            mRootViewParams.topMargin = DensityUtil.dip2px(165);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(165);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("3:4".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);;
            mRootViewParams.height = mRootViewParams.width * 4 / 3;
            mRootViewParams.topMargin = DensityUtil.dip2px(92);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(92);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("9:16".equals(mRate)) {
            mRootViewParams.height = mHeight - DensityUtil.dip2px(177);
            // For 9:16 the height comes first, from the screen height less 177dp, and the board is
            // centred horizontally because it is narrower than the screen.
            mRootViewParams.width = mRootViewParams.height * 9 / 16;
            mRootViewParams.topMargin = DensityUtil.dip2px(70);
            mLeft = (mWidth - mRootViewParams.width) / 2;
            mTop = DensityUtil.dip2px(70);
            mRootView.setLayoutParams(mRootViewParams);

        }
        mLaceParentLayout.setLayoutParams(mRootViewParams);
    }

//Tab点击事件，设置动画
    private void clickBgTab() {
        modifyRootView(mBgLayout);
        // The panel is built only on its first opening; an empty list means nothing has loaded
        // yet, so a failed load rebuilds the panel and asks again on the next click.
        if (mBgCateList.size() == 0) {
            mBgIndicatorViewPager = new IndicatorViewPager(mBgScrollIndicatorView, mBgViewPager);
            mBgTabFragmentAdapter = new BgTabFragmentAdapter(getSupportFragmentManager());
            mBgIndicatorViewPager.setAdapter(mBgTabFragmentAdapter);
            mBgViewPager.setOffscreenPageLimit(1);
            getBgCate();
        }
    }

    private void clickStickerTab() {
        modifyRootView(mStickerLayout);
        if (mStickerCateList.size() == 0) {
            mStickerIndicatorViewPager = new IndicatorViewPager(mStickerScrollIndicatorView, mStickerViewPager);
            mStickerTabFragmentAdapter = new StickerTabFragmentAdapter(getSupportFragmentManager());
            mStickerIndicatorViewPager.setAdapter(mStickerTabFragmentAdapter);
            mStickerViewPager.setOffscreenPageLimit(1);
            getStickerCate();
        }
    }

    private void clickPaint() {
        modifyRootView(mPaintLayout);
        // The paint panel loads no remote data, so a null pager is its only sign that it has not
        // been built yet.
        if (mPaintIndicatorViewPager == null) {
            mPaintIndicatorViewPager = new IndicatorViewPager(mPaintIndicatorView, mPaintViewPager);
            mPaintTabFragmentAdapter = new PaintTabFragmentAdapter(getSupportFragmentManager());
            mPaintIndicatorViewPager.setAdapter(mPaintTabFragmentAdapter);
            mPaintViewPager.setOffscreenPageLimit(1);
        }
    }

    //透明度
    private void setSeekBarListener(final CustomDragImageView customDragImageView) {
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAlphaCountTV.setText(progress+"");
                // Progress 0 to 100 maps to alpha 0.00 to 1.00, rounded to two decimals, for
                // example 37 gives 0.37.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                float p = (float)progress/100;
                String alpha = decimalFormat.format(p);
                float alp = Float.parseFloat(alpha);
                ImageView imageView = customDragImageView.getImageView();

                if (imageView != null) {
                    imageView.setAlpha(alp);
                    // The alpha is also stored on the view, so it can be read back later when the
                    // slider is reopened.
                    customDragImageView.alpha = alp;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setImageAlpha() {
        if (mCurrentView instanceof CustomDragImageView) {
            float f = ((CustomDragImageView) mCurrentView).alpha;
            // Converts the stored alpha back to slider progress, truncating, for example 0.37f can
            // give 36 because of float rounding.
            int alpha = (int) (f * 100);
            mAlphaSeekBar.setProgress(alpha);
            mAlphaCountTV.setText(alpha + "");
            // The listener is bound after the progress is set, so the setProgress call above
            // cannot write into the newly selected view.
            setSeekBarListener((CustomDragImageView) mCurrentView);
        }
    }

    /**
     * Index 0, 1 and 2 select the free, shape and alpha tools; only the alpha tool shows the
     * slider, and any other index changes nothing.
     */
    private void setUI(int index) {
        switch (index) {
            case 0:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.GONE);
                resetUI(mTvShape, mIvShape);
                resetUI(mTvAlpha, mIvAlpha);
                break;
            case 1:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.GONE);
                resetUI(mTvFree, mIvFree);
                resetUI(mTvAlpha, mIvAlpha);
                break;
            case 2:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.VISIBLE);
                mTvAlpha.setTextColor(getResources().getColor(R.color.care_red));
                mIvAlpha.setVisibility(View.VISIBLE);
                resetUI(mTvFree, mIvFree);
                resetUI(mTvShape, mIvShape);
                break;
        }
    }

    private void resetUI(TextView textView, ImageView imageView) {
        textView.setTextColor(getResources().getColor(R.color.second_page_textcolor));
        imageView.setVisibility(View.GONE);
    }

    /**
     * Opens a bottom panel, shrinking and lifting the canvas so that it stays visible above the
     * panel.
     */
    private void modifyRootView(final View layout) {
        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        float rate = 1.0f;
        int diaryHeight = 0;
        if ("1:1".equals(mRate)) {
            rate = 1.0f;
            diaryHeight = 0;
        } else if ("3:4".equals(mRate)) {
            rate = 0.75f;
            diaryHeight = 257;
        } else if ("4:3".equals(mRate)) {
            rate = 1.0f;
            diaryHeight = 0;
        } else if ("9:16".equals(mRate)) {
            rate = 0.5625f;
            diaryHeight = 257;
        }
        Log.d ("PuzzleActivity mRate", mRate);
        int[] a = new int[2];
        mRootView.getLocationOnScreen(a);
        int[] b = new int[2];
        mBottomLayout.getLocationOnScreen(b);
        Log.d("PuzzleActivity", a[0] + "-" + a[1] + "-" + b[0] + "-" + b[1] + "-" + mRootView.getHeight());
        Log.d("PuzzleActivity", mHeight + "");
        // Both target sizes come from the screen height less the space the panel takes; for tall
        // boards that space is 257dp and for the others it is zero.
        int width = mHeight - DensityUtil.dip2px(diaryHeight);
        int height = mHeight - DensityUtil.dip2px(diaryHeight);
        int h = mWidth;
        if (rate != 1.0f) {
            // The target width keeps the board's ratio, for example 9:16 gives a width of 0.5625
            // times the target height; for 1:1 and 4:3 the width stays at the full screen width.
            h = (int) (height * rate);
        }
        int tempWidth = mRootView.getWidth();
        int tempHeight = mRootView.getHeight();
        // The scale factors divide by the canvas's current measured size, so this must run after
        // layout; a width or height of zero gives an infinite or undefined scale.
        mWidthScale = (float) h / tempWidth;
        mHeightScale = (float) width / tempHeight;
        if (diaryHeight == 0) {
            mWidthScale = 1.0f;
            mHeightScale = 1.0f;
            // For square and landscape boards the canvas is not scaled, and the floating view is
            // lifted just enough that the gap between the canvas bottom and the bottom bar becomes
            // 192dp; a positive result means a lift upward.
            distance = DensityUtil.dip2px(192) - (b[1] - mRootView.getHeight() - a[1]);
        } else {
            // For tall boards the lift also counts the half of the height lost by scaling about
            // the view centre, so the scaled canvas sits the same 192dp above the bottom bar.
            distance = DensityUtil.dip2px(192) - (b[1] - mRootView.getHeight() - a[1] + (mRootView.getHeight() - width) / 2);
        }
        Log.d("PuzzleActivity", "mRootView distance:" + distance + "-" + DensityUtil.dip2px(distance) + "-" + width);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(suspendingView, "translationY", new float[]{0.0f, -distance});
        ObjectAnimator translationY2 = ObjectAnimator.ofFloat(layout, "translationY", new float[]{DensityUtil.dip2px(227), 0.0f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRootView, "scaleX", new float[]{1.0f, mWidthScale});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRootView, "scaleY", new float[]{1.0f, mHeightScale});
        ObjectAnimator animLaceScaleX = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", new float[]{1.0f, mWidthScale});
        ObjectAnimator animLaceScaleY = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", new float[]{1.0f, mHeightScale});
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.setDuration(300);
        // All six animations run together for 300ms: the floating view rises, the panel slides up
        // 227dp from below, and the canvas and its lace layer scale by the same factors so they
        // stay lined up.
        setAnim.play(translationY).with(translationY2).with(scaleX).with(scaleY).with(animLaceScaleX).with(animLaceScaleY);
        // The panel is made visible before the animation starts, so its first frame is already
        // drawn at the offset below the screen.
        layout.setVisibility(View.VISIBLE);
        setAnim.start();
    }


//获取贴图
    private void getStickerCate() {
        RetrofitHelper.getPPSServiceApi().getStickerCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stickerCateEntity -> {
                    // The list is replaced only when busCode is "0" and at least one category
                    // comes back; otherwise it stays empty, so the tab asks again when next
                    // clicked. Errors are only printed.
                    if ("0".equals(stickerCateEntity.busCode)) {
                        if (stickerCateEntity.cateList != null && stickerCateEntity.cateList.size() > 0) {
                            mStickerCateList.clear();
                            mStickerCateList.addAll(stickerCateEntity.cateList);
                            mStickerTabFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }, throwable -> throwable.printStackTrace());

    }


}
