package com.evrovex.pps.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.PenLine;
import com.evrovex.pps.widget.Point;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener,
        OnDiaryItemViewEventListener {

    private Context mContext;
    private int mLeft;
    private int mTop;

    private int mWidth;
    private int mHeight;

    private String mContent;
    private SpecialEntity.SetListBean mSpecialBean;
    private View mCurrentView;
    private String mLaceDownloadUrl;
    ImageView mBgImg;

    LinearLayout mSpecialRoot;

    FrameLayout mRootView;
    private UploadManager mUploadManager;
    private Configuration mConfiguration;
    private Subscription mStickClickSub;
    private Subscription mBgClickSub;
    private float mAlpha;
    private LaceLayout laceLayout = null;
    private Map<String, String> map = new HashMap<>();
    private String mBgPic = "";

    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    private ImageView mCurLaceImg;
    private RelativeLayout mLaceEditLayout;
    private String mPaintPath;
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private String mLastSign = null;
    private List<String> imageSigns;
    private int laceType;
    private boolean mIsUseLace = false;
    private LaceSeekbar mLaceSeekbar;
    private int mLaceDeleteIndex = 0;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;
    TextView mSpecialTV;
    LinearLayout mSpecialLL;

    TextView mTvFavorites;

    private SpinerPopWindow mSpecialPopupWindow;
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    private LaceParentLayout mLaceLayout;
    protected List<Subscription> mSubList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_puzzle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");

        InputMothedUtil.assistActivity(this);
        Constants.LACE_MODE = false;

        mContext = this;
        mLastSign = null;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        mWidth = width;
        mHeight = height;

        // Uploads are split into 256 KB chunks. Files larger than 512 KB use chunked upload;
        // smaller files go in a single request.
        mConfiguration = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(Zone.zone0)
                .build();

        mUploadManager = new UploadManager(mConfiguration);

        initPaintTabList();
        initView();
        initRxBus();

        //创建创建目录,防止扫描图片MediaScanner扫描
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");

        // A special passed in with the intent is used directly. With ispublic "0" the favourites
        // area is hidden, and otherwise the picker is hidden but the target name is shown. Without
        // one, the list is fetched and its first entry becomes the default.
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
        mPaintCateList.add(new PaintTabEntity("图案", 0));
        mPaintCateList.add(new PaintTabEntity("胶带", 2));
    }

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
        RxBus.getInstance()
                .toObserverable(DiaryLaceItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::paintClick);

    }

    /**
     * 创建专题popwindow
     */
    private void initSpecialPopWindow() {
        // The list is built before the window, so each position in the strings matches the same
        // position in mSpecialList.
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(),
                (parent, view, position, id) -> {
                    mSpecialBean = mSpecialList.get(position);
                    mSpecialTV.setText(mSpecialStrList.get(position));
                    mSpecialPopupWindow.dismiss();
                });
    }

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
        Map<String, String> params = new HashMap<>();
        params.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEntity -> {
                    if (TextUtils.equals("0", specialEntity.busCode)) {
                        // An empty or missing list leaves the previous selection and popup
                        // untouched.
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

    private void showSpecialPopWindow() {
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
        } else {
            // The popup exists only after the list has loaded once. Until then, a tap retries the
            // request instead of opening it.
            if (null != mSpecialPopupWindow) {
                mSpecialPopupWindow.setWidth(mSpecialLL.getWidth());
                mSpecialPopupWindow.showAsDropDown(mSpecialLL);
            } else {
                requestSpecialList();
            }
        }
    }

    private void loadPic(String bg) {
        if (TextUtils.isEmpty(bg)) {
            return;
        }
        // An empty source is ignored. A new photo is created with scale 1 and no rotation, at the
        // canvas width minus both side margins, and it becomes the current view.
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

    private void paintClick(DiaryLaceItem item) {
        // Entering lace mode resets the delete index, closes the panel and turns off editing on
        // every other view before the new lace is configured.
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

        // Types 0 and 2 strip spaces from each icon sign and preview the first one. Type 1 has no
        // icons.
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

    private void setLaceIcon() {
        String path = Constants.PPS_SD_DOWNLOAD + mPaintPath;
        // imageSigns must have at least one entry; an empty iconSign array throws here.
        Bitmap bitmap = LaceLayout.getIcon(this, path, imageSigns.get(0));
        // If the icon cannot be loaded, the previous preview stays in place.
        if (bitmap != null) {
            mCurLaceImg.setImageBitmap(bitmap);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject object = new JSONObject(mContent);
                        JSONArray data = JsonUtils.getJSONArray(object, "data", null);
                        mBgPic = JsonUtils.getString(object, "bg", "");
                        ImageUtils.showSquare(mContext, mBgPic, mBgImg);
                        // A missing "data" array gives null and throws inside the try block. The
                        // catch then skips all items, but the background has already been shown.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject itemObject = data.getJSONObject(i);
                            String type = JsonUtils.getString(itemObject, "type", "");
                            float rotate = Float.parseFloat(JsonUtils.getString(itemObject, "rotate", "0"));
                            float height = Float.parseFloat(JsonUtils.getString(itemObject, "height", "0"));
                            float width = Float.parseFloat(JsonUtils.getString(itemObject, "width", "0"));
                            float xRate = Float.parseFloat(JsonUtils.getString(itemObject, "xRate", "0"));
                            float yRate = Float.parseFloat(JsonUtils.getString(itemObject, "yRate", "0"));
                            int id = JsonUtils.getInt(itemObject, "id", 0);
                            String orientation = JsonUtils.getString(itemObject, "orientation", "0");
                            // Photos and stickers share the image view and differ only by view
                            // type: 1 for photos, 6 for stickers. Any other type string is ignored
                            // unless it is "text".
                            if ("photo".equals(type) || "sticker".equals(type)) {
                                String image = JsonUtils.getString(itemObject, "image", "").replace("pic.old-host.example", "pic.new-host.example");
                                String so = JsonUtils.getString(itemObject, "shape", "");
                                float scale = Float.parseFloat(JsonUtils.getString(itemObject, "scale", "0"));
                                float alpha = Float.parseFloat(JsonUtils.getString(itemObject, "alpha", "1"));
                                DragViewItem item = new DragViewItem(type, "", image, "", scale,
                                        rotate, height, width, xRate, yRate, 0, 0, id, orientation, 0, false, alpha);
                                int vtype = 1;
                                if ("photo".equals(type)) {
                                    vtype = 1;
                                } else if ("sticker".equals(type)) {
                                    vtype = 6;
                                }
                                CustomDragImageView customDragImageView = new CustomDragImageView(mContext, vtype, item, mWidth - (mLeft * 2), mLeft, mTop);
                                mRootView.addView(customDragImageView);
                                customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
                                // Restored items start out non-editable, so the user has to select
                                // one before it can be dragged.
                                customDragImageView.setEditable(false);
                                // The id from the saved content replaces the generated view id.
                                // This lets saved items be found by id again, but two items with
                                // the same id will collide.
                                customDragImageView.setId(id);
                                // The saved position is stored as fractions of the canvas width,
                                // and both axes are scaled by the width. For example, a 1080 px
                                // screen with mLeft 20 gives a 1040 px canvas, so xRate 0.5 and
                                // yRate 0.25 put the centre at (520, 260).
                                customDragImageView.setCenterPoint(new PointF(xRate * (mWidth - (mLeft * 2)), yRate * (mWidth - (mLeft * 2))));
                                if (!TextUtils.isEmpty(so)) {
                                    cutImage(customDragImageView, image, so);
                                }
                                // Only images containing Constants.LEKU_REFERER are recorded. The
                                // key adds the id so the same image used twice is still kept as
                                // two entries.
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
                                // Text items take the activity alpha rather than an "alpha" field
                                // from the content.
                                DragViewItem item = new DragViewItem(type, headTxt, "", fontType, 1.0f, rotate, height, width, xRate, yRate, fontSize, fontColor, id, orientation, shadowColor, bold, mAlpha);
                                CustomDragTextView textView = new CustomDragTextView(mContext, 3, item, mWidth - (mLeft * 2), mLeft, mTop);
                                mRootView.addView(textView);
                                textView.setDiaryItemViewListener(PuzzleActivity.this);
                                textView.setEditable(false);
                                textView.setId(id);
                                textView.setCenterPoint(new PointF(xRate * (mWidth - (mLeft * 2)), yRate * (mWidth - (mLeft * 2))));
                                // Fonts are remembered here and applied later, in message 2,
                                // instead of while building the views.
                                mPuzzleFontMap.put(textView, fontType);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Iterator puzzleIterator = mPuzzleFontMap.keySet().iterator();
                    while (puzzleIterator.hasNext()) {
                        CustomDragTextView puzzleTextView = (CustomDragTextView) puzzleIterator.next();
                        String fontType = mPuzzleFontMap.get(puzzleTextView);
                        // Text using the default font is skipped, so setFont is only called for
                        // custom fonts.
                        if (!getString(R.string.default_font).equals(fontType)) {
                            puzzleTextView.setFont(fontType);
                        }
                    }
                    break;
                case 3:
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                        // Message 3 reposts itself every 100 ms, so holding the grow control keeps
                        // enlarging the text one step per tick until something removes message 3;
                        // the size never goes past 100, and reaching the cap shows a toast on
                        // every tick.
                        if(((CustomDragTextView) mCurrentView).getFontSize() + 1 > 100) {
                            CustomToask.showToast(getString(R.string.maxed));
                        } else {
                            int fontSize = ((CustomDragTextView) mCurrentView).getFontSize() + 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(fontSize);
                        }
                    }

                    // The repost runs even when the current view is not text, so the loop only
                    // stops when message 3 is removed from the handler.
                    mHandler.sendEmptyMessageDelayed(3, 100);
                    break;
                case 4:
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                        // Message 4 mirrors message 3: it shrinks one step per 100 ms tick, never
                        // below 10, and keeps rescheduling itself until message 4 is removed from
                        // the handler.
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
                case 8:
                    try {
                        JSONObject jsonObj = new JSONObject(mContent);
                        JSONArray jsonLaces = JsonUtils.getJSONArray(jsonObj, "laces", null);

                        // Content without a "laces" array adds no lace layers.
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
                            // "signs" and "points" have no fallback check. If either is missing,
                            // its null array throws here, and the exception stops every remaining
                            // lace in the loop.
                            for (int k = 0; k < signsObject.length(); k++) {
                                signsList.add(signsObject.getString(k));
                            }

                            int type = JsonUtils.getInt(jsonLace, "type", 0);
                            String downloadUrl = JsonUtils.getString(jsonLace, "download", null);
                            JSONObject lightPenInfoObj = JsonUtils.getJSONObject(jsonLace, "lightPen", null);
                            // lightPenInfoObj can be null when "lightPen" is absent; the lookup is
                            // given the 0 default in that case.
                            int lightColor = JsonUtils.getInt(lightPenInfoObj, "lightColor", 0);
                            double scale = JsonUtils.getDouble(jsonLace, "scale", 0.5);

                            laceLayout.setType(type);
                            laceLayout.setScale(scale);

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

                                if (type == 2 || type == 0) {
                                    // Lace points are also fractions of the width, but they are
                                    // scaled by the full screen width, not the inset canvas width.
                                    // Types 0 and 2 keep the raw point, while other types shift it
                                    // by half of getSize() so the drawn piece is centred on it.
                                    // realPoints always keeps the unshifted coordinates.
                                    points.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                                } else {
                                    points.add(new Point(Float.parseFloat(x) * mWidth - laceLayout.getSize() / 2, Float.parseFloat(y) * mWidth - laceLayout.getSize() / 2));
                                }
                                realPoints.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                            }

                            laceLayout.initExtraViews(points);
                            laceLayout.setImagePoints(realPoints);
                            laceLayout.setEditable(false);
                            // zIndex is the child position in mRootView. It must not be greater
                            // than the current child count, so this step depends on the stickers
                            // and text from message 1 already being added.
                            mRootView.addView(laceLayout, zIndex);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
