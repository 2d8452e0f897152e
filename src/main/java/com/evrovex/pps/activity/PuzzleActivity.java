/*
 * Runs a collage editor on one canvas FrameLayout, mRootView. It reads a layout JSON whose "data"
 * array holds photo, sticker and text items and whose "laces" array holds brush strokes, and
 * rebuilds them as draggable views. The user can then add photos, stickers, text, backgrounds and
 * strokes through slide-up bottom panels. Loading runs through mHandler: drawUI queues missing
 * fonts and stroke packages and posts message 1 to build the items; message 2 applies fonts after
 * the sequential font downloads, and message 8 rebuilds strokes after the package downloads.
 * Saving runs doFinish, then a Publisher render, then myPublishListener, then message 7, then
 * uploadPic, which uploads pending photos and the render one by one to Qiniu, posts the getContent
 * JSON to the server and opens the share screen. Canvas geometry (mWidth, mLeft, mTop), the upload
 * map, the selection mCurrentView and the saved-state hash mLastSign are fields shared by all of
 * these steps.
 */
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
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.PenLine;
import com.qiniu.android.common.FixedZone;
import java.io.File;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.bumptech.glide.Glide;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.widget.DragItemInterface;
import com.shizhefei.view.indicator.Indicator;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import android.graphics.Path;
import com.huantansheng.easyphotos.EasyPhotos;
import com.evrovex.pps.utils.DownLoaderTask;
import com.evrovex.pps.utils.GlideEngine;
import com.evrovex.pps.widget.LaceLine;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.utils.ImageMap;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.view.KeyEvent;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import butterknife.Bind;
import com.evrovex.pps.widget.ChooseGifOrVideoDialog;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.pps.fragment.BgCustomFragment;
import com.evrovex.pps.fragment.BgFragment;
import com.evrovex.pps.fragment.PaintFragment;
import com.evrovex.pps.fragment.StickerFragment;
import com.evrovex.pps.widget.DialogShower;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener,
        OnDiaryItemViewEventListener {

    /**
     * The main tab bar. initView reassigns it to R.id.bottom_linearlayout, replacing the binding
     * on this line. modifyRootView reads its on-screen position to work out how far the canvas
     * must move up when a panel opens. The cutout panel field mCutoutBottomLayout is the one
     * looked up with R.id.bottom_layout.
     */
    @Bind(R.id.bottom_layout)
    RelativeLayout mBottomLayout;
    /**
     * Five-tab strip built by TabAdapter. The selection listener in initView maps index 0 to the
     * photo album, 1 to backgrounds, 2 to stickers, 3 to a new text item and 4 to the paint
     * panels.
     */
    ScrollIndicatorView mScrollIndicatorView;

    /**
     * The font-size bounds enforced by handler messages 3 and 4 and by the size-button touch
     * listeners are the same values, 10 and 100, written inline at those places.
     */
    private static final int DEFAULT_MIN_SIZE = 10;
    private static final int DEFAULT__MAX_SIZE = 100;

    /**
     * These three indices match the cases of setUI: 0 selects free cut-out, 1 selects shape
     * cut-out and 2 selects the alpha row, which is the only case that shows mAlphaDetailLayout.
     */
    private static final int ALPHA = 2;
    private static final int FREE_CUT_OUT = 0;
    private static final int SHAPE_CUT_OUT = 1;

    /**
     * These values match the literal cases in mHandler. Message 1 builds items from mContent, 2
     * applies fonts, 3 and 4 repeat a font-size step every 100 ms while a size button is held, 7
     * starts the save upload with a file path in obj, and 8 rebuilds strokes.
     */
    private static final int MSG_DRAW_UI = 1;
    private static final int MSG_MODIFY_FONT_TEXT = 2;
    private static final int MSG_ADD_LONG_CLICK = 3;
    private static final int MSG_DEL_LONG_CLICK = 4;
    private static final int MSG_UPLOAD_PIC = 7;
    private static final int MSG_DRAW_PAINT = 8;

    /**
     * onActivityResult switches on these literal numbers. selectPic(1) adds a new photo and
     * selectPic(2) replaces one. Codes 3 to 5 come back from the share screen, 6 and 7 from the
     * two cut-out screens, and the result for 8 is forwarded to BgCutActivity under code 9.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_MODIFY_IMAGE = 2;
    private static final int REQUEST_CODE_SAVE = 3;
    private static final int REQUEST_CODE_JOIN_CAMPAIGN = 4;//参加活动
    private static final int REQUEST_CODE_POST_MOULD = 5;//发布模板
    private static final int REQUEST_CODE_FREE_CUT_OUT = 6;//自由抠图
    private static final int REQUEST_CODE_MODIFY_SHAPE = 7;//更改图形
    private static final int REQUEST_CODE_CUSTOM_BG = 8;//自定义背景
    private static final int REQUEST_CODE_CUSTOM_BG_CUT = 9;//自定义背景从抠图返回
    /**
     * mUploadManager is built once in init from mConfiguration. mToken starts null and is filled
     * by getToken or getQiniuToken; while it is empty, every upload path first requests a token
     * and continues from the token callback.
     */
    private UploadManager mUploadManager;
    private Configuration mConfiguration;
    private String mToken;

    /**
     * Color resource ids handed to TextColorAdapter. The adapter's click callback value goes
     * straight into getResources().getColor, so what it reports must be one of these resource ids,
     * not a list index.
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
     * mShadowColors and mShadowImgs are paired by index. initFontLayout reads the first 13 entries
     * of each, so both arrays need at least 13 entries.
     */
    private int[] mShadowColors = {R.color.text_shadow1, R.color.text_shadow2, R.color.text_shadow3, R.color.text_shadow4,
            R.color.text_shadow5, R.color.text_shadow6, R.color.text_shadow7, R.color.text_shadow8, R.color.text_shadow9,
            R.color.text_shadow10, R.color.text_shadow11, R.color.text_shadow12, R.color.text_shadow13};

    private int[] mShadowImgs = {R.mipmap.shadow1, R.mipmap.shadow2, R.mipmap.shadow3, R.mipmap.shadow4,
            R.mipmap.shadow5, R.mipmap.shadow6, R.mipmap.shadow7, R.mipmap.shadow8, R.mipmap.shadow9,
            R.mipmap.shadow10, R.mipmap.shadow11, R.mipmap.shadow12, R.mipmap.shadow13};

    /**
     * Holds the shadow choices shown in the shadow strip. Entry 0 is the "no shadow" item, so list
     * entry i uses the colors at array index i-1. After a click, isUsed is true for the clicked
     * entry only.
     */
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    private TextShadowAdapter mTextShadowAdapter;
    private TextColorAdapter mTextColorAdapter;
    private DiaryFontAdapter mDiaryFontAdapter;
    /**
     * Font catalogue filled by getFontData the first time the font panel opens; it stays empty
     * until that request succeeds.
     */
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    /**
     * ttf name of the font of the text item last selected, set by changeFontState. getFontData
     * uses it to mark the matching catalogue entry as chosen.
     */
    private String mCurrentFont = "";
    /**
     * Index into mFontList of the font last picked in the grid. addTextView applies it to each new
     * text item, but only once mFontList is long enough to contain that index.
     */
    private int mUsingFontIndex = 0;
    /**
     * Cursor into mPuzzleFontList and mPuzzleFontNameList. downFonts advances it after each
     * download, whether that download completed or failed.
     */
    private int mFontIndex;

    private static final long HIDE_FONT_SIZE_TIME = 500L;
    /**
     * Built as user id + "yyyyMMddHHmmss" timestamp + "android", and rebuilt in onResume and
     * uploadPic. pic_name copies it, and each Qiniu key is the MD5 of pic_name plus a counter, so
     * keys from different sessions or saves differ.
     */
    private String mUploadPicNamePrefix;//上传的图片前缀
    //贴纸
    LinearLayout mStickerLayout;
    ImageView mHideSticker;
    ScrollIndicatorView mStickerScrollIndicatorView;
    ViewPager mStickerViewPager;
    private IndicatorViewPager mStickerIndicatorViewPager;
    private StickerTabFragmentAdapter mStickerTabFragmentAdapter;
    /**
     * Empty until the sticker category request succeeds. clickStickerTab rebuilds the pager
     * whenever this list is still empty, so a failed request is retried on the next open.
     */
    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private Subscription mStickClickSub;

    //绘画
    LinearLayout mPaintLayout;
    ImageView mPaintHide;
    ScrollIndicatorView mPaintIndicatorView;
    ViewPager mPaintViewPager;
    private IndicatorViewPager mPaintIndicatorViewPager;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;
    /**
     * Fixed two-tab list from initPaintTabList; each tab's type is passed to PaintFragment.
     */
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    /**
     * URLs of stroke packages named in the layout JSON that Utils.hasDownload reports as absent.
     * downloadPaints fetches them in order before message 8 draws the strokes.
     */
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private int mDownPaintIndex;

    //背景
    LinearLayout mBgLayout;
    ImageView mHideBg;
    ScrollIndicatorView mBgScrollIndicatorView;
    ViewPager mBgViewPager;
    private IndicatorViewPager mBgIndicatorViewPager;
    private BgTabFragmentAdapter mBgTabFragmentAdapter;
    /**
     * Background categories. Position 0 is always the local custom entry added by loadCustomBg
     * ahead of the server list, which is why BgTabFragmentAdapter gives position 0 a
     * BgCustomFragment.
     */
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private Subscription mBgClickSub;
    private Subscription mLaceClickSub;
    /**
     * URL or path of the current background, "" when none. getContent writes it as "bg" only when
     * it is non-empty, and doFinish and getMaxGifTime check it for a ".gif" suffix.
     */
    private String mBgPic = "";

    @Bind(R.id.diary_text_bottom_layout)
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

    /**
     * Package name taken from the selected stroke's download URL by getDownloadName, without
     * ".zip". Joined to Constants.PPS_SD_DOWNLOAD, it gives the folder where LaceLayout.getIcon
     * looks up sign icons.
     */
    private String mPaintPath;

    View mRootBoard;
    LinearLayout mSpecialLL;
    TextView mSpecialTV;
    TextView mTvFavorites;
    /**
     * The canvas. Its children are the drag items and one LaceLayout per stroke, and child order
     * is stacking order: getPuzzleData and getLaces write a child's index as z_index. initRootView
     * keeps child 0 and removes all the others.
     */
    @Bind(R.id.rootView)
    FrameLayout mRootView;
    /**
     * Root layout that reports soft-keyboard changes. initKeyboardListener uses it to hide the
     * text panel once the keyboard appears.
     */
    private AdjustSizeLinearRelativeLayout mRootLayout;
    RecyclerView mShadowColorRecyclerview;
    @Bind(R.id.finsih)
    ImageView mFinsih;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.rl_bottom_text_layout)
    View mTextEditLayout;
    private EditText mTextEdit;
    @Bind(R.id.text_property_board)
    LinearLayout mTextPropertyBoard;
    TextView mText;
    @Bind(R.id.colorLayout)
    LinearLayout mColorLayout;
    RelativeLayout mCutoutLayout;
    @Bind(R.id.special_root)
    LinearLayout mSpecialRoot;
    ImageView mBgImg;
    ImageView mBoldImg;
    FrameLayout mLaceParentLayout;
    LinearLayout mDiaryTextBottomLayout;
    @Bind(R.id.diary_text_page_font)
    ImageView mDiaryTextFont;
    @Bind(R.id.diary_text_page_color)
    ImageView mDiaryTextColor;
    @Bind(R.id.fontGridView)
    GridView mFontGridView;
    RecyclerView mColorRecyclerView;
    @Bind(R.id.diary_text_page_keyboard)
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
    @Bind(R.id.guest_layout)
    View mGuestLayout;
    View mGuestClose;
    View mGuestChange;
    View mGuestConfirm;
    private RelativeLayout suspendingView;

    private Context mContext;
    private ImageView mCurLaceImg;
    /**
     * The selected canvas item, or null when none is selected. The text, color, bold and size
     * handlers act only when it is a CustomDragTextView, and the alpha and cut-out handlers only
     * when it is a CustomDragImageView.
     */
    private View mCurrentView;
    /**
     * Tab labels, assigned in initView before TabAdapter is attached. TabAdapter.getCount reads
     * strs.length, so this must be set first. icons below lists the matching drawables in the same
     * order.
     */
    private String[] strs = null;
    private int[] icons = {R.drawable.puzzle_pic_selector, R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector, R.drawable.puzzle_text_selector, R.drawable.puzzle_paint_selector};
    /**
     * Layout params of the canvas, sized in initRootView. The same object is applied to
     * mLaceParentLayout so the stroke overlay covers exactly the canvas.
     */
    private RelativeLayout.LayoutParams mRootViewParams;

    /**
     * Overlay that takes touches while lace mode is on and forwards them to laceLayoutTouch.
     */
    private LaceParentLayout mLaceLayout;
    private LaceSeekbar mLaceSeekbar;
    /**
     * LaceLayout of the stroke being drawn. Each ACTION_DOWN replaces it with a new one, and
     * message 8 reuses it while rebuilding saved strokes.
     */
    private LaceLayout laceLayout = null;
    private String mLaceDownloadUrl;
    /**
     * Stroke kind from the selected paint item. 0 and 2 draw with icons from a downloaded package,
     * and 1 draws a pen path colored by lightcolor.
     */
    private int laceType;
    private int lightcolor;
    private boolean mIsUseLace = false;
    /**
     * Set when a stroke starts and cleared by hideBottomPanel. Nothing else in this class reads
     * it.
     */
    private boolean mCanLanceDelete = false;
    /**
     * Number of strokes added in the current lace session. laceDelete may undo only while it is
     * above 0, and an aborted stroke in laceLayoutTouch gives its count back.
     */
    private int mLaceDeleteIndex = 0;
    /**
     * Stroke scale from the lace seekbar, progress/10 rounded to one decimal with a floor of 0.1.
     * Example: progress 7 gives 0.7. New strokes copy it via setScale.
     */
    private double mLaceScale = 0.5;
    /**
     * Points of the stroke being drawn, as held by laceLayout's current line. mPointList is a
     * parallel list, offset differently for type 1, that is passed to initExtraViews.
     */
    private List<Point> points = null;
    private List<Point> mPointList = null;

    /**
     * Screen height and width in pixels, read in init. The canvas width used to place items is
     * mWidth - 2 * mLeft, but saved stroke points are scaled by the full mWidth.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Canvas offset from the screen's left and top edges, set by initRootView for the current
     * mRate. Every item view receives them, along with the canvas width, when it is created.
     */
    private int mLeft;
    private int mTop;
    /**
     * Canvas scale applied by modifyRootView when a panel opens. hideBottomPanel animates from
     * these values back to 1.
     */
    private float mWidthScale = 1.0F;
    private float mHeightScale = 1.0F;
    /**
     * Chosen by the caller through the "type" extra. uploadTemplate uses it to decide which extras
     * the share screen receives and under which request code it starts.
     */
    private int mType;
    /**
     * Cursor into mPicList while compressPics runs its one-at-a-time chain.
     */
    private int mIndex;
    private String mImg;
    /**
     * The layout JSON being edited. compressPics and getContentById replace it, and handler
     * messages 1 and 8 parse whatever it holds when they run.
     */
    private String mContent;
    /**
     * Upward shift of the canvas group computed by modifyRootView. hideBottomPanel reuses it to
     * animate back, so the two must run as a pair.
     */
    private float distance = 0;
    /**
     * Default alpha from the "alpha" extra (1.0 when absent). Text items and new photos and
     * stickers are given this value.
     */
    private float mAlpha;//图片的透明度设置

    /**
     * Sign names of the selected icon stroke, with spaces removed. Entry 0 supplies the preview
     * icon, so it must be non-empty before setLaceIcon or a seekbar drag.
     */
    private List<String> imageSigns;
    /**
     * MD5 of the data array as it was last saved. It stays null until uploadTemplate succeeds, and
     * isContentChanged treats null as changed, so before a first save the back key always asks for
     * confirmation.
     */
    private String mLastSign = null;
    /**
     * Size of the incoming picture list. getGuestTemplete sends it so the server can match
     * templates to the photo count.
     */
    private int mImageCount;
    /**
     * Child index of the photo being replaced through a double tap; the result for request 2 reads
     * this child back.
     */
    private int mImageIndex;
    /**
     * Maps local image path + view id to the uploaded Qiniu key. An empty value marks a failed
     * upload, and remote images loaded from a template map to themselves. uploadPic skips entries
     * with a non-empty value, and getPuzzleData writes them as absolute URLs.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Counter appended to pic_name for background single-photo uploads, so those keys never
     * collide with each other.
     */
    private int mCurrentUploadPic = 0;
    /**
     * Position in mImagePaths of the upload now running in the save chain; it is reset to 0 in
     * uploadPic.
     */
    private int mUploadIndexFromSave = 0;
    /**
     * Canvas aspect ratio: "1:1", "4:3", "3:4" or "9:16". It comes from the intent or the guest
     * template, and any other value leaves the canvas size unchanged.
     */
    private String mRate = "1:1";
    /**
     * Position of the guest template now shown within mTempleteList; getTempleteId advances it in
     * a cycle.
     */
    private int mTempleteIndex = 0;
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    private boolean mCompressImageCompleted = false;
    /**
     * Picked photos from the intent; mCompressPicList receives one path per entry in the same
     * order, compressed where possible.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    /**
     * Font download URLs and their matching local file names, queued by drawUI or compressPics.
     * The two lists are appended together, so equal indices always belong together.
     */
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    /**
     * Font name of each text item built by message 1; message 2 applies them after the downloads
     * finish.
     */
    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    /**
     * Upload queue of one save: each pending local photo with its view id, then the rendered file
     * with id 0 as the last entry.
     */
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();

    /**
     * Panel heights converted from dp to pixels once, at field initialisation; they are the slide
     * distances of the text panels.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26);
    private String inputRecoder = "";
    /**
     * Incremented once per new stroke and not read anywhere in this class.
     */
    private int m_z_index = 0;
    private String mCampid = null;
    private boolean mIsCutoutLayoutShow = false;
    private String mFrom = null;
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    private SpecialEntity.SetListBean mSpecialBean;
    private SpinerPopWindow mSpecialPopupWindow;


    /**
     * Collects the special-list request subscriptions made by requestSpecialList.
     */
    protected List<Subscription> mSubList = new ArrayList<>(); //所有的订阅关系


    //上移动画
    private TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
    //下移动画
    private TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

    /**
     * Name prefix fixed at the start of an upload run. Keys are MD5(pic_name + index), so it must
     * not change in the middle of a save chain.
     */
    private String pic_name;

    /**
     * Receives the Publisher render result. Success moves the file to DCIM and hands the new path
     * to mHandler as message 7, so the upload starts on the main thread even when the render ran
     * on a worker thread. Any failure closes the progress dialog with a failure toast.
     */
    private Publisher.PublishListener myPublishListener = new Publisher.PublishListener() {
        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onResult(boolean result, String paramString) {
            if (result) {
                //保存到DCIM
                paramString = FileUtils.moveFileToDCIM(PuzzleActivity.this, paramString);

                if (paramString == null) {
                    CustomToask.showToast(getString(R.string.save_fail));
                    dismissDialog();
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOAD_PIC, paramString));
                }
            } else {
                CustomToask.showToast(getString(R.string.save_fail));
                dismissDialog();
            }
        }
    };
    /**
     * Non-cancellable loading dialog built in initView. mDialogText is its label, and
     * dismissDialog closes it on every failure path and after a successful template upload.
     */
    private Dialog mProgressDialog;
    private TextView mDialogText;

    /**
     * Preview popup that exists only while the lace seekbar is being dragged; it is created in
     * onStartTrackingTouch and cleared in onStopTrackingTouch.
     */
    LacePreview lacePreview = null;

    /**
     * Created without an explicit Looper while the activity is constructed, so it runs on the main
     * thread. It serializes loading and saving steps that other code posts by message number.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Builds the canvas from mContent. The background comes from "bg", and each entry
                // of "data" becomes a view appended to mRootView, so JSON order becomes stacking
                // order. Any parse error is caught and ends the loop, leaving the views already
                // built in place.
                case 1:
                    try {
                        JSONObject object = new JSONObject(mContent);
                        JSONArray data = JsonUtils.getJSONArray(object, "data", null);
                        mBgPic = JsonUtils.getString(object, "bg", "");
                        ImageUtils.showSquare(mContext, mBgPic, mBgImg);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject itemObject = data.getJSONObject(i);
                            String type = JsonUtils.getString(itemObject, "type", "");
                            // Numbers in item JSON are read as strings and parsed, with "0" as the
                            // default; scale defaults to 0 and alpha to 1.
                            float rotate = Float.parseFloat(JsonUtils.getString(itemObject, "rotate", "0"));
                            float height = Float.parseFloat(JsonUtils.getString(itemObject, "height", "0"));
                            float width = Float.parseFloat(JsonUtils.getString(itemObject, "width", "0"));
                            float xRate = Float.parseFloat(JsonUtils.getString(itemObject, "xRate", "0"));
                            float yRate = Float.parseFloat(JsonUtils.getString(itemObject, "yRate", "0"));
                            int id = JsonUtils.getInt(itemObject, "id", 0);
                            String orientation = JsonUtils.getString(itemObject, "orientation", "0");
                            if ("photo".equals(type) || "sticker".equals(type)) {
                                // Image URLs have one fixed host substring replaced by another
                                // before they are used.
                                String image = JsonUtils.getString(itemObject, "image", "").replace("pic.old-host.example", "pic.new-host.example");
                                String so = JsonUtils.getString(itemObject, "shape", "");
                                float scale = Float.parseFloat(JsonUtils.getString(itemObject, "scale", "0"));
                                float alpha = Float.parseFloat(JsonUtils.getString(itemObject, "alpha", "1"));
                                DragViewItem item = new DragViewItem(type, "", image, "", scale,
                                        rotate, height, width, xRate, yRate, 0, 0, id, orientation, 0, false, alpha);
                                // Photo items get view type 1 and stickers type 6. Only these two
                                // types reach this branch, so the starting value of 1 is used only
                                // for photos.
                                int vtype = 1;
                                if ("photo".equals(type)) {
                                    vtype = 1;
                                } else if ("sticker".equals(type)) {
                                    vtype = 6;
                                }
                                // Items receive the canvas width and offsets. Example: on a 1080
                                // px wide screen at density 3, mLeft is 45 px, so the canvas is
                                // 990 px wide.
                                CustomDragImageView customDragImageView = new CustomDragImageView(mContext, vtype, item, mWidth - (mLeft * 2), mLeft, mTop);
                                mRootView.addView(customDragImageView);
                                customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
                                customDragImageView.setEditable(false);
                                customDragImageView.setId(id);
                                // Both rates are multiplied by the canvas width, so yRate is
                                // measured in widths as well. Example: xRate 0.5 and yRate 0.25 on
                                // a 990 px canvas give a center of (495, 247.5).
                                customDragImageView.setCenterPoint(new PointF(xRate * (mWidth - (mLeft * 2)), yRate * (mWidth - (mLeft * 2))));
                                // A saved shape is reapplied through cutImage, which cuts only
                                // local files.
                                if (!TextUtils.isEmpty(so)) {
                                    cutImage(customDragImageView, image, so);
                                }
                                // Images already on the service are mapped to themselves, so
                                // uploadPic does not upload them again and getPuzzleData writes
                                // them as absolute URLs.
                                if (image.contains(Constants.LEKU_REFERER)) {
                                    map.put(image + id, image);
                                }
                            } else if ("text".equals(type)) {
                                String fontType = JsonUtils.getString(itemObject, "fontType", "");
                                String headTxt = JsonUtils.getString(itemObject, "text", "");
                                int fontSize = JsonUtils.getInt(itemObject, "fontSize", 20);
                                int fontColor = JsonUtils.getInt(itemObject, "fontColor", 0);
                                int shadowColor = JsonUtils.getInt(itemObject, "shadowColor", 0);
                                boolean bold = JsonUtils.getBoolean(itemObject, "isBold", false);
                                // Text items take mAlpha from the intent, not a value from the
                                // JSON. Font size defaults to 20, and colors default to 0.
                                DragViewItem item = new DragViewItem(type, headTxt, "", fontType, 1.0f, rotate, height, width, xRate, yRate, fontSize, fontColor, id, orientation, shadowColor, bold, mAlpha);
                                CustomDragTextView textView = new CustomDragTextView(mContext, 3, item, mWidth - (mLeft * 2), mLeft, mTop);
                                mRootView.addView(textView);
                                textView.setDiaryItemViewListener(PuzzleActivity.this);
                                textView.setEditable(false);
                                textView.setId(id);
                                textView.setCenterPoint(new PointF(xRate * (mWidth - (mLeft * 2)), yRate * (mWidth - (mLeft * 2))));
                                // The font is recorded here rather than set now because it may
                                // still be downloading; message 2 applies it.
                                mPuzzleFontMap.put(textView, fontType);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by downFonts after its queue is used up. Items using the default font are
                // skipped; every other item is given its recorded font.
                case 2:
                    Iterator puzzleIterator = mPuzzleFontMap.keySet().iterator();
                    while (puzzleIterator.hasNext()) {
                        CustomDragTextView puzzleTextView = (CustomDragTextView) puzzleIterator.next();
                        String fontType = mPuzzleFontMap.get(puzzleTextView);
                        if (!getString(R.string.default_font).equals(fontType)) {
                            puzzleTextView.setFont(fontType);
                        }
                    }
                    break;
                // Repeats while the add button is held. Each pass raises the size by one up to 100
                // and schedules itself again 100 ms later, until the ACTION_UP handler removes
                // pending message 3. Example: holding for one second from 24 reaches about 34.
                case 3:
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                        // At 100 the next step would exceed the limit, so the size stays and a
                        // "maxed" toast shows; the repeat keeps being scheduled anyway.
                        if(((CustomDragTextView) mCurrentView).getFontSize() + 1 > 100) {
                            CustomToask.showToast(getString(R.string.maxed));
                        } else {
                            int fontSize = ((CustomDragTextView) mCurrentView).getFontSize() + 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(fontSize);
                        }
                    }

                    mHandler.sendEmptyMessageDelayed(3, 100);
                    break;
                case 4:
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                        // Mirror of message 3: one step down per 100 ms with a floor of 10,
                        // showing a toast instead of going lower.
                        if(((CustomDragTextView) mCurrentView).getFontSize() - 1 < 10) {
                            CustomToask.showToast(getString(R.string.mined));
                        } else {
                            int fontSize = ((CustomDragTextView) mCurrentView).getFontSize() - 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(fontSize);
                        }
                    }

                    mHandler.sendEmptyMessageDelayed(4, 100);
                    break;
                case 7:
                    //上传图片
                    uploadPic(msg.obj.toString());
                    break;
                // Rebuilds saved strokes after their packages are downloaded. Each "laces" entry
                // becomes one LaceLayout inserted at its saved z_index, so it keeps its place
                // among the items. A missing "laces" array ends the message with nothing added.
                case 8:
                    try {
                        JSONObject jsonObj = new JSONObject(mContent);
                        JSONArray jsonLaces = JsonUtils.getJSONArray(jsonObj, "laces", null);

                        if (jsonLaces == null) {
                            break;
                        }

                        for (int j = 0; j < jsonLaces.length(); j++) {
                            laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                            laceLayout.setDiaryItemViewListener(PuzzleActivity.this);
                            JSONObject jsonLace = jsonLaces.getJSONObject(j);
                            JSONArray pointsObject = JsonUtils.getJSONArray(jsonLace, "points", null);
                            JSONArray signsObject = JsonUtils.getJSONArray(jsonLace, "signs", null);
                            List<String> signsList = new ArrayList<String>();
                            int zIndex = JsonUtils.getInt(jsonLace, "z_index", 0);
                            for (int k = 0; k < signsObject.length(); k++) {
                                signsList.add(signsObject.getString(k));
                            }

                            int type = JsonUtils.getInt(jsonLace, "type", 0);
                            String downloadUrl = JsonUtils.getString(jsonLace, "download", null);
                            JSONObject lightPenInfoObj = JsonUtils.getJSONObject(jsonLace, "lightPen", null);
                            int lightColor = JsonUtils.getInt(lightPenInfoObj, "lightColor", 0);
                            // The saved scale defaults to 0.5, the same start value as mLaceScale.
                            double scale = JsonUtils.getDouble(jsonLace, "scale", 0.5);

                            laceLayout.setType(type);
                            laceLayout.setScale(scale);

                            // Type 1 rebuilds a pen line from the saved color. Types 0 and 2 point
                            // the layout at the package's download URL, at its folder under
                            // Constants.PPS_SD_DOWNLOAD and at the saved sign names.
                            switch (type) {
                                case 1:
                                    PenLine myLightPen = new PenLine();
                                    myLightPen.setLightColor(lightColor);
                                    laceLayout.setLightPen(myLightPen);
                                    break;
                                case 0:
                                case 2:
                                    laceLayout.setDownloadUrl(downloadUrl);
                                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD + getDownloadName(downloadUrl));
                                    laceLayout.setImagePaint(signsList);
                                    break;
                            }

                            List<Point> points = new ArrayList<Point>();
                            List<Point> realPoints = new ArrayList<Point>();

                            for (int k = 0; k < pointsObject.length(); k++) {
                                JSONObject pointObject = pointsObject.getJSONObject(k);
                                String x = JsonUtils.getString(pointObject, "x", "");
                                String y = JsonUtils.getString(pointObject, "y", "");

                                // Saved coordinates are fractions of the full screen width,
                                // reversing the division in getLaces. Example: x 0.5 on a 1080 px
                                // screen gives 540. Type 1 points are also shifted back by half
                                // the layout size, matching the offset laceLayoutTouch applies
                                // while drawing, while realPoints keep the unshifted values.
                                if (type == 2 || type == 0) {
                                    points.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                                } else {
                                    points.add(new Point(Float.parseFloat(x) * mWidth - laceLayout.getSize() / 2, Float.parseFloat(y) * mWidth - laceLayout.getSize() / 2));
                                }
                                realPoints.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                            }

                            laceLayout.initExtraViews(points);
                            laceLayout.setImagePoints(realPoints);
                            laceLayout.setEditable(false);
                            mRootView.addView(laceLayout, zIndex);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_puzzle;
    }

    /**
     * Sets up the editor once per launch. Screen size must be read before initView, because
     * initView reaches drawUI and initRootView, which use mWidth and mHeight. Qiniu uploads use
     * 256 KiB chunks, and only files over 512 KiB are sent in chunks; timeouts are 10 s to connect
     * and 60 s for a response.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");

        InputMothedUtil.assistActivity(this);
        // Static flag set by paintClick and cleared by onClickLaceConfirm; a new editor starts
        // outside lace mode.
        Constants.LACE_MODE = false;

        mContext = this;
        mLastSign = null;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        mWidth = width;
        mHeight = height;

        mConfiguration = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(QiniuUtils.zone())
                .build();

        mUploadManager = new UploadManager(mConfiguration);

        initPaintTabList();
        initView();
        initRxBus();

        //创建创建目录,防止扫描图片MediaScanner扫描
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");

        // With a special passed in, ispublic "0" hides the whole special row; any other value
        // shows only the favorites label with that special's name. Without one, the list is
        // requested so the user can pick a special, which doFinish requires.
        if (null != mSpecialBean) {
            if ("0".equals(mSpecialBean.ispublic)) {
                mSpecialRoot.setVisibility(View.GONE);
                Log.d("special", "special private");
            } else {
                mSpecialRoot.setVisibility(View.VISIBLE);
                mSpecialLL.setVisibility(View.GONE);
                mTvFavorites.setText("收藏到 " + mSpecialBean.setname);
                Log.d("special", "special:" + mSpecialBean.setname);
            }
        } else {
            requestSpecialList();
            Log.d("special", "special null");
        }
    }

    /**
     * 画笔分类列表
     */
    private void initPaintTabList() {
        // The tab types 0 and 2 are passed to PaintFragment and match laceType cases 0 and 2 in
        // paintClick and laceLayoutTouch.
        mPaintCateList.add(new PaintTabEntity("图案", 0));
        mPaintCateList.add(new PaintTabEntity("胶带", 2));
    }

    /**
     * Sticker picks, background picks and paint picks from the panel fragments arrive through
     * RxBus and are delivered on the main thread. onDestroy unsubscribes all three.
     */
    private void initRxBus() {

        mStickClickSub = RxBus.getInstance()
                .toObserverable(StickerClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::clickSticker);

        mBgClickSub = RxBus.getInstance()
                .toObserverable(BgClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bgSticker);

        //胶带点击
        mLaceClickSub = RxBus.getInstance()
                .toObserverable(DiaryLaceItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::paintClick);

    }

    /**
     * 创建专题popwindow
     */
    private void initSpecialPopWindow() {
        // The popup lists mSpecialList names in the same order, so the clicked position indexes
        // both lists.
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(),
                (parent, view, position, id) -> {
                    mSpecialBean = mSpecialList.get(position);
                    mSpecialTV.setText(mSpecialStrList.get(position));
                    mSpecialPopupWindow.dismiss();
                });
    }

    /**
     * Rebuilt from mSpecialList each time so positions line up; the returned list is the shared
     * field, not a copy.
     */
    private List<String> getSpecialPopWindowList() {
        mSpecialStrList.clear();
        for (SpecialEntity.SetListBean bean : mSpecialList) {
            mSpecialStrList.add(bean.setname);
        }
        return mSpecialStrList;
    }

    /**
     * 请求专题书列表
     */
    private void requestSpecialList() {
        // On busCode "0" with a non-empty list, the first special becomes the default selection
        // and the popup is built. Any other busCode shows the server message, and a request error
        // shows the no-network toast.
        Map<String, String> params = new HashMap<>();
        params.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEntity -> {
                    if (TextUtils.equals("0", specialEntity.busCode)) {
                        if (!CommonUtils.isEmptyCollection(specialEntity.setList)) {
                            mSpecialList.clear();
                            mSpecialList.addAll(specialEntity.setList);
                            mSpecialTV.setText(mSpecialList.get(0).setname);
                            mSpecialBean = mSpecialList.get(0);
                            initSpecialPopWindow();
                        }
                    } else {
                        CustomToask.showToast(specialEntity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    /**
     * The popup exists only after a successful list request. Until then, a tap repeats the request
     * instead of showing anything.
     */
    private void showSpecialPopWindow() {
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
        } else {
            if (null != mSpecialPopupWindow) {
                mSpecialPopupWindow.setWidth(mSpecialLL.getWidth());
                mSpecialPopupWindow.showAsDropDown(mSpecialLL);
            } else {
                requestSpecialList();
            }
        }
    }

    /**
     * Adds a photo item with view type 2 and a newly generated id on top of the canvas, and makes
     * it the selection. Used for the single start image and for images returned by the cut-out
     * screens; an empty path adds nothing.
     */
    private void loadPic(String bg) {
        if (TextUtils.isEmpty(bg)) {
            return;
        }
        DragViewItem item = new DragViewItem("photo", "", bg, "", 1.0f,
                0, 0, 0, 0, 0, 0, 0, 0, "0", 0, false, mAlpha);
        CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 2, item, mWidth - (mLeft * 2), mLeft, mTop);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        customDragImageView.setLayoutParams(lp);
        customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
        customDragImageView.setId(CustomDragImageView.generateViewId());
        mRootView.addView(customDragImageView);
        mCurrentView = customDragImageView;
    }

    /**
     * Enters lace mode for a paint item: it resets the undo counter, closes panels, deselects
     * items and records the item's type and package. Types 0 and 2 also load the item's sign names
     * without spaces and show the first sign icon. Type 1 leaves imageSigns and lightcolor as they
     * were.
     */
    private void paintClick(DiaryLaceItem item) {
        mLaceDeleteIndex = 0;
        hideBottomPanel();
        resetAllViewEditable();
        mIsUseLace = true;
        Constants.LACE_MODE = true;
        mLaceSeekbar.setCanSeek(true);
        mLaceEditLayout.setVisibility(View.VISIBLE);
        laceType = item.categoryType;
        mLaceDownloadUrl = item.download;
        mPaintPath = getDownloadName(item.download);
        mLaceLayout.setInLaceMode(true);

        switch (laceType) {
            case 0:
                if (item != null) {
                    imageSigns = new ArrayList<String>();
                    for (int j = 0; j < item.iconSign.length; j++) {
                        imageSigns.add(item.iconSign[j].replaceAll(" ", ""));
                    }
                    setLaceIcon();
                }
                break;
            case 1:
                break;
            case 2:
                imageSigns = new ArrayList<String>();
                for (int j = 0; j < item.iconSign.length; j++) {
                    imageSigns.add(item.iconSign[j].replaceAll(" ", ""));
                }
                setLaceIcon();
                break;
        }
    }

    /**
     * Shows the first sign icon of the package as the current-stroke preview. A null bitmap leaves
     * the old image in place. imageSigns must be non-empty here.
     */
    private void setLaceIcon() {
        String path = Constants.PPS_SD_DOWNLOAD + mPaintPath;
        Bitmap bitmap = LaceLayout.getIcon(this, path, imageSigns.get(0));
        if (bitmap != null) {
            mCurLaceImg.setImageBitmap(bitmap);
        }
    }

    /**
     * 从下载地址中取出文件名（去掉.zip后缀）
     *
     * @param url 下载地址
     * @return 文件名，解析失败时为空字符串
     */
    private String getDownloadName(String url) {
        // The URL is encoded, then ":" and "/" are decoded again so java.net.URL can parse it
        // while other characters stay encoded. The last path segment becomes the name, with every
        // ".zip" removed. Example: a path ending in "/p/star.zip" yields "star". A parse failure
        // returns "".
        String fileName = "";
        try {
            String encodeUrl = StringUtils.encode(url);
            encodeUrl = encodeUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
            URL path = new URL(encodeUrl);
            File file = new File(path.getFile());
            fileName = file.getName().replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Rebuilds the upload name prefix each time the screen returns to the foreground, so uploads
     * started later get a fresh timestamp.
     */
    protected void onResume() {
        super.onResume();
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
    }

    /**
     * Clears the edit frame of every drag item on the canvas, stroke layouts included.
     */
    private void resetAllViewEditable() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof DragItemInterface) {
                ((DragItemInterface) mRootView.getChildAt(i)).setEditable(false);
            }
        }
    }

    /**
     * Adds a sticker at its default position and size, with view type 5 and a new id. Marking it
     * as a sticker makes onDragViewListener keep the main bar instead of the cut-out panel when it
     * is selected. An event with an empty URL is ignored.
     */
    private void clickSticker(StickerClickEvent events) {
        if (events != null && !TextUtils.isEmpty(events.url)) {
            String url = events.url;
            DragViewItem itemInfo = new DragViewItem("sticker", "", url, "", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0, "0", 0, false, mAlpha);
            CustomDragImageView imageView = new CustomDragImageView(mContext, 5, itemInfo, mWidth - mLeft * 2, mLeft, mTop);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setDiaryItemViewListener(this);
            imageView.setSticker(true);
            imageView.setId(CustomDragImageView.generateViewId());
            mRootView.addView(imageView);
        }
    }

    /**
     * Sets the background image and copies its URL into the static PuzzleManager.mUseBgUrl.
     */
    private void bgSticker(BgClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            mBgPic = event.url;
            PuzzleManager.mUseBgUrl = mBgPic;
            ImageUtils.showSquare(mContext, mBgPic, mBgImg);
        }
    }

    /**
     * Compresses mPicList one file at a time by recursion from each callback. GIFs are kept as
     * they are, and a failed compression keeps the original path, so the output keeps input order.
     * When done, the picked photos are written into the template's photo slots in order, and the
     * handler builds the canvas.
     */
    private void compressPics() {
        if (mIndex < mPicList.size()) {
            if (mPicList.get(mIndex).endsWith(".gif")) {
                mCompressPicList.add(mPicList.get(mIndex));
                mIndex++;
                compressPics();
            } else {
                ImageCompressUtils.from(mContext).load(mPicList.get(mIndex)).execute(new ImageCompressUtils.OnCompressListener() {

                    @Override
                    public void onSuccess(File file) {
                        mCompressPicList.add(file.getAbsolutePath());
                        mIndex++;
                        compressPics();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCompressPicList.add(mPicList.get(mIndex));
                        mIndex++;
                        compressPics();
                    }
                });
            }
        } else {
            if (mCompressPicList.size() > 0) {
                try {
                    JSONObject json = new JSONObject(mContent);
                    JSONArray array = JsonUtils.getJSONArray(json, "data", null);
                    // picSize drops to 0 once the photos run out, and later photo slots keep their
                    // template image. Example: 2 photos and 3 slots means slot 1 gets photo 1,
                    // slot 2 gets photo 2, and slot 3 is unchanged.
                    int picSize = 1;
                    int index = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String mUpdateType = JsonUtils.getString(item, "type", "");
                        if ("photo".equals(mUpdateType)) {
                            if (picSize != 0) {
                                item.remove("image");
                                item.put("image", mCompressPicList.get(index));
                            }
                            if (index + 1 < mCompressPicList.size()) {
                                index++;
                            } else {
                                picSize = 0;
                            }
                        } else if ("text".equals(mUpdateType)) {
                            String fronts = JsonUtils.getString(item, "fontType", "");
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fronts + ".ttf");
                            // Fonts are queued only when the .ttf file is not on disk and the font
                            // is not the default one.
                            if (!file.exists() && !getString(R.string.default_font).equals(fronts)) {
                                mPuzzleFontList.add(Constants.LEKU_REFERER + fronts + ".ttf");
                                mPuzzleFontNameList.add(fronts + ".ttf");
                            }
                        }
                    }
                    mCompressImageCompleted = true;
                    // mContent is rewritten so that message 1 reads the replaced image paths.
                    mContent = json.toString();
                    mHandler.sendEmptyMessage(1);
                    JSONArray laceArray = JsonUtils.getJSONArray(json, "laces", null);
                    if (laceArray != null) {
                        for (int i = 0; i < laceArray.length(); i++) {
                            JSONObject obj = laceArray.getJSONObject(i);
                            String downloadUrl = JsonUtils.getString(obj, "download", null);
                            if (!Utils.hasDownload(downloadUrl)) {
                                mDownloadPaintList.add(downloadUrl);
                            }
                        }
                    }
                    downFonts();
                    downloadPaints();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads queued fonts one at a time; each completion or error advances the cursor and
     * recurses, so one failed font does not block the rest. Each download runs on its own new
     * single-thread executor. After the last entry, message 2 applies the fonts.
     */
    private void downFonts() {
        if (mFontIndex < mPuzzleFontList.size()) {
            String url = mPuzzleFontList.get(mFontIndex);
            String name = mPuzzleFontNameList.get(mFontIndex);
            if (!TextUtils.isEmpty(url)) {
                DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(url, mContext, name);
                downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void setProgress(int progress) {

                    }

                    @Override
                    public void setMaxProgress(int maxProgress) {

                    }

                    @Override
                    public void onComplete() {
                        mFontIndex++;
                        downFonts();
                    }

                    @Override
                    public void onError() {
                        mFontIndex++;
                        downFonts();
                    }
                });
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Binds every view and reads the launch extras. It then draws the canvas, or opens guest mode
     * when neither content nor rate was passed, builds the progress dialog and tab strip, and
     * attaches all listeners. The findViewById lookups here replace any earlier bindings, so these
     * ids are the ones in effect.
     */
    private void initView() {

        upAnimation.setDuration(150);
        downAnimation.setDuration(150);

        suspendingView = (RelativeLayout) findViewById(R.id.suspending_layout);
        mRootLayout = (AdjustSizeLinearRelativeLayout) findViewById(R.id.root_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mFinsih = (ImageView) findViewById(R.id.finish);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mLaceParentLayout = (FrameLayout) findViewById(R.id.lace_layout_parent);
        mLaceLayout = (LaceParentLayout)findViewById(R.id.lace_layout);
        mBgImg = (ImageView) findViewById(R.id.bgImg);

        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_linearlayout);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.bottom_indicator);

        mConfirm = (ImageView) findViewById(R.id.confirm);

        mTextEdit = (EditText) findViewById(R.id.text_edit);
        mTextEditLayout = findViewById(R.id.text_edit_layout);
        mText = (TextView) findViewById(R.id.text);

        mStickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
        mStickerScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.sticker_scrollIndicatorView);
        mHideSticker = (ImageView) findViewById(R.id.hide_sticker);
        mStickerViewPager = (ViewPager) findViewById(R.id.sticker_viewPager);
        mCutoutLayout = (RelativeLayout) findViewById(R.id.cutout_layout);

        mBgLayout = (LinearLayout) findViewById(R.id.bg_layout);
        mBgScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.bg_scrollIndicatorView);
        mHideBg = (ImageView) findViewById(R.id.hide_bg);
        mBgViewPager = (ViewPager) findViewById(R.id.bg_viewPager);

        mPaintHide = (ImageView) findViewById(R.id.paint_hide);
        mPaintLayout = (LinearLayout) findViewById(R.id.paint_layout);
        mPaintIndicatorView = (ScrollIndicatorView) findViewById(R.id.paint_indicator);
        mPaintViewPager = (ViewPager) findViewById(R.id.paint_viewpager);

        mDiaryTextBottomLayout = (LinearLayout) findViewById(R.id.diary_text_bottom_layout);
        mTextPropertyBoard = (LinearLayout) findViewById(R.id.diary_text_layout);
        mDiaryTextKeyboard = (ImageView) findViewById(R.id.diary_text_keyboard);
        mDiaryTextFont = (ImageView) findViewById(R.id.diary_text_font);
        mDiaryTextColor = (ImageView) findViewById(R.id.diary_text_color);
        mDiaryTextDelSize = (ImageView) findViewById(R.id.diary_text_delsize);
        mDiaryTextAddSize = (ImageView) findViewById(R.id.diary_text_addsize);
        mDiaryTextConfirm = (TextView) findViewById(R.id.diary_text_confirm);
        mBottomTextLayout = (RelativeLayout) findViewById(R.id.bottom_text_layout);
        mColorLayout = (LinearLayout) findViewById(R.id.color_layout);
        mColorRecyclerView = (RecyclerView) findViewById(R.id.text_color_recyclerview);
        mFontGridView = (GridView) findViewById(R.id.font_gridview);
        mShadowColorRecyclerview = (RecyclerView) findViewById(R.id.shadow_color_recyclerview);
        mBoldImg = (ImageView) findViewById(R.id.bold_img);

        mRootBoard = findViewById(R.id.root_board);

        mGuestLayout = findViewById(R.id.layout_guest);
        mGuestChange = findViewById(R.id.guest_change);
        mGuestConfirm = findViewById(R.id.guest_confirm);
        mGuestClose = findViewById(R.id.guest_close);
        mSpecialRoot = (LinearLayout) findViewById(R.id.ll_special_root);
        mSpecialLL = (LinearLayout) findViewById(R.id.ll_special);
        mSpecialTV = (TextView) findViewById(R.id.tv_special);
        mTvFavorites = (TextView) findViewById(R.id.tv_favorites);

        mLaceEditLayout = (RelativeLayout) findViewById(R.id.lace_size_layout);
        mLaceSeekbar = (LaceSeekbar) findViewById(R.id.seekbar);
        mLockTransparent = (ImageView) findViewById(R.id.lock_transparent);
        mCurLaceImg = (ImageView) findViewById(R.id.cur_lace_img);
        mLaceConfirm = (TextView) findViewById(R.id.lace_confirm);
        mLaceEdit = (TextView) findViewById(R.id.paint_edittext);
        mLaceConfirm.setOnClickListener(this);
        mLaceEdit.setOnClickListener(this);
        mAlphaDetailLayout = (RelativeLayout) findViewById(R.id.alpha_detail_layout);
        mAlphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekbar);
        mAlphaCountTV = (TextView) findViewById(R.id.tv_alpha_count);


        mCutoutBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mFreeLayout = (RelativeLayout) findViewById(R.id.free_layout);
        mShapeLayout = (RelativeLayout) findViewById(R.id.shape_layout);
        mAlphaLayout = (RelativeLayout) findViewById(R.id.alpha_layout);
        mTvFree = (TextView) findViewById(R.id.tv_free);
        mTvShape = (TextView) findViewById(R.id.tv_shape);
        mTvAlpha = (TextView) findViewById(R.id.tv_alpha);
        mIvAlpha = (ImageView) findViewById(R.id.iv_alpha);
        mIvShape = (ImageView) findViewById(R.id.iv_shape);
        mIvFree = (ImageView) findViewById(R.id.iv_free);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // The click-catching board behind the canvas is stretched to the full screen height, so
        // taps anywhere outside the items reach onClickRootBoard.
        mRootBoard.getLayoutParams().height = CommonUtils.getScreenHeight(this);

        // Launch extras: rate, layout JSON, picked pictures, flow type, campaign id, one start
        // image, the default alpha (1.0 when absent) and the caller tag.
        mRate = getIntent().getStringExtra("rate");
        mContent = getIntent().getStringExtra("content");
        mPicList = getIntent().getStringArrayListExtra("pic");
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mImg = getIntent().getStringExtra("singleimg");
        mAlpha= getIntent().getFloatExtra("alpha", 1.0f);
        mFrom = getIntent().getStringExtra("from");

        if (CollectionUtils.isNotEmpty(mPicList)) {
            mImageCount = mPicList.size();
        } else {
            mImageCount = 0;
        }

        // With no content and no rate, the screen opens in guest mode: editing controls are hidden
        // and quick templates are fetched for the picture count. onLoadKusisuSuccess then draws
        // the first one.
        if (TextUtils.isEmpty(mContent) && TextUtils.isEmpty(mRate)) {
            mGuestLayout.setVisibility(View.VISIBLE);
            mSpecialRoot.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mFinsih.setVisibility(View.GONE);
            getGuestTemplete();
        } else {
            mGuestLayout.setVisibility(View.GONE);
            mSpecialRoot.setVisibility(View.VISIBLE);
            drawUI();
        }


        // Runs after drawUI has already sized the canvas. drawUI builds items only through posted
        // handler messages, and those run after init returns, so this call removes nothing they
        // add.
        initRootView();

        // The single start image is used only when no picture list was passed.
        if (mImg != null && mPicList == null) {
            loadPic(mImg);
        }
        // 初始化Dialog
        mProgressDialog = new Dialog(this, R.style.progress_dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.pps_dialog_layout, null);
        ImageView imageView = (ImageView) root.findViewById(R.id.loading_view);
        Glide.with(this).load(R.drawable.dialog_loading).asGif().into(imageView);
        mProgressDialog.setContentView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialogText = (TextView) mProgressDialog.findViewById(R.id.loading_text);

        // Label order matches icons and the tab-selection switch below.
        strs = new String[]{getString(R.string.image), getString(R.string.background), getString(R.string.sticker),
                getString(R.string.text), getString(R.string.lace)};

        mScrollIndicatorView.setAdapter(new TabAdapter());
        mScrollIndicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                switch (select) {
                    case 0:// 选择图片
                        selectPic(1);
                        break;

                    case 1:// 选择背景
                        clickBgTab();
                        break;

                    case 2:// 选择贴纸
                        clickStickerTab();
                        break;

                    case 3:// 添加文字
                        addTextView();
                        showEditText(true);
                        break;

                    case 4://涂鸦
                        clickPaint();
                        break;

                    default:
                        break;
                }
            }

        });

        mBack.setOnClickListener(this);
        mFinsih.setOnClickListener(this);
        mHideSticker.setOnClickListener(this);
        mHideBg.setOnClickListener(this);
        mPaintHide.setOnClickListener(this);
        mRootBoard.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mGuestClose.setOnClickListener(this);
        mGuestChange.setOnClickListener(this);
        mGuestConfirm.setOnClickListener(this);
        mSpecialLL.setOnClickListener(this);
        mFreeLayout.setOnClickListener(this);
        mShapeLayout.setOnClickListener(this);
        mAlphaLayout.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        initFontLayout();
        // Every edit in the text box is pushed straight into the selected text item.
        mTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        initKeyboardListener();
        initLaceListener();
        mLaceLayout.setOnLaceTouchListener(new LaceParentLayout.OnLaceTouchListener() {
            @Override
            public void laceTouch(MotionEvent event) {
                laceLayoutTouch(event);
            }
        });
    }
    /**
     * Opens the EasyPhotos album without a camera button, with GIFs allowed and the app's
     * FileProvider authority. The result returns under the given request code: 1 adds a new photo
     * and 2 replaces the photo at mImageIndex.
     */
    private void selectPic(int request) {
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                .setGif(true)//设置是否支持显示gif
                .setFileProviderAuthority(getPackageName() + ".fileProvider")//设置FileProvider路径
                .start(request);
    }

    /**
     * Maps lace seekbar progress to mLaceScale as progress/10 with one decimal. Example: progress
     * 7 gives 0.7. Progress 0 is pushed back to 1, giving 0.1. US symbols make the formatter write
     * "0.7" rather than "0,7", which parseDouble could not read.
     */
    private void initLaceListener() {
        mLaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    // setProgress re-enters this callback with 1, which recomputes the same 0.1.
                    mLaceSeekbar.setProgress(1);
                    NumberFormat numberFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    mLaceScale = Double.parseDouble(numberFormat.format(0.1));
                } else {
                    mLaceSeekbar.setProgress(progress);
                    NumberFormat numberFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    mLaceScale = Double.parseDouble(numberFormat.format(progress / 10.0));
                }
                if (lacePreview != null) {
                    lacePreview.start((float) mLaceScale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // The preview scales the first sign icon of the current package. If the icon
                // cannot be loaded, no preview is made and the progress callback skips the preview
                // step.
                Bitmap icon = LaceLayout.getIcon(PuzzleActivity.this, Constants.PPS_SD_DOWNLOAD + mPaintPath, imageSigns.get(0));
                if(icon ==null){
                    return;
                }
                lacePreview = new LacePreview(PuzzleActivity.this, icon, mCurLaceImg);
                lacePreview.start((float) mLaceScale);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (lacePreview != null) {
                    lacePreview.stop();
                    lacePreview = null;
                }
            }
        });
    }

    /**
     * Draws strokes while lace mode is on. Each ACTION_DOWN starts a new LaceLayout appended to
     * the canvas, ACTION_MOVE adds spaced points, and ACTION_UP commits the line or drops a stroke
     * too short to keep. largeOrEqual records whether the current line already has points, and it
     * is read before ACTION_DOWN replaces laceLayout.
     */
    public void laceLayoutTouch(MotionEvent event) {
        if(mIsUseLace) {
            boolean largeOrEqual = false;
            //当前线条是否已有点
            if (laceLayout != null) {
                points = laceLayout.getCurrentLine().getPoints();
                if (points == null || points.isEmpty()) {
                    largeOrEqual = false;
                } else {
                    largeOrEqual = true;
                }
            }
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The undo counter rises with every stroke, so laceDelete can remove this
                    // session's strokes from the top of the canvas.
                    mLaceDeleteIndex++;
                    laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                    mPointList = new ArrayList<>();
                    laceLayout.setDiaryItemViewListener(this);
                    mRootView.addView(laceLayout);
                    mLaceEdit.setSelected(true);
                    mCanLanceDelete = true;

                    laceLayout.setDownloadUrl(mLaceDownloadUrl);
                    m_z_index ++;

                    if (laceType == 0) {
                        laceLayout.setType(0);
                        laceLayout.setScale(mLaceScale);
                        laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD + mPaintPath);
                        laceLayout.setImagePaint(imageSigns);
                    } else if (laceType == 1) {
                        laceLayout.setType(1);
                        laceLayout.setScale(mLaceScale);
                        PenLine mPenLine = new PenLine();
                        mPenLine.setLightColor(lightcolor);
                        laceLayout.setLightPen(mPenLine);
                    } else if (laceType == 2) {
                        laceLayout.setType(2);
                        laceLayout.setScale(mLaceScale);
                        laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD + mPaintPath);
                        laceLayout.setImagePaint(imageSigns);
                    }
                    // Points are shifted by half the layout size so an icon is centered under the
                    // finger; type 2 uses the raw touch point. Example: size 40 and a touch at
                    // (100, 100) store (80, 80). mPointList keeps (80, 80) for type 0, (60, 60)
                    // for type 1 after a second shift, and (100, 100) for type 2.
                    Point point = new Point(event.getX() - laceLayout.getSize() / 2, event.getY() - laceLayout.getSize() / 2);
                    if (laceType == 2) {
                        point = new Point(event.getX(), event.getY());
                    }

                    if (laceType == 2 || laceType == 0) {
                        mPointList.add(point);
                    }else{
                        mPointList.add(new Point(point.getX() - laceLayout.getSize() / 2, point.getY() - laceLayout.getSize() / 2));
                    }

                    // Each stroke starts a fresh point list whose first point is the touch-down
                    // point.
                    laceLayout.getCurrentLine().setPoints(new ArrayList<Point>());
                    laceLayout.getCurrentLine().getPoints().add(point);
                    // A pen line's path begins at the delete-icon width, inside the layout's
                    // border.
                    if (laceLayout.getCurrentLine().lightPen != null) {
                        laceLayout.getCurrentLine().lightPen.mPath = new Path();
                        laceLayout.getCurrentLine().lightPen.mPath.moveTo(laceLayout.getDelDrawableWidth(), laceLayout.getDelDrawableWidth());
                    }
                    laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Point point1 = new Point(event.getX() - laceLayout.getSize() / 2, event.getY() - laceLayout.getSize() / 2);
                    if (laceType == 2) {
                        point1 = new Point(event.getX(), event.getY());
                    }
                    // The last stored point is the spacing reference; with no points it stays at
                    // 0.
                    float startX = 0;
                    float startY = 0;
                    if (largeOrEqual) {
                        startX = points.get(points.size() - 1).getX();
                    }
                    if (largeOrEqual) {
                        startY = points.get(points.size() - 1).getY();
                    }
                    // Type 2 draws a straight band. Its list keeps the first point and replaces
                    // the end point on each move. Example: after down it holds [p0], the first
                    // move gives [p0, p1], and the next gives [p0, p2].
                    if (laceType == 2) {
                        if (points.size() > 1) {
                            points.remove(points.get(points.size() - 1));
                        }
                        points.add(point1);
                        if (mPointList.size() > 1) {
                            mPointList.remove(mPointList.get(mPointList.size() - 1));
                        }
                        mPointList.add(point1);
                        laceLayout.initExtraViews(mPointList);
                        laceLayout.postInvalidate();
                    } else if (laceType == 1) {
                        if (Math.abs(startX - event.getX()) > laceLayout.getSize()
                                || Math.abs(startY - event.getY()) > laceLayout.getSize()) {
                            points.add(point1);
                            mPointList.add(new Point(point1.getX() - laceLayout.getSize() / 2, point1.getY() - laceLayout.getSize() / 2));
                            if (laceLayout.getCurrentLine().lightPen != null && laceLayout.getCurrentLine().lightPen.mPath != null) {
                                List<Float> listXd = new ArrayList<>();
                                for (Point p : points) {
                                    listXd.add(p.getX());
                                }
                                float minX = getMinValue(listXd);
                                List<Float> listYd = new ArrayList<>();
                                for (Point p : points) {
                                    listYd.add(p.getY());
                                }
                                float minY = getMinValue(listYd);
                                laceLayout.getCurrentLine().lightPen.mPath.reset();
                                for (int i = 0; i < points.size(); i++) {
                                    if (i == 0) {
                                        laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                        laceLayout.getCurrentLine().lightPen.mPath.moveTo((points.get(i).getX() - minX + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2), (points.get(i).getY() - minY + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2));
                                    } else {
                                        laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i - 1).getX() - minX + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2,
                                                points.get(i - 1).getY() - minY + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2,
                                                (points.get(i).getX() - minX + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2 + points.get(i - 1).getX() - minX + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2) / 2,
                                                (points.get(i).getY() - minY + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2 + points.get(i - 1).getY() - minY + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2) / 2);
                                    }
                                }
                            }
                            laceLayout.initExtraViews(mPointList);
                            laceLayout.postInvalidate();
                        }
                    } else {
                        if (Math.abs(startX - point1.getX()) > laceLayout.getSize()
                                || Math.abs(startY - point1.getY()) > laceLayout.getSize()) {
                            points.add(point1);
                            mPointList.add(point1);
                            laceLayout.initExtraViews(mPointList);
                            laceLayout.postInvalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Point point2 = new Point(event.getX() - laceLayout.getSize() / 2, event.getY() - laceLayout.getSize() / 2);
                    if (laceType == 2) {
                        point2 = new Point(event.getX(), event.getY());
                    }
                    float startX2 = 0;
                    float startY2 = 0;
                    if (largeOrEqual) {
                        startX2 = points.get(points.size() - 1).getX();
                    }
                    if (largeOrEqual) {
                        startY2 = points.get(points.size() - 1).getY();
                    }

                    // A final point is added only if the finger ended more than one size away from
                    // the last point.
                    if (Math.abs(startX2 - event.getX()) > laceLayout.getSize()
                            || Math.abs(startY2 - event.getY()) > laceLayout.getSize()) {
                        points.add(point2);
                        if(laceType == 2 || laceType == 0){
                            mPointList.add(point2);
                        }else{
                            mPointList.add(new Point(point2.getX() - laceLayout.getSize() / 2, point2.getY() - laceLayout.getSize() / 2));
                        }
                    }

                    // Strokes of type 1 or 2 with one point or fewer are removed and their undo
                    // count returned, so a tap leaves nothing; type 0 keeps a single stamped icon.
                    if (points.size() <= 1 && laceType != 0) {
                        mRootView.removeView(laceLayout);
                        mLaceDeleteIndex--;
                    } else {
                        if (laceLayout.getCurrentLine().lightPen != null && laceLayout.getCurrentLine().lightPen.mPath != null) {
                            List<Float> listX = new ArrayList<>();
                            for (Point p : points) {
                                listX.add(p.getX());
                            }
                            float minX1 = getMinValue(listX);
                            List<Float> listY = new ArrayList<>();
                            for (Point p : points) {
                                listY.add(p.getY());
                            }
                            float minY1 = getMinValue(listY);
                            laceLayout.getCurrentLine().lightPen.mPath.reset();
                            for (int i = 0; i < points.size(); i++) {
                                if (i == 0) {
                                    laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                    laceLayout.getCurrentLine().lightPen.mPath.moveTo((points.get(i).getX() - minX1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2), (points.get(i).getY() - minY1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2));
                                } else {
                                    laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i - 1).getX() - minX1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2,
                                            points.get(i - 1).getY() - minY1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2,
                                            (points.get(i).getX() - minX1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2 + points.get(i - 1).getX() - minX1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2) / 2,
                                            (points.get(i).getY() - minY1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2 + points.get(i - 1).getY() - minY1 + laceLayout.getDelDrawableWidth() / 2 + laceLayout.getSize() / 2) / 2);
                                }
                            }
                        }

                        // The finished line moves into the layout's committed lines, which
                        // getLaces saves. A fresh current line copies signs, scale, type and pen
                        // settings, without points, for any later drawing on this layout.
                        laceLayout.getLines().add(laceLayout.getCurrentLine());
                        LaceLine line = new LaceLine(mContext);
                        line.setPoints(null);
                        line.setSigns(laceLayout.getCurrentLine().getSigns());
                        line.setScale(laceLayout.getCurrentLine().getScale());
                        line.setType(laceLayout.getCurrentLine().getType());
                        if (laceLayout.getCurrentLine().lightPen != null) {
                            line.lightPen = new PenLine();
                            line.lightPen.lightAlpha = laceLayout.getCurrentLine().lightPen.getLightAlpha();
                            line.lightPen.lightWidth = laceLayout.getCurrentLine().lightPen.getLightWidth();
                            line.lightPen.lightShape = laceLayout.getCurrentLine().lightPen.getLightShape();
                            line.lightPen.lightColor = laceLayout.getCurrentLine().lightPen.getLightColor();
                        }
                        laceLayout.mCurrentLine = line;
                        laceLayout.initExtraViews(mPointList);
                        laceLayout.postInvalidate();
                    }
                    break;
            }
        }
    }
    /**
     * Sorts the caller's list in place and returns its first element. An empty list makes get(0)
     * throw.
     */
    public float getMinValue(List<Float> list) {
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * When the soft keyboard appears, the text style panel is hidden 300 ms later so the two do
     * not overlap.
     */
    private void initKeyboardListener() {
        mRootLayout.setOnClickListener(this);
        mRootLayout.setSoftKeyBoardListener(new AdjustSizeLinearRelativeLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int height) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBottomTextLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }

            @Override
            public void keyBoardInvisable(int height) {
            }
        });
    }

    /**
     * Sizes the canvas, then loads content. With picked photos, compressPics does the rest.
     * Otherwise missing fonts and stroke packages are queued, message 1 is posted to build items,
     * and the downloads start. Message 1 is therefore queued before message 2 or 8 can be sent, so
     * the items exist when fonts and strokes are applied.
     */
    private void drawUI() {
        initRootView();
        if (CollectionUtils.isNotEmpty(mPicList)) {
            compressPics();
        } else {
            JSONObject jsObject = null;
            try {
                jsObject = new JSONObject(mContent);
                JSONArray objectArray = JsonUtils.getJSONArray(jsObject, "data", null);
                if (objectArray != null) {
                    for (int i = 0; i < objectArray.length(); i++) {
                        JSONObject json = objectArray.getJSONObject(i);
                        String type = JsonUtils.getString(json, "type", "");
                        if("text".equals(type)){
                            String mFontType = JsonUtils.getString(json, "fontType", "");
                            File file = new File(Constants.PPS_SD_DOWNLOAD + mFontType + ".ttf");
                            if(!file.exists()) {
                                if (!getString(R.string.default_font).equals(mFontType)) {
                                    mPuzzleFontList.add(Constants.LEKU_REFERER + mFontType + ".ttf");
                                    mPuzzleFontNameList.add(mFontType + ".ttf");
                                }
                            }
                        }
                    }
                }
                JSONArray paintArray = JsonUtils.getJSONArray(jsObject, "laces", null);
                if(paintArray != null){
                    for (int i = 0; i < paintArray.length(); i++) {
                        JSONObject json = paintArray.getJSONObject(i);
                        String downloadPaint = JsonUtils.getString(json, "download", null);
                        if (!Utils.hasDownload(downloadPaint)) {
                            mDownloadPaintList.add(downloadPaint);
                        }
                    }
                }
                mHandler.sendEmptyMessage(1);
                downFonts();
                downloadPaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads queued stroke packages one at a time, advancing on completion or error. Message 8
     * draws the saved strokes once the queue is empty or used up, or at an entry with an empty
     * URL.
     */
    private void downloadPaints(){
        if (!CollectionUtils.isEmpty(mDownloadPaintList)) {
            if (mDownPaintIndex < mDownloadPaintList.size()) {
                String paintUrl = mDownloadPaintList.get(mDownPaintIndex);
                if (!TextUtils.isEmpty(paintUrl)) {
                    DownLoaderTask downLoaderTask = new DownLoaderTask(paintUrl, this, true);
                    downLoaderTask.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void setMaxProgress(int progress) {

                        }

                        @Override
                        public void setProgress(int progress) {

                        }

                        @Override
                        public void onComplete() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }

                        @Override
                        public void onError() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }
                    });
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    downLoaderTask.executeOnExecutor(executorService);
                }else{
                    mHandler.sendEmptyMessage(8);
                }
            }else{
                mHandler.sendEmptyMessage(8);
            }
        }else{
            mHandler.sendEmptyMessage(8);
        }

    }
    /**
     * Replaces the selected text while keeping its size, color, font, shadow and bold setting. An
     * empty box shows "请输入文字" in the item, and setEditText turns that text back into an empty box.
     */
    private void changeText(CharSequence s) {
        if (null != mCurrentView && mCurrentView instanceof CustomDragTextView) {
            int bgColor = ((CustomDragTextView) mCurrentView).getFontColor();
            int fontSize = ((CustomDragTextView) mCurrentView).getFontSize();
            String fontType = ((CustomDragTextView) mCurrentView).getFontType();
            int mShadow = ((CustomDragTextView) mCurrentView).getShadowColor();
            boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
            if (mCurrentView instanceof CustomDragTextView) {
                String newText = s.toString();
                if (TextUtils.isEmpty(newText)) {
                    newText = "请输入文字";
                }
                ((CustomDragTextView) mCurrentView).setText(newText, fontSize, bgColor, fontType, mShadow, isBold);
            }
        }
    }


    /**
     * Sets up the color grid (three rows, scrolling sideways), the shadow strip, the font grid and
     * the text-panel buttons, including press-and-hold repeating for the size buttons.
     */
    private void initFontLayout() {
        mTextColorAdapter = new TextColorAdapter(mContext, mColors);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorRecyclerView.setLayoutManager(gridLayoutManager);

        mColorRecyclerView.setAdapter(mTextColorAdapter);

        mTextColorAdapter.setOnColorClickListenet(new TextColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position) {
                // The callback value is a color resource id, resolved to a color value before use.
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
        // Shadow entries 1 to 13 pair each color resource with its sample image, after the "no
        // shadow" entry 0.
        for (int i = 0; i < 13; i++) {
            mShadowList.add(new TextShadowItem(mShadowColors[i], mShadowImgs[i], false));
        }
        mTextShadowAdapter = new TextShadowAdapter(mContext, mShadowList);
        mTextShadowAdapter.setOnClickListener(new TextShadowAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Single selection: only the clicked entry is marked used. Entry 0 sets shadow
                // color 0, which onClickTextColor reads back as "no shadow".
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
                // Marks the clicked font as the only one used, applies it to a selected text item,
                // remembers it for the next new text, and reports the choice to StatisticsUtils.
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
                        mHandler.sendEmptyMessageDelayed(4, 0);
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_selected);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeMessages(4);
                        if (mCurrentView instanceof CustomDragTextView) {
                            if (((CustomDragTextView) mCurrentView).getFontSize() <= 10) {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_not);
                            } else {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Same press-and-hold scheme for growing, with message 3 and the disabled icon at size 100
        // or above.
        mDiaryTextAddSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(3, 0);
                    mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize_selected);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.removeMessages(3);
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
     * Keeps child 0 of the canvas and removes all others, then sizes the canvas for mRate. Example
     * on a 1080x1920 screen at density 3: "1:1" gives 990x990 with mTop 390. "3:4" gives 990x1320.
     * "9:16" gives height 1920 - 531 = 1389, width 1389 * 9 / 16 = 781 and mLeft (1080 - 781) / 2
     * = 149. An unknown rate leaves the size and offsets unchanged.
     */
    private void initRootView() {
        //动态设置画板大小
        mRootView.removeViews(1, mRootView.getChildCount() - 1);
        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        if ("1:1".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.height = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.topMargin = DensityUtil.dip2px(130);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(130);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("4:3".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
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
            mRootViewParams.width = mRootViewParams.height * 9 / 16;
            mRootViewParams.topMargin = DensityUtil.dip2px(70);
            mLeft = (mWidth - mRootViewParams.width) / 2;
            mTop = DensityUtil.dip2px(70);
            mRootView.setLayoutParams(mRootViewParams);

        }
        // The stroke overlay gets the same params object, so it tracks the canvas.
        mLaceParentLayout.setLayoutParams(mRootViewParams);
    }

//Tab点击事件，设置动画
    private void clickBgTab() {
        modifyRootView(mBgLayout);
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

    /**
     * The paint pager is created on the first open only; its two tabs are fixed and need no
     * request.
     */
    private void clickPaint() {
        modifyRootView(mPaintLayout);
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
                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                float p = (float)progress/100;
                String alpha = decimalFormat.format(p);
                float alp = Float.parseFloat(alpha);
                ImageView imageView = customDragImageView.getImageView();

                if (imageView != null) {
                    imageView.setAlpha(alp);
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

    /**
     * The seekbar is set from the image's current alpha before the listener is attached, so
     * setProgress does not write anything back. Example: alpha 0.8 shows 80. The cast to int
     * truncates.
     */
    private void setImageAlpha() {
        if (mCurrentView instanceof CustomDragImageView) {
            float f = ((CustomDragImageView) mCurrentView).alpha;
            int alpha = (int) (f * 100);
            mAlphaSeekBar.setProgress(alpha);
            mAlphaCountTV.setText(alpha + "");
            setSeekBarListener((CustomDragImageView) mCurrentView);
        }
    }

    /**
     * 0 and 1 reset the labels of the other two choices and hide the alpha row. 2 highlights the
     * alpha label and shows the alpha row.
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
     * Slides a bottom panel in and moves the canvas up to keep it visible. "1:1" and "4:3" only
     * move. "3:4" and "9:16" also shrink. Example for "9:16" at 1920 px height and density 3:
     * 257dp is 771 px, the target height is 1149, and the target width is 1149 * 0.5625 = 646. The
     * canvas is 781x1389, so both scales come out near 0.827.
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
        // Despite its name, width is the target height: screen height minus the panel allowance.
        int width = mHeight - DensityUtil.dip2px(diaryHeight);
        int height = mHeight - DensityUtil.dip2px(diaryHeight);
        int h = mWidth;
        if (rate != 1.0f) {
            h = (int) (height * rate);
        }
        int tempWidth = mRootView.getWidth();
        int tempHeight = mRootView.getHeight();
        mWidthScale = (float) h / tempWidth;
        mHeightScale = (float) width / tempHeight;
        if (diaryHeight == 0) {
            mWidthScale = 1.0f;
            mHeightScale = 1.0f;
            // distance is 192dp minus the gap between the canvas bottom and the tab bar. For
            // shrinking ratios, half the height lost by shrinking is added to the gap first.
            distance = DensityUtil.dip2px(192) - (b[1] - mRootView.getHeight() - a[1]);
        } else {
            distance = DensityUtil.dip2px(192) - (b[1] - mRootView.getHeight() - a[1] + (mRootView.getHeight() - width) / 2);
        }
        Log.d("PuzzleActivity", "mRootView distance:" + distance + "-" + DensityUtil.dip2px(distance) + "-" + width);
        // The header group, the panel (rising from 227dp below), the canvas scale and the stroke
        // overlay scale all animate together for 300 ms.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(suspendingView, "translationY", new float[]{0.0f, -distance});
        ObjectAnimator translationY2 = ObjectAnimator.ofFloat(layout, "translationY", new float[]{DensityUtil.dip2px(227), 0.0f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mRootView, "scaleX", new float[]{1.0f, mWidthScale});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mRootView, "scaleY", new float[]{1.0f, mHeightScale});
        ObjectAnimator animLaceScaleX = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", new float[]{1.0f, mWidthScale});
        ObjectAnimator animLaceScaleY = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", new float[]{1.0f, mHeightScale});
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.setDuration(300);
        setAnim.play(translationY).with(translationY2).with(scaleX).with(scaleY).with(animLaceScaleX).with(animLaceScaleY);
        layout.setVisibility(View.VISIBLE);
        setAnim.start();
    }


//获取贴图
    private void getStickerCate() {
        // Errors are only printed, so the list stays empty and clickStickerTab tries again on the
        // next open.
        RetrofitHelper.getPPSServiceApi().getStickerCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stickerCateEntity -> {
                    if ("0".equals(stickerCateEntity.busCode)) {
                        if (stickerCateEntity.cateList != null && stickerCateEntity.cateList.size() > 0) {
                            mStickerCateList.clear();
                            mStickerCateList.addAll(stickerCateEntity.cateList);
                            mStickerTabFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }, throwable -> throwable.printStackTrace());

    }

    //======================================view 结束=====================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mTextEditLayout.getVisibility() == View.VISIBLE){
                    mTextEditLayout.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                String newSign = MD5Utils.encode(getPuzzleData().toString());
                if (!isContentChanged(newSign)) {   //判断用户是否编辑拼图，如果编辑了，显示提示框提示用户是否保存
                    finish();
                    return true;
                }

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
     * Longest GIF duration over the background and all image items, 0 when there is none. The
     * render uses it as its length.
     */
    private int getMaxGifTime() {
        long maxTime = 0;
        if (mBgPic.endsWith(".gif")) {
            maxTime = Utils.getGifTime(mBgPic);
        }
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
        ObjectAnimator mHeaderMoveAnim = ObjectAnimator.ofFloat(suspendingView, "translationY", -distance, 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(showingView, "translationY", 0, DensityUtil.dip2px(227));
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mRootView, "scaleX", mWidthScale, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mRootView, "scaleY", mHeightScale, 1);
        ObjectAnimator animatorXLace = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", mWidthScale, 1);
        ObjectAnimator animatorYLace = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", mHeightScale, 1);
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
        mCanLanceDelete = false;
        mLaceEdit.setSelected(false);
    }

    /**
     * Dispatches clicks by view id; ids not listed do nothing.
     */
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
     * Leaves lace mode; strokes already drawn stay on the canvas.
     */
    private void onClickLaceConfirm() {
        mLaceLayout.setInLaceMode(false);
        mIsUseLace = false;
        Constants.LACE_MODE = false;
        mLaceEditLayout.setVisibility(View.GONE);
    }

    /**
     * Flips bold on the selected text item and shows the matching icon.
     */
    private void onClickTextBold() {
        if (mCurrentView instanceof CustomDragTextView) {
            boolean isBold = !((CustomDragTextView) mCurrentView).getIsBold();
            mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected) : getResources().getDrawable(R.mipmap.bold));
            ((CustomDragTextView) mCurrentView).setIsBold(isBold);
        }
    }

    /**
     * Toggles the color panel. An open one slides down by the panel height and hides at the end. A
     * closed one either swaps in over an open font grid, or is posted after hiding the keyboard,
     * then slides up. Either way the palette, shadow strip and bold icon are then synced to the
     * selected text item.
     */
    private void onClickTextColor() {
        MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体颜色");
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
            if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                mColorLayout.setVisibility(View.VISIBLE);
                mFontGridView.setVisibility(View.GONE);
            } else {
                CommonUtils.hideKeybord(mTextEdit);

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
        if (mCurrentView instanceof CustomDragTextView) {
            int color = ((CustomDragTextView) mCurrentView).getFontColor();
            mTextColorAdapter.setTextColor(color);
            mTextColorAdapter.notifyDataSetChanged();

            // The stored shadow is a color value, not a position: 0 selects entry 0, and other
            // values are matched against each entry's resolved color.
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

    /**
     * Toggles the font grid like onClickTextColor toggles colors. The font list is requested on
     * the first open and fills in when the reply arrives.
     */
    private void onClickTextFont() {
        MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体");
        if (mFontList.size() == 0) {
            getFontData();
        }
        Log.d("PuzzleActivity", "diary_text_font onclick");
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
     * Sends the selected photo's original file and its current shape to PhotoCutActivity under
     * request 7; the result is handled like a free cut.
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
     * Tapping empty board closes panels and deselects all items. With the text panel hidden, the
     * text UI resets at once; otherwise the reset runs when the slide-down animation ends. The
     * selection is cleared in both cases.
     */
    private void onClickRootBoard() {
        hideBottomPanel();
        resetAllViewEditable();
        if (mBottomTextLayout.getVisibility() == View.GONE) {
            hideEditText();
            mBottomTextLayout.setVisibility(View.GONE);
            mColorLayout.setVisibility(View.GONE);
            mFontGridView.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mCurrentView = null;
        } else {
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
     * Saving needs a logged-in user and storage write permission before doFinish runs.
     */
    private void onClickFinish() {
        if (Utils.isLoginAndIntent(PuzzleActivity.this)) {
            PermissionsUtils.checkPermissions(this, () -> {
                doFinish();
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * On success, the local custom entry goes in first, then the server categories, so the custom
     * tab is always position 0.
     */
    private void getBgCate() {
        RetrofitHelper.getPPSServiceApi().getBgCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgCateEntity -> {
                    if ("0".equals(bgCateEntity.busCode)) {
                        if (bgCateEntity.cateList != null && bgCateEntity.cateList.size() > 0) {
                            mBgCateList.clear();
                            loadCustomBg();
                            mBgCateList.addAll(bgCateEntity.cateList);
                            mBgTabFragmentAdapter.notifyDataSetChanged();
                        }
                    }
                }, e -> e.printStackTrace());
    }


    /**
     * A locally built category with a fixed cid and the label "自定义"; it is not loaded from the
     * server.
     */
    private void loadCustomBg() {
        BgCateEntity.DataBean dataBean = new BgCateEntity.DataBean();
        dataBean.cid = "12345678";
        dataBean.desc = "自定义";
        mBgCateList.add(dataBean);
    }

    /**
     * Saves only when the network is up, a special is chosen and the data differs from the last
     * save. All items leave edit mode first so their frames stay out of the render. If any GIF is
     * present, the user picks video or GIF and the render runs on a new thread for the longest GIF
     * time. Otherwise a static image renders with length -1.
     */
    private void doFinish(){
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
            return ;
        }
        if (mSpecialBean == null){
            CustomToask.showToast(getString(R.string.please_select_special));
            return;
        }

        String contentStr = getPuzzleData().toString();
        if (!isContentChanged(MD5Utils.encode(contentStr))) {
            CustomToask.showToast(getString(R.string.content_same));
            return;
        }

        boolean hasGif = mBgPic.endsWith(".gif");
        Log.d("PuzzleActivity", "hasGif:" + hasGif);
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            // 退出可拖动项的编辑状态，并检查是否含有GIF图片
            if(view instanceof DragItemInterface) {
                ((DragItemInterface) view).setEditable(false);
                if (view instanceof CustomDragImageView) {
                    String tempPath = ((CustomDragImageView) view).getImagePath();
                    if (tempPath != null && tempPath.endsWith(".gif")) {
                        hasGif = true;
                    }
                }
            }
        }

        if (hasGif) {
            final ChooseGifOrVideoDialog dialog = new ChooseGifOrVideoDialog(mContext);
            dialog.show();
            dialog.setClicklistener(new ChooseGifOrVideoDialog.ClickListenerInterface() {
                @Override
                public void close() {
                    dialog.dismiss();
                }

                @Override
                public void turnVideo() {
                    MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "MP4");
                    mProgressDialog.show();
                    mDialogText.setText(getString(R.string.saving));
                    dialog.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int maxTime = getMaxGifTime();
                            Publisher.get().start(myPublishListener, mRootView,
                                    maxTime, Publisher.Type.VIDEO);

                        }
                    }).start();
                }

                @Override
                public void turnGif() {
                    MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "GIF");
                    mProgressDialog.show();
                    mDialogText.setText(getString(R.string.saving));
                    dialog.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int maxTime = getMaxGifTime();
                            Publisher.get().start(myPublishListener, mRootView,
                                    maxTime, Publisher.Type.DYNAMIC_IMAGE);
                        }
                    }).start();
                }
            });
        } else {
            mProgressDialog.show();
            mDialogText.setText(getString(R.string.saving));
            MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "静态图");
            Publisher.get().start(myPublishListener, mRootView,
                    -1, Publisher.Type.STATIC_IMAGE);
        }
    }

    /**
     * Undo removes the top child of the canvas. Each stroke's layout is appended last, so while
     * the counter is positive that child is the newest stroke. When none are left, a toast says
     * every stroke has been undone.
     */
    private void laceDelete(){
        if (mRootView.getChildCount() > 0 && mLaceDeleteIndex > 0){
            View view = mRootView.getChildAt(mRootView.getChildCount() - 1);
            mRootView.removeView(view);
            mLaceDeleteIndex--;
            if (mLaceDeleteIndex == 0){
                mLaceEdit.setSelected(false);
            }
        } else {
            CustomToask.showToast("已撤销该画笔的所有操作");
        }
    }

    /**
     * Closes the text editing panels when the 150 ms animation ends, shows the property board
     * again and hides the keyboard at once.
     */
    private void textConfirm(){
        float startValue;
        float endValue;
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE){
            startValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        } else {
            startValue = 0;
            endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        }
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        objectAnimator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mTextPropertyBoard.setVisibility(View.VISIBLE);
                mTextEditLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(150);
        animatorSet2.play(objectAnimator2).with(objectAnimator3);
        animatorSet2.start();
        CommonUtils.hideKeybord(mTextEdit);
    }

    /**
     * Like textConfirm, but returns to the main bar, ends editing of the selected text item and
     * clears the selection.
     */
    private void textBoardConfirm() {
        float startValue;
        float endValue;
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE){
            startValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        } else {
            startValue = 0;
            endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        }
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        objectAnimator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(150);
        animatorSet2.play(objectAnimator2).with(objectAnimator3);
        animatorSet2.start();
        if (mCurrentView instanceof CustomDragTextView){
            ((CustomDragTextView)mCurrentView).setEditable(false);
        }
        mCurrentView = null;
        hideEditText();//隐藏编辑框
    }

    /**
     * Same leave-or-confirm rule as the back key, without the text editor check.
     */
    private void onBackKeyDown() {
        String contentStr = getPuzzleData().toString();
        if (!isContentChanged(MD5Utils.encode(contentStr))) {
            finish();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(mContext,
                getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
        dialog.show();
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Accepts the shown guest template and brings back the normal editing controls.
     */
    private void guestConfirm() {
        mGuestLayout.setVisibility(View.GONE);
        mSpecialRoot.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mFinsih.setVisibility(View.VISIBLE);
    }

    private void guestChange() {
        getContentById();
    }

    /**
     * Appends the server font list, marking each font as downloaded when its .ttf exists and is
     * not empty, and as chosen when it matches mCurrentFont. It is called only while mFontList is
     * empty, so entries are not doubled.
     */
    private void getFontData() {
        RetrofitHelper.getPPSServiceApi()
                .getFontList(page, count, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if("0".equals(entity.busCode) && entity.fontList != null && entity.fontList.size() > 0) {
                        for (int i = 0; i < entity.fontList.size(); i++) {
                            FontListEntity.DataBean fontItem = entity.fontList.get(i);
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fontItem.ttf + ".ttf");
                            Boolean isDownLoad = false;
                            Boolean isChoose = false;
                            if (!TextUtils.isEmpty(mCurrentFont) && mCurrentFont.equals(fontItem.ttf)) {
                                isChoose = true;
                            }
                            if (file.exists() && file.length() > 0) {
                                isDownLoad = true;
                            }
                            mFontList.add(new FontListEntity.DataBean(fontItem.fid, fontItem.desc,
                                    fontItem.ttf, fontItem.img, fontItem.tips, isDownLoad, isChoose));
                        }
                        mDiaryFontAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    private void dismissDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Queues every photo item whose path + id has no non-empty upload key, then the rendered file
     * with id 0 as the last entry, and starts the chain. Example: two pending photos give keys
     * from indexes 0 and 1 and the render from index 2. A new prefix makes this save's keys
     * distinct.
     */
    private void uploadPic(String filePath) {
        mImagePaths.clear();
        // 对Item中的images进行上传
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if(view instanceof CustomDragImageView) {
                CustomDragImageView view1 = (CustomDragImageView) view;
                String picViewType = view1.getViewType();
                if("photo".equals(picViewType) && TextUtils.isEmpty(map.get(view1.getImagePath()+view.getId()))) {
                    mImagePaths.add(new UploadImageItem(view1.getImagePath(), view.getId()));
                }
            }
        }
        mImagePaths.add(new UploadImageItem(filePath, 0));
        mUploadIndexFromSave = 0;
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
        pic_name = mUploadPicNamePrefix;
        if(TextUtils.isEmpty(mToken)) { // Token为空则直接获取Token
            getToken();
        }else { // Token不为空则直接调用上传七牛接口
            uploadQiniu();
        }
    }

    /**
     * Builds the save JSON: "bg" when set, the item array and the stroke array; any failure
     * returns null.
     */
    private JSONObject getContent() {
        JSONObject content = null;
        try {
            content = new JSONObject();
            if(!TextUtils.isEmpty(mBgPic)) {
                content.put("bg", mBgPic);
            }
            content.put("data", getPuzzleData());
            content.put("laces", getLaces());
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }

    /**
     * Writes one object per committed line of every stroke layout. z_index is the layout's child
     * index, so reloading inserts it at the same place. Points are divided by the full screen
     * width; example: x 540 on a 1080 px screen saves 0.5. Sign names are written for types 0 and
     * 2, the color for type 1. An error returns an empty array.
     */
    private JSONArray getLaces() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();

            // 若该DragItem中含有LaceLayout，且Layout中有路径内容，则取相应的值
            for (int i = 0; i < mRootView.getChildCount(); ++i) {
                View laceView = mRootView.getChildAt(i);
                if(laceView instanceof LaceLayout){
                    for (int i1 = 0; i1 < ((LaceLayout) laceView).getLines().size(); ++i1) {
                        JSONObject lineObject = new JSONObject();
                        JSONArray signsArray = new JSONArray();
                        JSONObject lightPenObject = new JSONObject();
                        if (((LaceLayout) laceView).getLines().get(i1).type == 0) {

                            for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getSigns().size(); ++i2) {
                                signsArray.put(((LaceLayout) laceView).getLines().get(i1).getSigns().get(i2));
                            }
                        } else if (((LaceLayout) laceView).getLines().get(i1).type == 1) {
                            lightPenObject.put("lightColor", ((LaceLayout) laceView).getLines().get(i1).lightPen.lightColor);
                        } else if (((LaceLayout) laceView).getLines().get(i1).type == 2) {
                            for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getSigns().size(); ++i2) {
                                signsArray.put(((LaceLayout) laceView).getLines().get(i1).getSigns().get(i2));
                            }
                        }
                        JSONArray pointsArray = new JSONArray();
                        for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getPoints().size(); i2++) {
                            JSONObject pointObject = new JSONObject();
                            pointObject.put("x", ((LaceLayout) laceView).getLines().get(i1).getPoints().get(i2).getX() / mWidth);
                            pointObject.put("y", ((LaceLayout) laceView).getLines().get(i1).getPoints().get(i2).getY() / mWidth);
                            pointsArray.put(pointObject);
                        }
                        DecimalFormat df = new DecimalFormat("0.0");
                        lineObject.put("scale", Double.parseDouble(df.format(((LaceLayout) laceView).getLines().get(i1).getScale())));
                        lineObject.put("signs", signsArray);
                        lineObject.put("points", pointsArray);
                        lineObject.put("type", ((LaceLayout) laceView).getLines().get(i1).type);
                        lineObject.put("download", ((LaceLayout) laceView).getDownloadUrl());
                        lineObject.put("lightPen", lightPenObject);
                        lineObject.put("z_index", i);
                        jsonArray.put(lineObject);
                    }
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(mContext, e);
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Serializes items in child order, so z_index is stacking order. Photos use the absolute URL
     * of their upload key when one exists, else the local path; stickers keep their path. This
     * array is also hashed for change detection, so it must stay deterministic for an unchanged
     * canvas.
     */
    private JSONArray getPuzzleData() {
        JSONArray dataArray = null;
        try {
            dataArray = new JSONArray();
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                JSONObject object = new JSONObject();
                View view = mRootView.getChildAt(i);

                if(view instanceof CustomDragTextView){
                    object.put("type", ((CustomDragTextView)view).getViewType());
                    object.put("text",((CustomDragTextView)view).getContent()); //文字
                    object.put("fontType",((CustomDragTextView)view).getFontType()); //字体类型
                    object.put("rotate", ((CustomDragTextView) view).getImageDegree());
                    object.put("height", ((CustomDragTextView) view).getImageHeight() );
                    object.put("width", ((CustomDragTextView) view).getImageWidth());
                    object.put("xRate", ((CustomDragTextView) view).getImageX());
                    object.put("yRate", ((CustomDragTextView) view).getImageY());
                    object.put("fontSize",((CustomDragTextView)view).getFontSize()); //字体大小
                    object.put("fontColor",((CustomDragTextView)view).getFontColor()); //字体颜色
                    object.put("z_index", i);
                    object.put("id", view.getId());
                    object.put("shadowColor", ((CustomDragTextView) view).getShadowColor()); //文字阴影颜色
                    object.put("isBold", ((CustomDragTextView) view).getIsBold()); //是否字体加粗

                    dataArray.put(object);
                }else if(view instanceof CustomDragImageView){
                    object.put("type", ((CustomDragImageView)view).getViewType());

                    if("photo".equals(((CustomDragImageView)view).getViewType())){
                        if (!TextUtils.isEmpty(map.get(((CustomDragImageView)view).getImagePath()+view.getId()))){
                            object.put("image",//Qiniu图片
                                    Utils.getAbsoluteUrl(map.get(((CustomDragImageView)view).getImagePath()+view.getId())) );
                        }else{
                            object.put("image",((CustomDragImageView)view).getImagePath()); //本地图片
                        }
                    }else if ("sticker".equals(((CustomDragImageView) view).getViewType())){
                        object.put("image",((CustomDragImageView)view).getImagePath());
                    }

                    object.put("scale", ((CustomDragImageView) view).getImageScale());
                    object.put("rotate", ((CustomDragImageView) view).getImageDegree());
                    object.put("height", ((CustomDragImageView) view).getImageHeight());
                    object.put("width", ((CustomDragImageView) view).getImageWidth());
                    object.put("xRate", ((CustomDragImageView) view).getImageX());
                    object.put("yRate", ((CustomDragImageView) view).getImageY());
                    object.put("z_index",i);
                    object.put("id", view.getId());
                    object.put("orientation", ((CustomDragImageView) view).getFanStatus()); //图片正反
                    object.put("shape",((CustomDragImageView) view).getShape()); //图片形状
                    object.put("alpha",((CustomDragImageView) view).getAlpha()); //图片透明度

                    dataArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataArray = new JSONArray();
        }
        return dataArray;
    }


    /**
     * Routes each returned screen by request code. Code 2 replaces the image of the photo at
     * mImageIndex, moves a negative center back to 0, clears its shape and uploads the new file in
     * the background. Codes 3 to 5 finish the editor when the share screen returns result 0, and
     * codes 6 and 7 swap in a cut image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onResultAddImage(data);
                break;
            case 8:
                onResultCustomBg(data);
                break;
            case 9:
                onResultCustomBgCut(data);
                break;
            case 2:
                //素材 小窗相册选择
                try {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (photos != null && photos.size() > 0) {
                        //获取选中图片的路径
                        String path = photos.get(0).path;
                        CustomDragImageView cdiv = (CustomDragImageView) mRootView.getChildAt(mImageIndex);
                        PointF pointF = cdiv.getCenterPoint();
                        if (pointF.x < 0 || pointF.y < 0) {
                            if (pointF.x < 0) pointF.x = 0;
                            if (pointF.y < 0) pointF.y = 0;
                            cdiv.setCenterPoint(pointF);
                        }
                        cdiv.setImageSrc(path);
                        cdiv.setOriginImagePath(path);
                        cdiv.setShape("");
                        if (TextUtils.isEmpty(mToken)) { //还没有token，获取token
                            getQiniuToken(path, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        } else {
                            //已经获取了token直接上传到七牛云
                            uploadQiniu(path, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 5:
                if (resultCode == 0) {
                    finish();
                }
            case 6:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    loadPic(data.getStringExtra("img"));
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
            case 7:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    loadPic(data.getStringExtra("img"));
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Stores the cut background path with the current rate and user id in the local custom
     * background table.
     */
    private void onResultCustomBgCut(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("pic");
            //创建本地实体
            CustomBgTable mCustomBgTable = new CustomBgTable(path, mRate, AccountUtils.getUserId());
            //存入本地数据库
            DatabaseBusiness.addCustomBg(mCustomBgTable);
        }
    }

    /**
     * Sends the first picked photo to BgCutActivity with the current rate; its result comes back
     * as request 9.
     */
    private void onResultCustomBg(Intent data) {
        //素材 小窗相册选择
        if (data != null) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && photos.size() > 0) {
                String path = photos.get(0).path;//只取第一张
                Intent intent = new Intent(mContext, BgCutActivity.class);
                intent.putExtra("pic", path);
                intent.putExtra("rate", mRate);
                startActivityForResult(intent, 9);
            }
        }
    }

    /**
     * Adds the first picked photo as a new item on top, then uploads it in the background. On
     * success, uploadPic finds it in map and skips it at save time.
     */
    private void onResultAddImage(Intent data) {
        //素材 小窗相册选择
        if (data != null) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && photos.size() > 0) {
                //获取选中图片的路径
                String path = photos.get(0).path;
                DragViewItem item = new DragViewItem(
                        "photo",
                        "",
                        path,
                        "",
                        1.0f,
                        0f, 0f, 0f, 0f, 0f, 0,
                        0, 0, "0", 0, false, mAlpha);
                CustomDragImageView layer = new CustomDragImageView(
                        mContext,
                        2,
                        item,
                        mWidth - mLeft * 2,
                        mLeft,
                        mTop
                );

                layer.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layer.setDiaryItemViewListener(this);
                int id = CustomDragImageView.generateViewId();
                layer.setId(id);
                mRootView.addView(layer);

                if (TextUtils.isEmpty(mToken)) { //还没有token，获取token
                    getQiniuToken(path, id);
                } else {
                    //已经获取了token直接上传到七牛云
                    uploadQiniu(path, id);
                }
            }
        }
    }

    /**
     * Token for the save chain: success stores it and resumes the upload; failure ends the save
     * with a failure toast.
     */
    private void getToken() {
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                uploadQiniu();
            }

            @Override
            public void onFail() {
                dismissDialog();
                CustomToask.showToast(getString(R.string.save_fail));
            }
        });
    }

    /**
     * Starts the upload at the current position of the save queue; an empty path or a position
     * past the end ends the save as failed.
     */
    private void uploadQiniu() {
        if (mUploadIndexFromSave < mImagePaths.size()) {
            if (!TextUtils.isEmpty(mImagePaths.get(mUploadIndexFromSave).imagepath)) {
                uploadQiniu2(mImagePaths.get(mUploadIndexFromSave).imagepath, mImagePaths.get(mUploadIndexFromSave).id, mUploadIndexFromSave);//控件的id号以及路径
            } else {
                dismissDialog();
                CustomToask.showToast(getString(R.string.save_fail));
            }
        } else {
            dismissDialog();
            CustomToask.showToast(getString(R.string.save_fail));
        }
    }

    /**
     * Uploads one queued file under the key MD5(pic_name + position) plus a suffix from its
     * extension, ".jpg" when unknown. A success on the last entry, the render, sends the template.
     * Other successes record the key in map and move to the next entry. Any failure stops the
     * chain with a toast.
     */
    private void uploadQiniu2(String pic, final int id, int index) {
        if (!TextUtils.isEmpty(pic)) {
            String suffix;
            if (pic.endsWith(".png")) {
                suffix = ".png";
            } else if (pic.endsWith(".jpg")) {
                suffix = ".jpg";
            } else if (pic.endsWith(".gif")) {
                suffix = ".gif";
            } else if (pic.endsWith(".mp4")) {
                suffix = ".mp4";
            } else {
                suffix = ".jpg";
            }
            File file = new File(pic);

            final int finalIndex = index;
            mUploadManager.put(file, MD5Utils.encode(pic_name + mUploadIndexFromSave) + suffix, mToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                if (finalIndex == (mImagePaths.size() - 1)) {  //最后一张
                                    String url = Constants.LEKU_REFERER + key;
                                    String localUrl = pic;
                                    uploadTemplate(url, localUrl);
                                } else {
                                    //继续上传下一张
                                    map.put(pic + id, key);
                                    mUploadIndexFromSave++;
                                    uploadQiniu();
                                }
                            } else {
                                dismissDialog();
                                CustomToask.showToast(getString(R.string.save_fail));
                            }
                        }
                    }, null);
        }
    }

    /**
     * 将保存信息传送到服务器
     */
    private void uploadTemplate(final String url, final String localUrl) {

        RetrofitHelper.getPPSServiceApi().uploadTemplate("",
                url, mRate, getContent().toString(),
                "", mSpecialBean==null?"":mSpecialBean.setid, mSpecialBean == null ? "" : mSpecialBean.ispublic).
                        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                    if ("0".equals(entity.busCode)) {
                        //保存在本地模板
                        TemplateTable table = new TemplateTable("",mRate, url ,localUrl, "", getContent().toString());
                        DatabaseBusiness.updateOrCreateDiaryBgItem(table);
                        dismissDialog();
                        CustomToask.showToast(getString(R.string.save_success));
                        RxBus.getInstance().post(new CreateTemplateEvent());
                        mLastSign = MD5Utils.encode(getPuzzleData().toString());
                        //发送模板已保存事件
                        RxBus.getInstance().post(new SaveTemplateEvent(table));

                        //保存成功
                        switch (mType) {
                            case 0:
                                Intent intent = new Intent(mContext, SharePuzzle2Activity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("localUrl", localUrl);
                                intent.putExtra("rate", mRate);
                                intent.putExtra("special", mSpecialBean);
                                startActivityForResult(intent, 3);
                                break;
                            case 1:
                                Intent intent2 = new Intent(mContext, SharePuzzle2Activity.class);
                                intent2.putExtra("url", url);
                                intent2.putExtra("localUrl", localUrl);
                                intent2.putExtra("rate", mRate);
                                intent2.putExtra("campid", mCampid);
                                intent2.putExtra("type", mType);
                                intent2.putExtra("special", mSpecialBean);
                                intent2.putExtra("mid", entity.mid);
                                startActivityForResult(intent2, 4);
                                break;
                            case 2:
                                Intent checkIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                checkIntent.putExtra("url", url);
                                checkIntent.putExtra("localUrl", localUrl);
                                checkIntent.putExtra("rate", mRate);
                                checkIntent.putExtra("special", mSpecialBean);
                                checkIntent.putExtra("mid", entity.mid);
                                checkIntent.putExtra("type", mType);
                                startActivityForResult(checkIntent, 5);
                                break;
                            case 4:
                                Intent processPosterIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                processPosterIntent.putExtra("url", url);
                                processPosterIntent.putExtra("localUrl", localUrl);
                                processPosterIntent.putExtra("rate", mRate);
                                processPosterIntent.putExtra("type", mType);
                                processPosterIntent.putExtra("special", mSpecialBean);
                                startActivity(processPosterIntent);
                                break;
                            default:
                                Intent defaultIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                defaultIntent.putExtra("url", url);
                                defaultIntent.putExtra("localUrl", localUrl);
                                defaultIntent.putExtra("rate", mRate);
                                defaultIntent.putExtra("special", mSpecialBean);
                                startActivityForResult(defaultIntent, 3);
                                break;
                        }

                    } else {
                        dismissDialog();
                        CustomToask.showToast(getString(R.string.save_fail));
                    }
                }, e -> {
                    dismissDialog();
                    CustomToask.showToast(getString(R.string.save_fail));
                    e.printStackTrace();
                });
    }

    /**
     * 获取token
     */
    private void getQiniuToken(final String pic, final int id) {
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                pic_name = mUploadPicNamePrefix;
                uploadQiniu(pic, id);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Background upload of one added or replaced photo. Success maps path + id to the key. Failure
     * maps it to "", which uploadPic treats as not uploaded and queues again at save time.
     */
    private void uploadQiniu(String pic, final int id) {
        if (!TextUtils.isEmpty(pic)) {
            String suffix;
            if (pic.endsWith(".png")) {
                suffix = ".png";
            } else if (pic.endsWith(".jpg")) {
                suffix = ".jpg";
            } else if (pic.endsWith(".gif")) {
                suffix = ".gif";
            } else if (pic.endsWith(".mp4")) {
                suffix = ".mp4";
            } else {
                suffix = ".jpg";
            }
            File file = new File(pic);
            // Here the key uses mCurrentUploadPic, which grows as each upload starts, so uploads
            // still in progress never share an index.
            mUploadManager.put(file, MD5Utils.encode(pic_name + mCurrentUploadPic++) + suffix, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        map.put(pic + id, key);
                    } else {
                        map.put(pic + id, "");
                    }
                }
            }, null);
        }
    }

    /**
     * After an item deletes itself, the main bar returns and the selection is cleared; for text,
     * the text panels are also closed.
     */
    @Override
    public void onDragDelViewListener(View v) {
        //删除控件恢复界面成没有点击状态
        mRootView.removeView(v);
        if (v instanceof CustomDragTextView) {
            mBottomTextLayout.setVisibility(View.GONE);
            hideEditText();
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        mCurrentView = null;
    }

    /**
     * A double tap on a photo opens the album to replace it, remembering its child index for
     * request 2. A double tap on text opens the editor with the keyboard.
     */
    @Override
    public void onDragItemViewDoubleClicked(View v) {
        if (v instanceof CustomDragImageView) {
            mImageIndex = mRootView.indexOfChild(v);
            selectPic(2);
        } else if (v instanceof CustomDragTextView) {
            showEditText(true);
        }
    }

    /**
     * Makes the tapped item the only editable one. Text opens the property board, loaded with its
     * content and font, sliding from twice the panel height to one height. A photo closes any text
     * UI and, unless it is a sticker, shows the cut-out panel with its alpha.
     */
    @Override
    public void onDragViewListener(View v) {
        mCurrentView = v;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if (view instanceof DragItemInterface) {
                DragItemInterface cpi = (DragItemInterface) view;
                //设置是否显示编辑框
                cpi.setEditable(view == v);
                if (view == v) {
                    hideEditText();
                    Log.d("TAG", "setEditable :true");
                    //判断是文字还是插图
                    if (view instanceof CustomDragTextView) {
                        Log.d("TAG", "setEditable :CustomDragTextViewtrue");
                        hideBottomPanel();

                        showEditText(false);
                        //文字
                        setEditText(((CustomDragTextView) v).getContent());
                        changeFontState(((CustomDragTextView) view).getFontType());
                        mTextEditLayout.setVisibility(View.GONE);
                        mTextPropertyBoard.setVisibility(View.VISIBLE);
                        //将编辑按钮组弹出
                        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight);
                        ObjectAnimator animatorTranslateDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animatorTranslate).with(animatorTranslateDiary);
                        animatorSet.start();
                    } else if (view instanceof CustomDragImageView) {
                        Log.d("TAG", "setEditable :CustomDragImageViewtrue");
                        //图片
                        //设置图片控件按钮显示
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE || mTextPropertyBoard.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);

                            mTextPropertyBoard.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                            //拼图控件置空
                            mCurrentView = null;
                        }
                        mCurrentView = view;
                        // The old seekbar listener is dropped first, so setting the progress for
                        // the new image cannot write into the previously selected one.
                        mAlphaSeekBar.setOnSeekBarChangeListener(null);

                        if (!((CustomDragImageView) mCurrentView).getSticker()) {
                            mBottomLayout.setVisibility(View.GONE);
                            mCutoutLayout.setVisibility(View.VISIBLE);
                            setUI(2);
                            setImageAlpha();
                        } else {
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Maps the "请输入文字" text back to an empty box and puts the cursor at the end.
     */
    private void setEditText(String textContent) {
        if ("请输入文字".equals(textContent)) {
            textContent = "";
        }
        mTextEdit.setText(textContent);
        mTextEdit.setSelection(textContent.length());
    }

    /**
     * Marks the font grid entry whose ttf matches the selected text's font as the only one used.
     */
    private void changeFontState(String fontType) {
        mCurrentFont = fontType;
        for (int i = 0; i < mFontList.size(); i++) {
            if (mFontList.get(i).ttf.equals(fontType)) {
                mFontList.get(i).isUsed = true;
            } else {
                mFontList.get(i).isUsed = false;
            }
        }
        mDiaryFontAdapter.notifyDataSetChanged();
    }



    /**
     * Selects a stroke layout that was tapped: only that layout becomes editable, and every other
     * drag item leaves edit mode.
     */
    @Override
    public void onDiaryViewListener(View v) {
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = v;
        hideEditText();
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if (view instanceof DragItemInterface) {
                DragItemInterface cpi = (DragItemInterface) view;
                //设置是否显示编辑框
                if (view == v && view instanceof LaceLayout) {
                    cpi.setEditable(true);
                    setImageAlpha();
                } else {
                    cpi.setEditable(false);
                }
            }
        }
    }

    @Override
    public void onDiaryDelViewListener(View v) {
        mRootView.removeView(v);
    }

    /**
     * The listener callbacks from here on have empty bodies, so those events do not change the
     * editor.
     */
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

    /**
     * Paint tabs come from mPaintCateList, one PaintFragment per type. POSITION_NONE makes the
     * pager rebuild pages after notifyDataSetChanged.
     */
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

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * One StickerFragment per category, receiving cid and unlocktype in its arguments; each page
     * build also sends an analytics event.
     */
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

    /**
     * Position 0 is the custom background page; the others are BgFragment pages for a cid. Both
     * receive the current rate.
     */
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
            Fragment fragment = null;
            if (position == 0) {
                fragment = BgCustomFragment.newInstance();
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


    /**
     * Five fixed tabs from strs and icons, with recycled rows through a ViewHolder tag.
     */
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
    /**
     * Selects an item attached to the canvas and makes it the only editable one. Text shows the
     * style panels sliding up, with the option panel invisible. An image changes the panels only
     * while the text bar is visible; a photo then gets the cut-out panel and its alpha.
     */
    @Override
    public void onAttachToView(View view) {

        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childAt = mRootView.getChildAt(i);
            if (childAt instanceof DragItemInterface) {
                ((DragItemInterface) childAt).setEditable(childAt == view);
                if (childAt == view) {
                    if(childAt instanceof CustomDragTextView) {
                        mBottomTextLayout.setVisibility(View.INVISIBLE);
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat ( mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight );
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat ( mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight );
                        AnimatorSet animatorSet = new AnimatorSet ();
                        animatorSet.setDuration ( 150 );
                        animatorSet.play ( animator1 ).with ( animator2 );
                        animatorSet.start ();
                    } else if (childAt instanceof CustomDragImageView) {
                        if(mDiaryTextBottomLayout.getVisibility() == View.VISIBLE) {

                            mBottomTextLayout.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mCurrentView = childAt;

                            mAlphaSeekBar.setOnSeekBarChangeListener(null);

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

    /**
     * Fetches quick templates for the picture count; any error or non-zero busCode shows a retry
     * toast.
     */
    public void getGuestTemplete() {
        RetrofitHelper.getPPSServiceApi()
                .getKuaisuTemplete(mImageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kuaisuList -> {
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
     * Loads the next guest template, which has already set mRate, and redraws the canvas with its
     * content while a pending dialog shows. Empty content or a failed request leaves the canvas
     * unchanged.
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
     * Steps through the templates in a cycle and takes the chosen template's rate. Example with 3
     * templates: index 0 is shown first, then calls give 1, 2 and 0. An empty list returns null.
     */
    private String getTempleteId() {
        if (CollectionUtils.isEmpty(mTempleteList)) {
            return null;
        }
        if (mTempleteIndex < mTempleteList.size() - 1) {
            mTempleteIndex++;
        } else {
            mTempleteIndex = 0;
        }
        KuaisuEntity.MouldListBean mouldListBean = mTempleteList.get(mTempleteIndex);
        mRate = mouldListBean.rate;
        return mouldListBean.mid;
    }

    private void onLoadKuaisuFailure() {
        CustomToask.showToast ( "加载失败，请重试" );
    }

    /**
     * With no content or no templates, it draws a "1:1" canvas without template content. Otherwise
     * it draws the first template and keeps the list for guestChange.
     */
    private void onLoadKusisuSuccess(KuaisuEntity kuaisuList) {

        if (TextUtils.isEmpty(kuaisuList.content) || CommonUtils.isEmptyCollection(kuaisuList.mouldList)) {
            CustomToask.showToast("暂无模板");
            mRate = "1:1";
            drawUI();
        } else {
            mContent = kuaisuList.content;
            mRate = kuaisuList.mouldList.get(0).rate;
            mTempleteList.addAll(kuaisuList.mouldList);
            drawUI();
        }
    }

    /**
     * Ends the three RxBus subscriptions and calls PuzzleManager.release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStickClickSub != null && !mStickClickSub.isUnsubscribed()) {
            mStickClickSub.unsubscribe();
        }
        if (mBgClickSub != null && !mBgClickSub.isUnsubscribed()) {
            mBgClickSub.unsubscribe();
        }
        if (mLaceClickSub != null && !mLaceClickSub.isUnsubscribed()) {
            mLaceClickSub.unsubscribe();
        }
        PuzzleManager.release();
    }

    /**
     * Adds a text item on top: "请输入文字", default font name, size 24, first palette color, 125dp
     * wide and as tall as mText. It is centered across the canvas at y 200 px, and the last chosen
     * font is applied when the list has it.
     */
    private void addTextView() {

        resetAllViewEditable();
        int defaultColor = getResources().getColor(R.color.diary_text1);
        int textWidth = DensityUtil.dip2px((125));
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
        if (mUsingFontIndex < mFontList.size()) {
            newView.setFont(mFontList.get(mUsingFontIndex).ttf);
        }
        mRootView.addView(newView);
        newView.setCenterPoint(new PointF((float) ((mWidth - mLeft * 2) / 2), (float) 200));
    }


    /**
     * Closes the text editing UI, shows the main bar and hides the keyboard.
     */
    private void hideEditText() {
        mTextEditLayout.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        CommonUtils.hideKeybord(mTextEdit);
    }

    /**
     * Shows only the text box, hiding every other bottom panel, and opens the keyboard when asked.
     */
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

            // The parent's screen position is read once here; later starts reuse it.
            this.parent.getLocationOnScreen(location);
        }

        /**
         * Shows the icon scaled by the given factor; a null icon shows the popup without an image.
         */
        public void start(float scale) {
            if (null != icon) {
                Bitmap tmp = BitmapUtils.scale(icon, scale);
                image.setImageBitmap(tmp);
            }

            //x、y是当前弹出屏幕的位置
            popWnd.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - MAX_SIZE / 2, location[1] - MAX_SIZE);
        }

        /**
         * Closes the popup and drops its views; start cannot be called afterwards, so a new
         * instance is made for each drag.
         */
        public void stop() {
            popWnd.dismiss();

            popWnd = null;
            image = null;
        }
    }
}
