package com.evrovex.pps.activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.publish.Publisher;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.Point;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener,
        OnDiaryItemViewEventListener {

    RelativeLayout mBottomLayout;
    ScrollIndicatorView mScrollIndicatorView;

    /**
     * Together these bound a size range of 10 to 100. Keep the minimum below the maximum.
     */
    private static final int DEFAULT_MIN_SIZE = 10;
    private static final int DEFAULT__MAX_SIZE = 100;

    private static final int ALPHA = 2;
    /**
     * These two values only have to differ from each other. They select between the free and shape
     * cut-out modes.
     */
    private static final int FREE_CUT_OUT = 0;
    private static final int SHAPE_CUT_OUT = 1;

    /**
     * These are Handler message codes and must stay unique within mHandler. Their values overlap
     * the REQUEST_CODE_* values without conflict because those go through activity results, not
     * the handler.
     */
    private static final int MSG_DRAW_UI = 1;
    private static final int MSG_MODIFY_FONT_TEXT = 2;
    private static final int MSG_ADD_LONG_CLICK = 3;
    private static final int MSG_DEL_LONG_CLICK = 4;
    private static final int MSG_UPLOAD_PIC = 7;
    private static final int MSG_DRAW_PAINT = 8;

    /**
     * Each request code must be distinct, or results from different screens cannot be told apart
     * when they return.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_MODIFY_IMAGE = 2;
    private static final int REQUEST_CODE_SAVE = 3;
    private static final int REQUEST_CODE_JOIN_CAMPAIGN = 4;//参加活动
    private static final int REQUEST_CODE_POST_MOULD = 5;//发布模板
    private static final int REQUEST_CODE_FREE_CUT_OUT = 6;//自由抠图
    private static final int REQUEST_CODE_MODIFY_SHAPE = 7;//更改图形
    private static final int REQUEST_CODE_CUSTOM_BG = 8;//自定义背景
    /**
     * This value is kept apart from REQUEST_CODE_CUSTOM_BG, so a background that comes back
     * through the cut-out screen is handled separately from one picked directly.
     */
    private static final int REQUEST_CODE_CUSTOM_BG_CUT = 9;//自定义背景从抠图返回
    private UploadManager mUploadManager;
    private Configuration mConfiguration;
    private String mToken;

    /**
     * The array holds 54 color resources. Any adapter indexing into it relies on that length.
     */
    private int[] mColors = {R.color.diary_text1, R.color.diary_text2, R.color.diary_text3, R.color.diary_text4,
            R.color.diary_text5, R.color.diary_text6, R.color.diary_text7, R.color.diary_text8, R.color.diary_text9,
            R.color.diary_text10, R.color.diary_text11, R.color.diary_text12, R.color.diary_text13, R.color.diary_text14, R.color.diary_text15,
            R.color.diary_text16, R.color.diary_text17, R.color.diary_text18, R.color.diary_text19, R.color.diary_text20,
            R.color.diary_text21, R.color.diary_text22, R.color.diary_text23, R.color.diary_text24, R.color.diary_text25,
            R.color.diary_text26, R.color.diary_text27, R.color.diary_text28, R.color.diary_text29, R.color.diary_text30,
            R.color.diary_text31, R.color.diary_text32, R.color.diary_text33, R.color.diary_text34, R.color.diary_text35,
            R.color.diary_text36, R.color.diary_text37, R.color.diary_text38, R.color.diary_text39, R.color.diary_text40,
            R.color.diary_text41, R.color.diary_text42, R.color.diary_text43, R.color.diary_text44, R.color.diary_text45,
            R.color.diary_text46, R.color.diary_text47, R.color.diary_text48, R.color.diary_text49, R.color.diary_text50,
            R.color.diary_text51, R.color.diary_text52, R.color.diary_text53, R.color.diary_text54};

    /**
     * This array and mShadowImgs both hold 13 entries. If they are read with the same index, their
     * lengths and order must change together.
     */
    private int[] mShadowColors = {R.color.text_shadow1, R.color.text_shadow2, R.color.text_shadow3, R.color.text_shadow4,
            R.color.text_shadow5, R.color.text_shadow6, R.color.text_shadow7, R.color.text_shadow8, R.color.text_shadow9,
            R.color.text_shadow10, R.color.text_shadow11, R.color.text_shadow12, R.color.text_shadow13};

    private int[] mShadowImgs = {R.mipmap.shadow1, R.mipmap.shadow2, R.mipmap.shadow3, R.mipmap.shadow4,
            R.mipmap.shadow5, R.mipmap.shadow6, R.mipmap.shadow7, R.mipmap.shadow8, R.mipmap.shadow9,
            R.mipmap.shadow10, R.mipmap.shadow11, R.mipmap.shadow12, R.mipmap.shadow13};

    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    private TextShadowAdapter mTextShadowAdapter;
    private TextColorAdapter mTextColorAdapter;
    private DiaryFontAdapter mDiaryFontAdapter;
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private String mCurrentFont = "";
    private int mUsingFontIndex = 0;
    private int mFontIndex;

    private static final long HIDE_FONT_SIZE_TIME = 500L;
    private String mUploadPicNamePrefix;//上传的图片前缀
    //贴纸
    LinearLayout mStickerLayout;
    ImageView mHideSticker;
    ScrollIndicatorView mStickerScrollIndicatorView;
    ViewPager mStickerViewPager;
    private IndicatorViewPager mStickerIndicatorViewPager;
    private StickerTabFragmentAdapter mStickerTabFragmentAdapter;
    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private Subscription mStickClickSub;

    //绘画
    LinearLayout mPaintLayout;
    ImageView mPaintHide;
    ScrollIndicatorView mPaintIndicatorView;
    ViewPager mPaintViewPager;
    private IndicatorViewPager mPaintIndicatorViewPager;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private int mDownPaintIndex;

    //背景
    LinearLayout mBgLayout;
    ImageView mHideBg;
    ScrollIndicatorView mBgScrollIndicatorView;
    ViewPager mBgViewPager;
    private IndicatorViewPager mBgIndicatorViewPager;
    private BgTabFragmentAdapter mBgTabFragmentAdapter;
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private Subscription mBgClickSub;
    private String mBgPic = "";

    //日记文字
    RelativeLayout mBottomTextLayout;

    private RelativeLayout mCutoutBottomLayout;
    private ImageView mIvFree;
    private ImageView mIvShape;
    private TextView mTvFree;
    private TextView mTvShape;

    //图片别设置的透明度
    private RelativeLayout mAlphaLayout;
    private RelativeLayout mAlphaDetailLayout;
    private ImageView mIvAlpha;
    private TextView mTvAlpha;
    private ImageView mLockTransparent;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaCountTV;

    private String mPaintPath;

    View mRootBoard;
    LinearLayout mSpecialLL;
    TextView mSpecialTV;
    TextView mTvFavorites;
    FrameLayout mRootView;
    private AdjustSizeLinearRelativeLayout mRootLayout;
    RecyclerView mShadowColorRecyclerview;

    ImageView mFinsih;
    ImageView mBack;
    View mTextEditLayout;
    private EditText mTextEdit;
    LinearLayout mTextPropertyBoard;
    TextView mText;
    LinearLayout mColorLayout;
    RelativeLayout mCutoutLayout;
    LinearLayout mSpecialRoot;
    ImageView mBgImg;
    ImageView mBoldImg;
    FrameLayout mLaceParentLayout;
    LinearLayout mDiaryTextBottomLayout;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextColor;
    GridView mFontGridView;
    RecyclerView mColorRecyclerView;
    ImageView mDiaryTextKeyboard;
    ImageView mDiaryTextAddSize;
    ImageView mDiaryTextDelSize;
    TextView mDiaryTextConfirm;
    private RelativeLayout mLaceEditLayout;
    private TextView mLaceConfirm;
    private TextView mLaceEdit;
    private TextView mTvConfirm;
    private ImageView mConfirm;
    private RelativeLayout mFreeLayout;
    private RelativeLayout mShapeLayout;
    View mGuestLayout;
    View mGuestClose;
    View mGuestChange;
    View mGuestConfirm;
    private RelativeLayout suspendingView;

    private Context mContext;
    private ImageView mCurLaceImg;
    private View mCurrentView;
    /**
     * This stays null until it is assigned elsewhere, so any read before then must expect null.
     */
    private String[] strs = null;
    /**
     * There are five icons, one per bottom tool in selector form. If a tab list is paired with
     * them, it needs the same count and order.
     */
    private int[] icons = {R.drawable.puzzle_pic_selector, R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector, R.drawable.puzzle_text_selector, R.drawable.puzzle_paint_selector};
    private RelativeLayout.LayoutParams mRootViewParams;

    private LaceParentLayout mLaceLayout;
    private LaceSeekbar mLaceSeekbar;
    private LaceLayout laceLayout = null;
    private String mLaceDownloadUrl;
    private int laceType;
    private int lightcolor;
    private boolean mIsUseLace = false;
    private boolean mCanLanceDelete = false;
    private int mLaceDeleteIndex = 0;
    /**
     * The default lace scale is half size until a value is set.
     */
    private double mLaceScale = 0.5;
    private List<Point> points = null;
    private List<Point> mPointList = null;

    private int mHeight;
    private int mWidth;
    private int mLeft;
    private int mTop;
    /**
     * A scale of 1.0 means no scaling, so width and height keep their measured size until these
     * change.
     */
    private float mWidthScale = 1.0F;
    private float mHeightScale = 1.0F;
    private int mType;
    private int mIndex;
    private String mImg;
    private String mContent;
    private float distance = 0;
    private float mAlpha;//图片的透明度设置

    private List<String> imageSigns;
    private String mLastSign = null;
    private int mImageCount;
    private int mImageIndex;
    /**
     * This is a string-to-string map. A duplicate key replaces the earlier value.
     */
    private Map<String, String> map = new HashMap<>();
    private int mCurrentUploadPic = 0;
    private int mUploadIndexFromSave = 0;
    /**
     * The default aspect ratio is square.
     */
    private String mRate = "1:1";
    private int mTempleteIndex = 0;
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    /**
     * This starts false and is meant to be read before relying on mCompressPicList.
     */
    private boolean mCompressImageCompleted = false;
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    /**
     * Each text view maps to one font string. Putting the same view in again replaces its earlier
     * font.
     */
    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();

    /**
     * These pixel heights are computed once, when the activity object is constructed, and are not
     * recalculated afterwards.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26);
    private String inputRecoder = "";
    private int m_z_index = 0;
    private String mCampid = null;
    private boolean mIsCutoutLayoutShow = false;
    private String mFrom = null;
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    private SpecialEntity.SetListBean mSpecialBean;
    private SpinerPopWindow mSpecialPopupWindow;


    /**
     * All subscriptions are collected here so they can be handled together. Each one added must be
     * released when it is no longer needed.
     */
    protected List<Subscription> mSubList = new ArrayList<>(); //所有的订阅关系


    //上移动画
    private TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
    //下移动画
    private TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

    private String pic_name;

    /**
     * Progress callbacks are ignored, so nothing updates the dialog while publishing runs. Only
     * onResult drives the next step.
     */
    private Publisher.PublishListener myPublishListener = new Publisher.PublishListener() {
        @Override
        public void onProgressChanged(int progress) {
        }

        // The saved file is moved into DCIM first. A null return from the move counts as a failed
        // save, the same as a false result.
        @Override
        public void onResult(boolean result, String paramString) {
            if (result) {
                //保存到DCIM
                paramString = FileUtils.moveFileToDCIM(PuzzleActivity.this, paramString);

                if (paramString == null) {
                    CustomToask.showToast(getString(R.string.save_fail));
                    dismissDialog();
                } else {
                    // The moved path travels as the message obj, so the MSG_UPLOAD_PIC handler
                    // receives the DCIM location, not the original output path. The progress
                    // dialog is left open on this branch and is dismissed only on the two failure
                    // branches.
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOAD_PIC, paramString));
                }
            } else {
                CustomToask.showToast(getString(R.string.save_fail));
                dismissDialog();
            }
        }
    };
    private Dialog mProgressDialog;
    private TextView mDialogText;

    LacePreview lacePreview = null;

}
