package com.evrovex.pps.activity;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.fragment.BgCustomFragment;
import com.evrovex.pps.fragment.BgFragment;
import com.evrovex.pps.fragment.PaintFragment;
import com.evrovex.pps.fragment.StickerFragment;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.DragItemInterface;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    private Context mContext;

    FrameLayout mRootView;
    RelativeLayout mBottomLayout;
    RelativeLayout mCutoutLayout;
    RelativeLayout mBottomTextLayout;
    LinearLayout mDiaryTextBottomLayout;
    GridView mFontGridView;
    TextView mText;
    View mTextEditLayout;
    private EditText mTextEdit;
    private String[] strs = null;
    private int[] icons = {R.drawable.puzzle_pic_selector, R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector, R.drawable.puzzle_text_selector, R.drawable.puzzle_paint_selector};
    private String mRate = "1:1";
    private String mContent;
    private int mTempleteIndex = 0;
    private int mImageCount;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private int mUsingFontIndex = 0;
    private Subscription mStickClickSub;
    private Subscription mBgClickSub;
    LinearLayout mColorLayout;
    LinearLayout mTextPropertyBoard;
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);

    private View mCurrentView;

    @Override
    public void bringBgToFrontListener() {

    }

    @Override
    public void copy(View view) {
    }

    @Override
    public void onDiaryChangeListener() {
    }

    @Override
    public void onDragItemViewClickListener(View view) {
    }

    @Override
    public void onDragChangeListener() {
    }

    @Override
    public void onDiaryItemViewDoubleClicked(View view) {
    }

    @Override
    public void onDragEditViewListener(View view) {
    }

    private class PaintTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public PaintTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mPaintCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mPaintCateList.get(position).name);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            PaintFragment fragment = PaintFragment.newInstance(mPaintCateList.get(position).type);
            return fragment;
        }

        /**
         * POSITION_NONE makes the pager rebuild pages after notifyDataSetChanged, so changed
         * category lists take effect.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class StickerTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public StickerTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mStickerCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mStickerCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            StickerFragment fragment = StickerFragment.newInstance();
            StickerCateEntity.DataBean cateData = mStickerCateList.get(position);
            // A null category still yields a page, but without cid or unlocktype arguments and
            // without an analytics event.
            if (cateData != null) {
                MobclickAgent.onEvent(mContext, "pps_jietu_sticker_tab", cateData.cid);
                fragment.getArguments().putString("cid", cateData.cid);
                fragment.getArguments().putString("unlocktype", cateData.unlocktype);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private class BgTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public BgTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mBgCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mBgCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Tab 0 is always the custom background page; only the other tabs use a category id,
            // so mBgCateList entry 0 is used for its label alone.
            Fragment fragment = null;
            if (position == 0) {
                fragment = BgCustomFragment.newInstance();
                // Background pages get the rate so they can size to the current template's aspect
                // ratio.
                fragment.getArguments().putString("rate", mRate);
            } else {
                fragment = BgFragment.newInstance();
                MobclickAgent.onEvent(mContext, "pps_jietu_bg_tab", mBgCateList.get(position).cid);
                fragment.getArguments().putString("cid", mBgCateList.get(position).cid);
                fragment.getArguments().putString("rate", mRate);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    private class TabAdapter extends Indicator.IndicatorAdapter {
        public TabAdapter() {
        }

        private final class ViewHolder {
            ImageView icon;
            TextView name;
            LinearLayout llItem;
        }

        @Override
        public int getCount() {
            // strs must be set before this adapter is used, and icons must hold at least
            // strs.length entries or getView goes out of bounds.
            return strs.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_puzzle_bottomlayout, container, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(strs[position]);
            viewHolder.icon.setImageResource(icons[position]);
            viewHolder.llItem.setBackgroundResource(R.color.white);

            return convertView;
        }
    }

    private float mAlpha;
    private SeekBar mAlphaSeekBar;
    @Override
    public void onAttachToView(View view) {

        // The alpha listener is detached first so that moving the seek bar while the selection
        // changes cannot write alpha into the previous item.
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        // Only children implementing DragItemInterface take part; exactly one of them, the one
        // equal to view, ends editable and all others are switched off.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childAt = mRootView.getChildAt(i);
            if (childAt instanceof DragItemInterface) {
                ((DragItemInterface) childAt).setEditable(childAt == view);
                if (childAt == view) {
                    if(childAt instanceof CustomDragTextView) {
                        mBottomTextLayout.setVisibility(View.INVISIBLE);
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        // Text item selected: both text panels start two panel heights down and
                        // slide up to one panel height (about 474px to 237px at density 1) in 150
                        // ms, playing together.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat ( mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight );
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat ( mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight );
                        AnimatorSet animatorSet = new AnimatorSet ();
                        animatorSet.setDuration ( 150 );
                        animatorSet.play ( animator1 ).with ( animator2 );
                        animatorSet.start ();
                    } else if (childAt instanceof CustomDragImageView) {
                        // Selecting an image only reshapes the bottom panels while the text bottom
                        // layout is showing; otherwise the panels stay as they are.
                        if(mDiaryTextBottomLayout.getVisibility() == View.VISIBLE) {

                            mBottomTextLayout.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mCurrentView = childAt;

                            mAlphaSeekBar.setOnSeekBarChangeListener(null);

                            // Stickers get the general bottom bar; other images get the cutout
                            // panel, which is set up with setUI(2) and the current image alpha.
                            if(((CustomDragImageView) mCurrentView).getSticker()) {
                                mBottomLayout.setVisibility(View.VISIBLE);
                                mCutoutLayout.setVisibility(View.GONE);
                            } else {
                                mBottomLayout.setVisibility(View.GONE);
                                mCutoutLayout.setVisibility(View.VISIBLE);
                                setUI(2);
                                setImageAlpha();
                            }
                        }
                    }

                }
            }
        }
    }

    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();

    public void getGuestTemplete() {
        RetrofitHelper.getPPSServiceApi()
                .getKuaisuTemplete(mImageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kuaisuList -> {
                    // A business code of "0" means success; any other code and any network error
                    // both show the same failure toast.
                    if ("0".equals(kuaisuList.busCode)) {
                        onLoadKusisuSuccess(kuaisuList);
                    } else {
                        onLoadKuaisuFailure();
                    }
                }, throwable -> {
                   onLoadKuaisuFailure();
                });
    }


    /**
     * Loads the next template's content behind a pending dialog. The dialog is dismissed on both
     * success and error paths.
     */
    private void getContentById() {

        String templeteId = getTempleteId();
        if (TextUtils.isEmpty(templeteId)){
            CustomToask.showToast("暂无模板");
            return;
        }
        AlertDialog dialog = DialogShower.showPending((Activity) mContext, getString(R.string.loading_template));
        RetrofitHelper.getPPSServiceApi().getTemplateData(templeteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templeteEntity -> {
                            // Only a business code of "0" with non-empty content redraws; any
                            // other reply leaves the current layout and mContent untouched.
                            if ("0".equals(templeteEntity.busCode) && !TextUtils.isEmpty(templeteEntity.content)) {
                                mContent = templeteEntity.content;
                                drawUI();
                            }
                            dialog.dismiss();

                        },
                        throwable -> {
                            dialog.dismiss();
                            throwable.printStackTrace();
                        });
    }

    /**
     * Returns null when no templates are loaded; otherwise moves to the next template id and
     * updates mRate as a side effect.
     */
    private String getTempleteId() {
        if (CollectionUtils.isEmpty(mTempleteList)) {
            return null;
        }
        // Advances cyclically before reading, so the first call returns the second template, not
        // the first; with three templates the index runs 1, 2, 0, 1.
        if (mTempleteIndex < mTempleteList.size() - 1) {
            mTempleteIndex++;
        } else {
            mTempleteIndex = 0;
        }
        KuaisuEntity.MouldListBean mouldListBean = mTempleteList.get(mTempleteIndex);
        // mRate is switched to the chosen template's rate here, before its content arrives, so
        // background pages built later use the new rate.
        mRate = mouldListBean.rate;
        return mouldListBean.mid;
    }

    private void onLoadKuaisuFailure() {
        CustomToask.showToast ( "加载失败，请重试" );
    }

    private void onLoadKusisuSuccess(KuaisuEntity kuaisuList) {

        // Empty content or no templates still draws the UI with the default 1:1 rate, so the
        // screen is never left blank.
        if (TextUtils.isEmpty(kuaisuList.content) || CommonUtils.isEmptyCollection(kuaisuList.mouldList)) {
            CustomToask.showToast("暂无模板");
            mRate = "1:1";
            drawUI();
        } else {
            mContent = kuaisuList.content;
            // The rate comes from the first template, which matches the content delivered with
            // this reply; the template index stays at 0.
            mRate = kuaisuList.mouldList.get(0).rate;
            // Templates are appended, not replaced, so calling getGuestTemplete again would add
            // duplicates to the cycle.
            mTempleteList.addAll(kuaisuList.mouldList);
            drawUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Click subscriptions are released on destroy so their callbacks cannot reach views of a
        // finished activity.
        if (mStickClickSub != null && !mStickClickSub.isUnsubscribed()) {
            mStickClickSub.unsubscribe();
        }
        if (mBgClickSub != null && !mBgClickSub.isUnsubscribed()) {
            mBgClickSub.unsubscribe();
        }
        // Shared puzzle state is released only after the subscriptions are dropped, so no callback
        // runs against released data.
        PuzzleManager.release();
    }

    private void addTextView() {

        // Other items are made non-editable first, so only the new text item ends up selected.
        resetAllViewEditable();
        int defaultColor = getResources().getColor(R.color.diary_text1);
        int textWidth = DensityUtil.dip2px((125));
        // The height is taken from the laid-out mText; before layout it reads 0.
        int textHeight = mText.getHeight();
        DragViewItem puzzleData = new DragViewItem("text",
                "请输入文字",
                "",
                getString(R.string.default_font),
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 24,
                defaultColor, 0, "0", 0, false, mAlpha);
        CustomDragTextView newView = new CustomDragTextView(mContext,
                4, puzzleData, mWidth - mLeft * 2, mLeft, mTop);
        newView.setTextWidth(textWidth);
        newView.setTextHeight(textHeight);
        newView.setDiaryItemViewListener(this);
        newView.setId(CustomDragTextView.generateViewId());
        // The guard keeps the default font when no font list has loaded or the index is out of
        // range.
        if (mUsingFontIndex < mFontList.size()) {
            newView.setFont(mFontList.get(mUsingFontIndex).ttf);
        }
        mRootView.addView(newView);
        // The center is set after addView, at the horizontal middle of the canvas (500 in the
        // example above) and 200px from the top.
        newView.setCenterPoint(new PointF((float) ((mWidth - mLeft * 2) / 2), (float) 200));
    }


    private void hideEditText() {
        mTextEditLayout.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        CommonUtils.hideKeybord(mTextEdit);
    }

    private void showEditText(boolean showKeybord) {
        mTextEditLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mColorLayout.setVisibility(View.GONE);
        mFontGridView.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomTextLayout.setVisibility(View.GONE);
        mCutoutLayout.setVisibility(View.GONE);
        if (showKeybord) {
            CommonUtils.showKeyboard(mTextEdit);
        }
    }

    //在父视图上方弹出缩放后的预览图
    public static class LacePreview {
        PopupWindow popWnd = null;
        //显示
        ImageView image = null;
        View parent = null;
        Bitmap icon = null;
        //弹窗宽高
        private final int MAX_SIZE = 200;
        int[] location = new int[2];

        public LacePreview(Context context, Bitmap icon, View parent) {
            super();

            this.icon = icon;
            this.parent = parent;

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER);

            popWnd = new PopupWindow(image);
            popWnd.setWidth(MAX_SIZE);
            popWnd.setHeight(MAX_SIZE);
            popWnd.setAnimationStyle(R.style.LacePreviewPopupWindow);

            // The screen position is captured once at construction, so the popup does not follow
            // the parent if it moves afterwards.
            this.parent.getLocationOnScreen(location);
        }

        public void start(float scale) {
            if (null != icon) {
                Bitmap tmp = BitmapUtils.scale(icon, scale);
                image.setImageBitmap(tmp);
            }

            //x、y是当前弹出屏幕的位置
            popWnd.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - MAX_SIZE / 2, location[1] - MAX_SIZE);
        }

        /**
         * After stop the instance cannot be restarted: popWnd and image are null, so a later start
         * would throw.
         */
        public void stop() {
            popWnd.dismiss();

            popWnd = null;
            image = null;
        }
    }
}
