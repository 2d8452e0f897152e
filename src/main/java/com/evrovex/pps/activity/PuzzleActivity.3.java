package com.evrovex.pps.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.bumptech.glide.Glide;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.PuzzleManager;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    RelativeLayout mBottomTextLayout;
    View mTextEditLayout;
    LinearLayout mColorLayout;
    RecyclerView mColorRecyclerView;
    GridView mFontGridView;
    RecyclerView mShadowColorRecyclerview;
    LinearLayout mSpecialRoot;
    LinearLayout mSpecialLL;
    TextView mSpecialTV;
    TextView mTvFavorites;
    private RelativeLayout mShapeLayout;
    private RelativeLayout mAlphaLayout;
    private TextView mTvShape;
    private TextView mTvAlpha;
    private ImageView mIvAlpha;
    private ImageView mIvShape;

    private RelativeLayout mFreeLayout;
    private TextView mTvFree;
    private ImageView mIvFree;
    private RelativeLayout mAlphaDetailLayout;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaCountTV;

    private RelativeLayout mCutoutBottomLayout;
    private float mAlpha;
    private RelativeLayout mLaceEditLayout;
    private LaceSeekbar mLaceSeekbar;
    private ImageView mLockTransparent;
    private ImageView mCurLaceImg;
    private TextView mLaceConfirm;
    private TextView mDialogText;

    private TextView mLaceEdit;
    private LaceParentLayout mLaceLayout;


    private int mWidth;
    private int mLeft;
    private int mTop;
    private String mContent;
    private String mBgPic = "";
    private Dialog mProgressDialog;
    /**
     * Slides a view up from one of its own heights below into place. downAnimation does the
     * reverse. Both get their 150 ms duration in initView.
     */
    private TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

    private int mIndex;
    private String mRate = "1:1";
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    private boolean mCompressImageCompleted = false;

    private int mType;
    private Context mContext;
    private String mCampid = null;
    private String mImg;
    private String mFrom = null;

    private int mImageCount;
    private String mUploadPicNamePrefix;
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    private int mFontIndex;
    private EditText mTextEdit;
    TextView mText;
    ScrollIndicatorView mBgScrollIndicatorView;
    ViewPager mBgViewPager;
    ScrollIndicatorView mStickerScrollIndicatorView;
    ViewPager mStickerViewPager;
    ScrollIndicatorView mPaintIndicatorView;
    ViewPager mPaintViewPager;
    ImageView mPaintHide;
    LinearLayout mPaintLayout;

    private ImageView mConfirm;

    LinearLayout mTextPropertyBoard;
    ImageView mDiaryTextKeyboard;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextColor;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;
    ImageView mBoldImg;
    TextView mDiaryTextConfirm;


    private String[] strs = null;
    private TextView mTvConfirm;

    /**
     * 从下载地址中取出文件名（去掉.zip后缀）
     *
     * @param url 下载地址
     * @return 文件名，解析失败时为空字符串
     */
    private String getDownloadName(String url) {
        // Stays empty if any step below throws, so callers must be able to handle an empty name.
        String fileName = "";
        try {
            // The whole URL is encoded so characters that are not allowed in a URL survive. The
            // scheme colon and the path slashes are then restored so java.net.URL can still parse
            // it into host and path.
            String encodeUrl = StringUtils.encode(url);
            encodeUrl = encodeUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
            URL path = new URL(encodeUrl);
            File file = new File(path.getFile());
            // Only the last path segment is kept, with ".zip" removed. For example, a path ending
            // in "/a/b/pack.zip" gives "pack".
            fileName = file.getName().replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the prefix reflects the time of the latest resume, to the
        // second, not the time the activity was created.
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
    }

    /**
     * Only direct children of mRootView are checked. Views nested deeper keep their editable
     * state.
     */
    private void resetAllViewEditable() {
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof DragItemInterface) {
                ((DragItemInterface) mRootView.getChildAt(i)).setEditable(false);
            }
        }
    }

    private void clickSticker(StickerClickEvent events) {
        if (events != null && !TextUtils.isEmpty(events.url)) {
            String url = events.url;
            DragViewItem itemInfo = new DragViewItem("sticker", "", url, "", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0, "0", 0, false, mAlpha);
            // The sticker is given the canvas width without the horizontal margin on both sides.
            // For example, mWidth 1080 and mLeft 40 gives 1000.
            CustomDragImageView imageView = new CustomDragImageView(mContext, 5, itemInfo, mWidth - mLeft * 2, mLeft, mTop);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setDiaryItemViewListener(this);
            imageView.setSticker(true);
            // A fresh id per sticker keeps each added view distinct inside mRootView.
            imageView.setId(CustomDragImageView.generateViewId());
            mRootView.addView(imageView);
        }
    }

    private void bgSticker(BgClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            mBgPic = event.url;
            // Also stored in PuzzleManager, so the chosen background is visible outside this
            // activity.
            PuzzleManager.mUseBgUrl = mBgPic;
            ImageUtils.showSquare(mContext, mBgPic, mBgImg);
        }
    }

    /**
     * Compresses mPicList one picture at a time, starting again from the callback, so
     * mCompressPicList keeps the same order as mPicList. Every picture adds exactly one entry, so
     * the two lists end up the same length.
     */
    private void compressPics() {
        if (mIndex < mPicList.size()) {
            // GIFs are passed through uncompressed, probably to keep their animation.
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
                        // On a compression failure the original path is kept in that slot, so one
                        // bad picture neither stops the chain nor shifts the later indexes.
                        mCompressPicList.add(mPicList.get(mIndex));
                        mIndex++;
                        compressPics();
                    }
                });
            }
        } else {
            // Runs once, after every picture is handled. With no pictures at all nothing below
            // runs, so neither handler message is ever sent.
            if (mCompressPicList.size() > 0) {
                try {
                    JSONObject json = new JSONObject(mContent);
                    JSONArray array = JsonUtils.getJSONArray(json, "data", null);
                    // picSize works as a flag: once the last picture has been used it drops to 0,
                    // and the remaining photo slots keep the image they already have. For example,
                    // with 2 pictures and 3 photo slots, slot 0 gets picture 0, slot 1 gets
                    // picture 1, and slot 2 is left as it was.
                    int picSize = 1;
                    int index = 0;
                    // If "data" is missing, array is null and this throws. The catch below then
                    // skips the completion flag, both messages and all downloads.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String mUpdateType = JsonUtils.getString(item, "type", "");
                        if ("photo".equals(mUpdateType)) {
                            if (picSize != 0) {
                                item.remove("image");
                                item.put("image", mPicList.get(index));
                            }
                            if (index + 1 < mCompressPicList.size()) {
                                index++;
                            } else {
                                picSize = 0;
                            }
                        } else if ("text".equals(mUpdateType)) {
                            String fronts = JsonUtils.getString(item, "fontType", "");
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fronts + ".ttf");
                            // A font is queued only if its .ttf file is not already on disk and it
                            // is not the default font. The URL list and the name list are filled
                            // together so the same index pairs them in downFonts.
                            if (!file.exists() && !getString(R.string.default_font).equals(fronts)) {
                                mPuzzleFontList.add(Constants.LEKU_REFERER + fronts + ".ttf");
                                mPuzzleFontNameList.add(fronts + ".ttf");
                            }
                        }
                    }
                    // The rewritten content and message 1 are posted before any font or lace
                    // downloads start, so the layout can be drawn while fonts are still missing.
                    mCompressImageCompleted = true;
                    mContent = json.toString();
                    mHandler.sendEmptyMessage(1);
                    JSONArray laceArray = JsonUtils.getJSONArray(json, "laces", null);
                    if (laceArray != null) {
                        for (int i = 0; i < laceArray.length(); i++) {
                            JSONObject obj = laceArray.getJSONObject(i);
                            String downloadUrl = JsonUtils.getString(obj, "download", null);
                            // Only laces that have not been downloaded yet are queued for
                            // downloadPaints.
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
     * Downloads the queued fonts one after another. The next download starts only from the
     * complete or error callback of the current one. Message 2 is sent once the index passes the
     * end of the list, and right away if the list is empty.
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
                        // A failed font still moves the index forward, so one bad download does
                        // not stop the fonts after it.
                        mFontIndex++;
                        downFonts();
                    }
                });
                // Each download gets its own single-thread executor.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    ScrollIndicatorView mScrollIndicatorView;
    LinearLayout mBgLayout;

    LinearLayout mStickerLayout;
    ImageView mHideSticker;
    ImageView mHideBg;

    View mGuestLayout;
    View mGuestChange;
    View mGuestConfirm;
    View mGuestClose;
    ImageView mBack;
    ImageView mFinsih;
    ImageView mBgImg;

    View mRootBoard;

    FrameLayout mRootView;
    LinearLayout mDiaryTextBottomLayout;
    FrameLayout mLaceParentLayout;
    private RelativeLayout suspendingView;
    private AdjustSizeLinearRelativeLayout mRootLayout;

    RelativeLayout mBottomLayout;
    RelativeLayout mCutoutLayout;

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
        // Makes the board exactly one screen tall, whatever its layout height says.
        mRootBoard.getLayoutParams().height = CommonUtils.getScreenHeight(this);

        // These extras replace the field defaults, so mRate can become null here even though it
        // starts as "1:1".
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

        // Guest template mode is used only when both content and rate are missing. It hides the
        // back and finish buttons and loads a template instead of drawing the given one.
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


        initRootView();

        // A single image is loaded only when no picture list was passed at all. An empty list
        // still counts as passed.
        if (mImg != null && mPicList == null) {
            loadPic(mImg);
        }
        // 初始化Dialog
        mProgressDialog = new Dialog(this, R.style.progress_dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.pps_dialog_layout, null);
        ImageView imageView = (ImageView) root.findViewById(R.id.loading_view);
        Glide.with(this).load(R.drawable.dialog_loading).asGif().into(imageView);
        mProgressDialog.setContentView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog cannot be dismissed with Back, so code that shows it has to close it itself.
        mProgressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialogText = (TextView) mProgressDialog.findViewById(R.id.loading_text);

        // The order of these titles must match the case numbers in onItemSelected below: 0 image,
        // 1 background, 2 sticker, 3 text, 4 lace.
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
                        // The text view is added first so the edit box that opens next has a view
                        // to edit.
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
        mTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is forwarded straight to the text being edited, so the preview
                // updates while typing.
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

}
