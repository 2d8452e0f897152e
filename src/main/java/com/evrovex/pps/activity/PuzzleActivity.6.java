package com.evrovex.pps.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceParentLayout;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    private Context mContext;
    private String mBgPic = "";
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private BgTabFragmentAdapter mBgTabFragmentAdapter;
    private View mCurrentView;
    private String mLastSign = null;

    private boolean mIsUseLace = false;
    private boolean mCanLanceDelete = false;//橡皮是否能删除
    private TextColorAdapter mTextColorAdapter;
    private TextShadowAdapter mTextShadowAdapter;
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    private float mWidthScale = 1.0f;
    private float mHeightScale = 1.0f;
    private TextView mLaceEdit;//橡皮按键能否进行橡皮涂擦
    private LaceParentLayout mLaceLayout;
    private EditText mTextEdit;
    private RelativeLayout mLaceEditLayout;
    private RelativeLayout suspendingView;
    private float distance = 0.0f;
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private String mImg;


    //======================================view 开始=====================================

    FrameLayout mRootView;
    RelativeLayout mCutoutLayout;
    RelativeLayout mBottomLayout;
    LinearLayout mBgLayout;
    LinearLayout mStickerLayout;
    LinearLayout mPaintLayout;
    FrameLayout mLaceParentLayout;
    View mTextEditLayout;
    RelativeLayout mBottomTextLayout;
    LinearLayout mColorLayout;
    GridView mFontGridView;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextColor;
    LinearLayout mDiaryTextBottomLayout;
    ImageView mBoldImg;

    //======================================view 结束=====================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open text editor and brings back the bottom bar. Only when
                // the editor is hidden does back go on to the leave or confirm logic.
                if (mTextEditLayout.getVisibility() == View.VISIBLE){
                    mTextEditLayout.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                // The sign is an MD5 of the puzzle data's string form. Any change in that string,
                // even one that is not visible, makes isContentChanged report an edit.
                String newSign = MD5Utils.encode(getPuzzleData().toString());
                if (!isContentChanged(newSign)) {   //判断用户是否编辑拼图，如果编辑了，显示提示框提示用户是否保存
                    finish();
                    return true;
                }

                // Leaving with unsaved changes waits for the dialog. Confirm finishes the
                // activity, cancel only closes the dialog, and in both cases the key is consumed.
                final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        confirmDialog.dismiss();
                        PuzzleActivity.this.finish();
                    }

                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns the longest GIF duration among the background and every image sticker on the board,
     * or 0 when none of them is a GIF. The long result is cast to int, so a duration above
     * Integer.MAX_VALUE would wrap.
     */
    private int getMaxGifTime() {
        long maxTime = 0;
        // The background counts only when its path ends in ".gif". A null mBgPic would throw here,
        // which is why the field starts as an empty string.
        if (mBgPic.endsWith(".gif")) {
            maxTime = Utils.getGifTime(mBgPic);
        }
        // Only direct children of mRootView are checked, and only CustomDragImageView children
        // whose path ends in ".gif" take part.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if ((mRootView.getChildAt(i) instanceof CustomDragImageView) && ((CustomDragImageView)mRootView.getChildAt(i)).getImagePath().endsWith(".gif")) {
                long time = Utils.getGifTime(((CustomDragImageView)mRootView.getChildAt(i)).getImagePath());
                if (time > maxTime) {//取时间最长的gif作为最大时间
                    maxTime = time;
                }
            }
        }
        return (int) maxTime;
    }

    /**
     * 判断拼图布局是否有改变
     */
    private boolean isContentChanged(String curSign) {
        if (mLastSign == null || curSign == null) {
            return true;
        }
        return !curSign.equals(mLastSign);
    }

    /**
     * 隐藏底部面板
     */
    private void hideBottomPanel() {
        final View showingView;

        if (mBgLayout.getVisibility() == View.VISIBLE) {
            showingView = mBgLayout;
        } else if (mStickerLayout.getVisibility() == View.VISIBLE) {
            showingView = mStickerLayout;
        } else if (mPaintLayout.getVisibility() == View.VISIBLE) {
            showingView = mPaintLayout;
        } else {
            return;
        }
        // Every animator here starts from the panel-open state (suspendingView raised by distance,
        // board scaled by mWidthScale and mHeightScale) and runs back to the rest state. Those
        // fields must still hold the values used when the panel opened.
        ObjectAnimator mHeaderMoveAnim = ObjectAnimator.ofFloat(suspendingView, "translationY", -distance, 0);
        // The panel moves down 227dp. If the panel's height in the layout changes, this value must
        // change with it or the panel will stop partway on screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(showingView, "translationY", 0, DensityUtil.dip2px(227));
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mRootView, "scaleX", mWidthScale, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mRootView, "scaleY", mHeightScale, 1);
        ObjectAnimator animatorXLace = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", mWidthScale, 1);
        ObjectAnimator animatorYLace = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", mHeightScale, 1);
        // The panel is set to GONE only when the scale animation ends. If it were hidden at the
        // start, it would vanish before it slid away.
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(mHeaderMoveAnim).with(animator).with(animatorX).with(animatorY).with(animatorXLace).with(animatorYLace);
        animatorSet.start();
        // Hiding a panel always turns off eraser deletion and deselects the eraser button, even if
        // deletion was on before.
        mCanLanceDelete = false;
        mLaceEdit.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackKeyDown();
        } else if (id == R.id.finish) {
            onClickFinish();
        } else if (id == R.id.root_board) {
            onClickRootBoard();
        } else if (id == R.id.hide_sticker || id == R.id.hide_bg || id == R.id.paint_hide) {
            hideBottomPanel();
        } else if (id == R.id.diary_text_keyboard) {
            onClickTextKeyboard();
        } else if (id == R.id.diary_text_font) {
            onClickTextFont();
        } else if (id == R.id.diary_text_color) {
            onClickTextColor();
        } else if (id == R.id.diary_text_confirm) {
            textBoardConfirm();
        } else if (id == R.id.bold_img) {
            onClickTextBold();
        } else if (id == R.id.confirm) {
            textConfirm();
        } else if (id == R.id.guest_close) {
            finish();
        } else if (id == R.id.guest_confirm) {
            guestConfirm();
        } else if (id == R.id.guest_change) {
            guestChange();
        } else if (id == R.id.lace_confirm) {
            onClickLaceConfirm();
        } else if (id == R.id.paint_edittext) {
            laceDelete();
        } else if (id == R.id.ll_special) {
            showSpecialPopWindow();
        } else if (id == R.id.free_layout) {
            onClickFreeLayout();
        } else if (id == R.id.shape_layout) {
            onClickShapeLayout();
        } else if (id == R.id.alpha_layout) {
            setUI(2);
        } else if (id == R.id.tv_confirm) {
            resetAllViewEditable();
            mCutoutLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving eraser mode has to clear the layout flag, the local flag and the global
     * Constants.LACE_MODE together, or the three would disagree.
     */
    private void onClickLaceConfirm() {
        mLaceLayout.setInLaceMode(false);
        mIsUseLace = false;
        Constants.LACE_MODE = false;
        mLaceEditLayout.setVisibility(View.GONE);
    }

    private void onClickTextBold() {
        if (mCurrentView instanceof CustomDragTextView) {
            // Bold is toggled on the selected text view, and the button icon is updated to match.
            // Nothing happens when the current view is not text.
            boolean isBold = !((CustomDragTextView) mCurrentView).getIsBold();
            mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected) : getResources().getDrawable(R.mipmap.bold));
            ((CustomDragTextView) mCurrentView).setIsBold(isBold);
        }
    }

    private void onClickTextColor() {
        MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体颜色");
        // Pressing the color button again while the color panel is open slides the whole text
        // bottom area down by mBottomTextLayoutHeight. It is hidden and both icons reset only when
        // the animation ends.
        if (mColorLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator mHeaderMoveAnim1 = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", 0, mBottomTextLayoutHeight);
            final ObjectAnimator mHeaderMoveAnim2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", 0, mBottomTextLayoutHeight);
            mHeaderMoveAnim2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomTextLayout.setVisibility(View.GONE);
                    mColorLayout.setVisibility(View.GONE);
                    mFontGridView.setVisibility(View.GONE);
                    mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                    mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(150);
            animatorSet.play(mHeaderMoveAnim1).with(mHeaderMoveAnim2);
            animatorSet.start();
        } else if (mColorLayout.getVisibility() == View.GONE) {
            mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
            mDiaryTextColor.setImageResource(R.mipmap.diary_text_color_selected);
            // If the bottom area is already open (for example showing fonts), it just switches to
            // colors without animating. Otherwise the keyboard is hidden first and the slide-up
            // runs in a posted Runnable.
            if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                mColorLayout.setVisibility(View.VISIBLE);
                mFontGridView.setVisibility(View.GONE);
            } else {
                CommonUtils.hideKeybord(mTextEdit);

                // The slide-up is posted with a delay of 0 so it runs on a later pass of the main
                // loop, after the keyboard-hide call has returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        mBottomTextLayout.setVisibility(View.VISIBLE);
                        mColorLayout.setVisibility(View.VISIBLE);
                        mFontGridView.setVisibility(View.GONE);
                        ObjectAnimator mHeaderMoveAnim1 = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight, 0);
                        ObjectAnimator mHeaderMoveAnim2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight, 0);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(mHeaderMoveAnim1).with(mHeaderMoveAnim2);
                        animatorSet.start();
                    }
                }, 0);
            }
        }
        // Brings the color and shadow pickers in line with the selected text's current style, so
        // the highlighted entries match the text.
        if (mCurrentView instanceof CustomDragTextView) {
            int color = ((CustomDragTextView) mCurrentView).getFontColor();
            mTextColorAdapter.setTextColor(color);
            mTextColorAdapter.notifyDataSetChanged();

            // getShadowColor returns a color value, not a list position. Entry 0 stands for no
            // shadow and matches a value of 0. The other entries match when their resolved color
            // resource equals that value.
            int shadowPosition = ((CustomDragTextView) mCurrentView).getShadowColor();
            for (int i = 0; i < mShadowList.size(); i++) {
                if (i == 0) {
                    if (shadowPosition == 0) {
                        mShadowList.get(i).isUsed = true;
                    } else {
                        mShadowList.get(i).isUsed = false;
                    }
                } else {
                    if (shadowPosition == getResources().getColor(mShadowList.get(i).color)) {
                        mShadowList.get(i).isUsed = true;
                    } else {
                        mShadowList.get(i).isUsed = false;
                    }
                }
            }
            mTextShadowAdapter.notifyDataSetChanged();
            boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
            mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected) : getResources().getDrawable(R.mipmap.bold));
        }
    }

    private void onClickTextFont() {
        MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体");
        // Fonts are fetched only while the list is empty. The panel may open before the fetch
        // completes.
        if (mFontList.size() == 0) {
            getFontData();
        }
        Log.d("PuzzleActivity", "diary_text_font onclick");
        // Works the same way as the color button, with the font grid in place of the color panel,
        // so the two panels are never shown together.
        if (mFontGridView.getVisibility() == View.VISIBLE) {
            ObjectAnimator mHeaderMoveAnim1 = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", 0, mBottomTextLayoutHeight);
            final ObjectAnimator mHeaderMoveAnim2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", 0, mBottomTextLayoutHeight);
            mHeaderMoveAnim2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomTextLayout.setVisibility(View.GONE);
                    mColorLayout.setVisibility(View.GONE);
                    mFontGridView.setVisibility(View.GONE);
                    mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                    mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(150);
            animatorSet.play(mHeaderMoveAnim1).with(mHeaderMoveAnim2);
            animatorSet.start();
        } else if (mFontGridView.getVisibility() == View.GONE) {
            mDiaryTextFont.setImageResource(R.mipmap.diary_text_font_selected);
            mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
            if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                mColorLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.VISIBLE);
            } else {
                CommonUtils.hideKeybord(mTextEdit);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        mBottomTextLayout.setVisibility(View.VISIBLE);
                        mFontGridView.setVisibility(View.VISIBLE);
                        mColorLayout.setVisibility(View.GONE);
                        ObjectAnimator mHeaderMoveAnim1 = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight, 0);
                        ObjectAnimator mHeaderMoveAnim2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight, 0);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(mHeaderMoveAnim1).with(mHeaderMoveAnim2);
                        animatorSet.start();
                    }
                }, 0);
            }
        }
    }

    private void onClickTextKeyboard() {
        if (mCurrentView instanceof CustomDragTextView) {
            showEditText(true);

        }
    }

    /**
     * 照片自由裁剪触发
     */
    private void onClickFreeLayout() {
        if (mCurrentView instanceof CustomDragImageView) {
            hideBottomPanel();
            setUI(0);
            Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
            mImg = ((CustomDragImageView) mCurrentView).getOriginImagePath();
            intent.putExtra("pic", mImg);
            intent.putExtra("type", 4);
            Log.d("pic", mImg);
            startActivityForResult(intent, 6);
        } else {
            Log.d("pic", "no free layout");
        }
    }

    /**
     * Opens the shape cut screen with request code 7, passing the original image and its current
     * shape.
     */
    private void onClickShapeLayout() {
        if (mCurrentView instanceof CustomDragImageView) {
            hideBottomPanel();
            setUI(1);
            String img = ((CustomDragImageView) mCurrentView).getOriginImagePath();
            String shape = ((CustomDragImageView) mCurrentView).getShape();
            Intent intent = new Intent(mContext, PhotoCutActivity.class);
            intent.putExtra("pic", img);
            intent.putExtra("shape", shape);
            Log.d("shape", "pic:" + img + ",shape:" + shape);
            startActivityForResult(intent, 7);
            MobclickAgent.onEvent(mContext, "pps_jietu_editphoto", "照片编辑");
        } else {
            Log.d("pic", "no shape layout");
        }
    }

    /**
     * A tap on empty board space closes the panels, ends editing on every item and clears the
     * selection. If the text bottom area is open, the cleanup waits until it has slid down.
     */
    private void onClickRootBoard() {
        hideBottomPanel();
        resetAllViewEditable();
        // When the area is already GONE, the cleanup runs at once with no animation.
        if (mBottomTextLayout.getVisibility() == View.GONE) {
            hideEditText();
            mBottomTextLayout.setVisibility(View.GONE);
            mColorLayout.setVisibility(View.GONE);
            mFontGridView.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mCurrentView = null;
        } else {
            // downAnimation is one shared instance, so each tap replaces its listener. Both
            // layouts use the same animation object, so they move together.
            downAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomTextLayout.setVisibility(View.GONE);
                    mColorLayout.setVisibility(View.GONE);
                    mFontGridView.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mCurrentView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mDiaryTextBottomLayout.setAnimation(downAnimation);
            mBottomTextLayout.setAnimation(downAnimation);
            downAnimation.startNow();
        }
    }

    /**
     * Slides a view down by its own full height, from 0 to 1.0 of itself on the Y axis.
     */
    private TranslateAnimation downAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

    /**
     * Saving requires a signed-in user, since isLoginAndIntent checks this. After that it needs
     * write permission to external storage before doFinish runs.
     */
    private void onClickFinish() {
        if (Utils.isLoginAndIntent(PuzzleActivity.this)) {
            PermissionsUtils.checkPermissions(this, () -> {
                doFinish();
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void getBgCate() {
        RetrofitHelper.getPPSServiceApi().getBgCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgCateEntity -> {
                    // Only a busCode of "0" with a non-empty category list replaces the tabs. Any
                    // other reply, or a failed request, leaves the current list as it is.
                    if ("0".equals(bgCateEntity.busCode)) {
                        if (bgCateEntity.cateList != null && bgCateEntity.cateList.size() > 0) {
                            // The custom background entry is added after clearing and before the
                            // server categories, so it is always the first tab.
                            mBgCateList.clear();
                            loadCustomBg();
                            mBgCateList.addAll(bgCateEntity.cateList);
                            mBgTabFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }, e -> e.printStackTrace());
    }


    /**
     * Adds the fixed custom background category with cid "12345678". Any code that detects this
     * tab must use the same id.
     */
    private void loadCustomBg() {
        BgCateEntity.DataBean dataBean = new BgCateEntity.DataBean();
        dataBean.cid = "12345678";
        dataBean.desc = "自定义";
        mBgCateList.add(dataBean);
    }
}
