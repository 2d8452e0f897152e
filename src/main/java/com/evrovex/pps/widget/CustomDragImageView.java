/*
 * Shows one image on a canvas as a frame that the user can drag, rotate, scale by pinch, mirror
 * and delete, and sends each gesture to an OnDragItemViewEventListener. The constructor reads
 * size, angle, scale, alpha and mirror state from a DragViewItem, sizes relative to the parent
 * width. initData then builds the paint, icons, layout params, image view and control buttons,
 * either at once or, for types 2 and 5, in onAttachedToWindow. On each touch, JudgeStatus picks a
 * mode from the corner points that computeRect stores in transformDraw. Moves then change
 * mCenterPoint, mScale and mDegree, and adjustLayout applies them.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Lasso;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 封装拖移、旋转、缩放、删除的增强版的ImageView<br/>
 * 需要注意的几点<br/>
 * 1、目前delDrawable的位置为固定在左上角，暂时不让开发者自行更改<br/>
 * <p/>
 * 提供的方法如下<br/>
 * 1、控制边框的颜色、宽度<br/>
 * CustomDragImageView.setFrameColor(int),CustomDragImageView.setFrameWidth(int)<br/>
 * 2、控制边框与图片的间距<br/>
 * CustomDragImageView.setFramePadding(int)<br/>
 * 3、控制旋转图片按钮控件<br/>
 * CustomDragImageView.setControlDrawable(Drawable),CustomDragImageView.setControlLocation(int)<br/>
 * 4、控制删除图片按钮控件<br/>
 * CustomDragImageView.setDelDrawable(Drawable)<br/>
 */
public class CustomDragImageView extends FrameLayout implements DragItemInterface {

    /**
     * Corner codes read by LocationToPoint to pick which corner of the frame a control button sits
     * on.
     */
    public static final int LEFT_TOP = 0;              //图片与view 左上角对齐方式
    public static final int RIGHT_TOP = 1;             //图片与view 右上角
    public static final int RIGHT_BOTTOM = 2;          //图片与view 右下角
    public static final int LEFT_BOTTOM = 3;           //图片与view 左下角
    public static final int DEFAULT_FRAME_COLOR = -1; //默认虚线框颜色
    public static final int DEFAULT_FRAME_WIDTH = 1;   //默认虚线框宽度
    public static final int DEFAULT_FRAME_PADDING = 2; //默认虚线框与图片间距
    public static final float DEFAULT_SCALE = 1.0f;    //默认缩放比例
    public static final float DEFAULT_DEGREE = 0.0f;   //旋转角度
    public static final boolean DEFAULT_EDITABLE = true; //是否可以编辑
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM; //默认旋转按钮显示位置
    /**
     * Alpha copied from the DragViewItem, applied to the inner ImageView and returned by getAlpha
     * in place of the view's own alpha.
     */
    public float alpha;               //透明度

    /**
     * Touch modes that JudgeStatus returns and that onTouchEvent acts on between ACTION_DOWN,
     * ACTION_MOVE and ACTION_UP.
     */
    public static final int STATUS_NONE = -1;  //无意义的状态
    public static final int STATUS_INIT = 0;   //初始化
    public static final int STATUS_DRAG = 1;   //平移中
    public static final int STATUS_ROTATE_ZOOM = 2;   //旋转缩放中
    public static final int STATUS_DELETE = 3;   //删除状态
    public static final int STATUS_FAN = 4;   //翻转状态
    public static final int STATUS_EDIT = 5;  //编辑状态

    /**
     * Center of the frame in the same coordinates as the touch points built from raw coordinates
     * minus mLeft and mTop; adjustLayout places the view around it.
     */
    private PointF mCenterPoint = new PointF();     //默认中心点位置
    private float mDegree = DEFAULT_DEGREE; //旋转角度
    private float mScale = DEFAULT_SCALE;   //缩放比例

    private Context mContext;

    private OnDragItemViewEventListener mOnDiaryItemViewEventListener;  //拖动view接口

    /**
     * Unscaled image size in pixels; the drawn size is this times mScale.
     */
    private int mWidth;    //图像宽度 px
    private int mHeight;   //图像高度
    private int mLeft;
    private int mTop;
    //更新mDrawableWidth， mDrawableHeight时，也要更新mControlPoint的值
    private int mDrawableWidth;   //旋转按钮宽度
    private int mDrawableHeight;  //旋转按钮高度

    /**
     * Hit points of the control buttons in the view's own unrotated coordinates, recomputed by
     * computeRect on every transformDraw.
     */
    private android.graphics.Point mControlPoint = new android.graphics.Point();  //旋转控制按钮的位置
    private android.graphics.Point mDelPoint = new android.graphics.Point();      //删除控制按钮的位置
    private android.graphics.Point mFanPoint = new android.graphics.Point();      //翻转控制按钮的位置
    private android.graphics.Point mEditPoint = new android.graphics.Point();      //编辑控制按钮的位置

    /**
     * Unrotated frame corners in view coordinates, which the control points and
     * containsRotatePoint use.
     */
    private android.graphics.Point mLTPoint;     //图像的左上角顶点位置(未旋转)
    private android.graphics.Point mRTPoint;
    private android.graphics.Point mRBPoint;
    private android.graphics.Point mLBPoint;
    /**
     * Frame corners rotated by mDegree around the frame center; contains and containInner build
     * their hit polygon from these.
     */
    private android.graphics.Point mLTPoint1;    //图像4个顶点旋转后的位置
    private android.graphics.Point mRTPoint1;
    private android.graphics.Point mRBPoint1;
    private android.graphics.Point mLBPoint1;

    private int mParentWidth;   //父view width
    private int mStatus = STATUS_INIT;  //状态

    private Paint mPaint;         //虚线框画笔
    private int framePadding = DEFAULT_FRAME_PADDING;  //虚线框与图片间距
    private int frameColor = DEFAULT_FRAME_COLOR;      //虚线框颜色
    private int frameWidth = DEFAULT_FRAME_WIDTH;      //虚线框宽度
    private boolean isEditable = DEFAULT_EDITABLE;     //view是否可编辑

    //更新mDelDrawableWidth， mDelDrawableHeight时，也要更新mDelPoint的值
    private int mDelDrawableWidth;//control删除图标宽度
    private int mDelDrawableHeight;//control删除图标高度
    private int mViewHeight;
    private int mViewWidth;
    private Drawable controlDrawable;//control图标
    private Drawable deleteDrawable;//control删除图标

    private PointF mPreMovePointF = new PointF();   //移动事件中,点之前位置
    private PointF mCurMovePointF = new PointF();   //移动事件中,点之后位置

    private int controlLocation = DEFAULT_CONTROL_LOCATION;     //control图标的在四边形中的位置
    private int deleteLocation = LEFT_TOP;      //control删除图标的在四边形中的位置
    private int fanLocation = RIGHT_TOP;  //control翻转图标的位置
    private int editLocation = LEFT_BOTTOM;  //control编辑图标的位置

    private boolean mIsTwoTouch = false;

    /**
     * mParams sizes this whole view, mImageParams the inner image; the rest place the control
     * buttons and the tip text.
     */
    private FrameLayout.LayoutParams mParams, mImageParams, mDragParams, mDelParams, mFanParams, mEditParams, mTipTextParams;

    private int type;

    private String mViewType;
    private String mContent;
    private String mImagePath;
    private String mOriginImagePath;
    private String shape;
    /**
     * Mirror flag as a string: "0" shows the image normally and "1" mirrors it horizontally
     * through scaleX = -1.
     */
    private String mFanStatus = "0";  //是否翻转

    /**
     * Shared load-attempt counter for loadCreatePic and loadPic; it starts at 1, so a load is
     * tried at most three times before the error drawable is used.
     */
    private int mLoadPicNum = 1;

    private DisplayMetrics metrics;

    /**
     * Static, so each construction overwrites it for every instance; setImageSrc and the type 2
     * and 5 paths read whatever value was set last.
     */
    public static int DEFAULT_PIC_WIDTH;

    /**
     * Replaced in the constructor by half the system touch slop; drag moves smaller than this on
     * both axes are ignored.
     */
    private int touchSlop = 5;
    private boolean isDraging = false;

    private Button mDeleteTip;
    private Button mFanTip;
    private Button mEditTip;
    private Button mDragTip;
    private TextView mTipTextView;
    private ImageView mImageView;
    private int mDelBtnSize;
    private int mDragBtnSize;
    private int mFanBtnSize;
    private int mEditBtnSize;

    private View view;
    private ScaleGestureDetector mScaleDetector;
    private boolean mIsSticker = false;

    /**
     * Double-tap detection state: the count of taps since the last reset and the times of the
     * first and second tap.
     */
    private int clickCount = 0;
    private long firstClickTime;
    private long secondClickTime;
    private final int MSG_RESET_CLICKTIME = 0;

    /**
     * Created without a Looper argument, so it runs on the thread that built the view; its one
     * message clears the tap counter 500 ms after a first tap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESET_CLICKTIME:
                    clickCount = 0;
                    firstClickTime = 0L;
                    secondClickTime = 0L;
                    break;

                default:
                    break;
            }
        }

    };
    private String textFont;
    private int textColor;
    private int textSize;
    private int offsetY, offsetX;
    private int mViewPaddingLeft, mViewPaddingTop;

    public DisplayMetrics mDisplayMetrics;
    public float density;

    /**
     * Sizes come from the DragViewItem as fractions of the parent width, for both axes: width 0.4
     * and height 0.3 with a 1000 px parent give 400 x 300 px.
     */
    public CustomDragImageView(Context context, int type, DragViewItem dragItem, int parentWidth, int left, int top) {
        super(context);

        mContext = context;
        mLeft = left;
        mTop = top;
        mParentWidth = parentWidth;

        // Type 2 starts at half the parent width and every other type at 32 %, for example 500 or
        // 320 px for a 1000 px parent.
        if (type == 2) {
            DEFAULT_PIC_WIDTH = (int) (mParentWidth * 0.5);
        } else {
            DEFAULT_PIC_WIDTH = (int) (mParentWidth * 0.32);
        }

        mContent = dragItem.text;
        this.type = type;
        view = this;
        mViewType = dragItem.type;
        mImagePath = dragItem.image;
        mOriginImagePath = dragItem.image;
        shape = "";

        mScale = dragItem.scale;
        mDegree = dragItem.rotate;
        textSize = dragItem.fontSize;
        textColor = dragItem.fontColor;
        textFont = dragItem.fontType;
        alpha = dragItem.alpha;
        mWidth = (int) (dragItem.width * mParentWidth);
        mHeight = (int) (dragItem.height * mParentWidth);
        mFanStatus = dragItem.fanStatus;

        // The context is cast to Activity, so this constructor fails with a ClassCastException for
        // any other context.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        density = mDisplayMetrics.density;

        // Types 2 and 5 skip setup here and run initData from onAttachedToWindow, once the
        // listener may already be set.
        if (type != 2 && type != 5) {
            initData();
        }
        // The shift by one halves the scaled system slop, for example 16 px becomes 8 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() >> 1;
    }

    /**
     * Returns the view recorded as current; the constructor and each ACTION_DOWN set it to this
     * instance.
     */
    public View getView() {
        return view;
    }

    /**
     * The XML constructors call init directly and skip initData, so frame padding and width stay
     * at their raw defaults and metrics is not set.
     */
    public CustomDragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomDragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDragImageView(Context context) {
        this(context, null);
    }

    /**
     * Converts the default frame padding and width from dp to px and keeps the display metrics for
     * later setters. Runs init, then tells the listener the view is attached, if a listener is
     * already set.
     */
    public void initData() {
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_PADDING,
                metrics = getContext().getResources().getDisplayMetrics());
        frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_WIDTH, metrics);
        frameColor = getResources().getColor(R.color.gray);

        init();
        onAttachToViewListener(this);
    }

    /**
     * Builds a dashed 5 px on, 5 px off stroke paint, loads the default rotate and delete icons if
     * none were given, and caches their intrinsic sizes. Those sizes set the margins in every
     * later layout step.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(frameWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
        mPaint.setPathEffect(dashPathEffect);

        if (controlDrawable == null)
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_rotate_normal);

        if (deleteDrawable == null)
            deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);

        // These sizes feed computeRect, adjustLayout and JudgeStatus, so the icons must be set
        // before initExtraViews runs.
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
        mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();

        initExtraViews();
    }

    /**
     * Sets the outer layout params, border and rotation, then builds the image view. Types 2 and 5
     * defer sizing to the async load because their height is only known from the image's aspect
     * ratio.
     */
    private void initExtraViews() {
        mScaleDetector = new ScaleGestureDetector(mContext, new SimpleScaleListenerImpl());

        // For types 2 and 5 the width is forced to DEFAULT_PIC_WIDTH and the height waits until
        // the image arrives.
        if (type == 2 || type == 5) {
            mWidth = DEFAULT_PIC_WIDTH;
            mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth, mHeight + mDelDrawableHeight);
        }

        // The outer size is the image plus one delete-icon size, leaving room for the corner
        // buttons that overhang the image.
        setLayoutParams(mParams);
        setBackground(getResources().getDrawable(R.drawable.text_bg_border));

        // The whole container is rotated, so children and touch coordinates share one rotated
        // frame.
        ViewHelper.setRotation(this, mDegree % 360);
        // A non-editable view hides every control and redraws without building the image view.
        if (!isEditable) {
            if (mDeleteTip != null)
                mDeleteTip.setVisibility(GONE);
            if (mDragTip != null)
                mDragTip.setVisibility(GONE);
            if (mFanTip != null)
                mFanTip.setVisibility(GONE);
            if (mEditTip != null)
                mEditTip.setVisibility(GONE);
            if (mTipTextView != null)
                mTipTextView.setVisibility(GONE);
            transformDraw();
        } else {
            // The image view is built only once, so a second initData call keeps the loaded image
            // and does not reload it.
            if (mImageView == null) {
                mImageView = new ImageView(getContext());
                if (type == 2 || type == 5) {
                    loadCreatePic();
                } else {
                    mImageParams = new FrameLayout.LayoutParams(mWidth, mHeight);
                    mImageView.setLayoutParams(mImageParams);
                    mImageParams.gravity = Gravity.CENTER;
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Mirror state is applied before loading, so a flipped item shows up already
                    // flipped.
                    if ("0".equals(mFanStatus)) {
                        ViewHelper.setScaleX(mImageView, 1);
                    } else if ("1".equals(mFanStatus)) {
                        ViewHelper.setScaleX(mImageView, -1);
                    }

                    loadPic();
                    addView(mImageView, mImageParams);
                    transformDraw();
                    initControlImage();
                    diaryItemViewChangeListener();
                    mImageView.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Loads the image without a view target so the intrinsic size can be read first. Height =
     * width / aspect: 500 px wide and 800 x 400 source give ratio 2 and height 250. Centers the
     * view, re-adds the image with the new params, then builds the frame and controls.
     */
    private void loadCreatePic() {
        Glide.with(mContext).load(mImagePath).error(R.mipmap.transparent).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mImageParams = new FrameLayout.LayoutParams(mWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                float radio = resource.getIntrinsicWidth() * 1f / resource.getIntrinsicHeight();
                mImageParams.height = (int) (mImageParams.width * 1f / radio);
                mHeight = mImageParams.height;
                mParams.height = mHeight + mDelDrawableHeight;
                mImageView.setLayoutParams(mImageParams);
                mImageView.setImageDrawable(resource);
                ImageUtils.showVerticalNoRound(mContext, mImagePath, mImageView);
                mImageParams.gravity = Gravity.CENTER;
                // Places the center at half the parent width on both axes, for example (500, 500)
                // for a 1000 px parent.
                setCenterPoint(new PointF(mParentWidth / 2, mParentWidth / 2));
                // Removing and re-adding the image makes the new layout params and gravity take
                // effect.
                removeView(mImageView);
                addView(mImageView, mImageParams);
                transformDraw();
                initControlImage();
                diaryItemViewChangeListener();
                mImageView.setAlpha(alpha);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // Retries while the shared counter is below 3. On the last failure the error
                // drawable is sized like a real image, but no change callback is sent.
                if (mLoadPicNum < 3) {
                    mLoadPicNum++;
                    loadCreatePic();
                } else {
                    mImageParams = new FrameLayout.LayoutParams(mWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                    float radio = errorDrawable.getIntrinsicWidth() * 1f / errorDrawable.getIntrinsicHeight();
                    mImageParams.height = (int) (mImageParams.width * 1f / radio);
                    mHeight = mImageParams.height;
                    mParams.height = mHeight + mDelDrawableHeight;
                    mImageView.setLayoutParams(mImageParams);
                    mImageView.setImageDrawable(errorDrawable);
                    mImageParams.gravity = Gravity.CENTER;
                    setCenterPoint(new PointF(mParentWidth / 2, mParentWidth / 2));
                    removeView(mImageView);
                    addView(mImageView, mImageParams);
                    transformDraw();
                    initControlImage();
                    mImageView.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * Loads straight into the image view, which is already sized with center crop. Failures retry
     * through the shared counter, and the final attempt is one plain load with no retry callback.
     */
    private void loadPic() {
        Glide.with(mContext).load(mImagePath).dontAnimate().error(R.mipmap.transparent).into(new GlideDrawableImageViewTarget(mImageView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (mLoadPicNum < 3) {
                    mLoadPicNum++;
                    loadPic();
                } else {
                    Glide.with(mContext).load(mImagePath).dontAnimate().error(R.mipmap.transparent).into(mImageView);
                }
            }
        });
    }

    /**
     * Sizes every button to the delete icon width. The buttons are not clickable or focusable, so
     * touches fall through to onTouchEvent, where JudgeStatus decides by distance to the corners.
     */
    private void initControlImage() {
        mDelBtnSize = mDelDrawableWidth;
        mDragBtnSize = mDelDrawableWidth;
        mFanBtnSize = mDelDrawableWidth;
        mEditBtnSize = mDelDrawableWidth;

        // Each button is created once; later calls only make it visible again.
        if (mDeleteTip == null) {
            mDeleteTip = new Button(getContext());
            mDeleteTip.setBackgroundResource(R.mipmap.ic_f_delete_normal);
            mDeleteTip.setFocusable(false);
            mDeleteTip.setFocusableInTouchMode(false);
            mDeleteTip.setClickable(false);

            mDelParams = new FrameLayout.LayoutParams(mDelBtnSize, mDelBtnSize);
            mDelParams.gravity = Gravity.LEFT | Gravity.TOP;
            addView(mDeleteTip, mDelParams);
        } else {
            mDeleteTip.setVisibility(VISIBLE);
        }

        if (mFanTip == null) {
            mFanTip = new Button(getContext());
            mFanTip.setBackgroundResource(R.mipmap.ic_f_fan_normal);
            mFanTip.setFocusable(false);
            mFanTip.setFocusableInTouchMode(false);
            mFanTip.setClickable(false);

            mFanParams = new FrameLayout.LayoutParams(mFanBtnSize, mFanBtnSize);
            mFanParams.gravity = Gravity.RIGHT | Gravity.TOP;
            addView(mFanTip, mFanParams);
        } else {
            mFanTip.setVisibility(VISIBLE);
        }

        // Only types 1 and 2 get the tip text along the bottom edge.
        if (type == 2 || type == 1) {
            if (mTipTextView == null) {
                mTipTextView = new TextView(getContext());
                mTipTextView.setText(mContext.getString(R.string.double_click_to_modify));
                mTipTextView.setTextSize(10);
                mTipTextView.setTextColor(getResources().getColor(R.color.second_page_textcolor3));
                mTipTextView.setGravity(Gravity.CENTER);
                mTipTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                mTipTextParams.gravity = Gravity.BOTTOM;
                addView(mTipTextView, mTipTextParams);
            } else {
                mTipTextView.setVisibility(VISIBLE);
            }
        }

        if (mDragTip == null) {
            mDragTip = new Button(getContext());
            mDragTip.setBackgroundResource(R.mipmap.ic_f_rotate_normal);
            mDragTip.setFocusable(false);
            mDragTip.setFocusableInTouchMode(false);
            mDragTip.setClickable(false);

            mDragParams = new FrameLayout.LayoutParams(mDragBtnSize, mDragBtnSize);
            mDragParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            addView(mDragTip, mDragParams);
        } else {
            mDragTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Moves the view so that mCenterPoint is its middle. With mWidth 400, scale 1.5 and a 60 px
     * icon, the width is 660 and a center x of 500 gives left 170.
     */
    private void adjustLayout() {

        int mRealDrawWidth = (int) (mWidth * mScale) + mDrawableWidth;
        int mRealDrawHeight = (int) (mHeight * mScale) + mDrawableHeight;

        int newLeft = (int) (mCenterPoint.x - (mRealDrawWidth / 2));
        int newTop = (int) (mCenterPoint.y - (mRealDrawHeight / 2));
        if (mViewPaddingLeft != newLeft || mViewPaddingTop != newTop) {
            mViewPaddingLeft = newLeft;
            mViewPaddingTop = newTop;
        }


        // layout moves the view at once, and the margins keep the same place for the next layout
        // pass.
        this.layout(newLeft, newTop, newLeft + mRealDrawWidth, newTop + mRealDrawHeight);
        mParams.setMargins(newLeft, newTop, 0, 0);
    }

    /**
     * 变换绘图
     */
    private void transformDraw() {
        // Recomputes the frame corners and control points for the current scale and angle, then
        // resizes this view and the image. Any exception is logged and the view is still
        // invalidated.
        try {
            int extraWidth = -(framePadding);
            int extraHeight = -(framePadding);
            int width = (int) (mWidth * mScale);
            int height = (int) (mHeight * mScale);
            // The frame is pushed out from the image by framePadding on every side before
            // rotation.
            computeRect(extraWidth, extraHeight, width + framePadding, height + framePadding,
                    mDegree);
            // This view is sized as the scaled image plus one delete-icon size; adjustLayout
            // positions it using the rotate icon size.
            mParams.width = mDelDrawableWidth + width;
            mParams.height = mDelDrawableHeight + height;

            mImageParams.width = width;
            mImageParams.height = height;
            mImageView.setLayoutParams(mImageParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setDiaryItemViewListener(OnDragItemViewEventListener diaryItemViewEventListener) {

        mOnDiaryItemViewEventListener = diaryItemViewEventListener;
    }

    public void setSticker(boolean isSticker) {
        this.mIsSticker = isSticker;
    }

    public boolean getSticker() {
        return mIsSticker;
    }

    /**
     * Single-finger gestures are driven by mStatus, which ACTION_DOWN sets. Two-finger pinches go
     * to the scale detector. Always returns true, so this view keeps the whole gesture stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In lace mode the standard View handling takes over and none of the drag logic runs.
        if (Constants.LACE_MODE) {
            return super.onTouchEvent(event);
        }
        if (isEditable) {
            // Stops the parent from stealing the gesture, for example to scroll, while this item
            // is edited.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            mScaleDetector.onTouchEvent(event);
            // getAction includes the pointer index, so only the last finger lifting matches
            // ACTION_UP and ends pinch mode.
            if (mIsTwoTouch && event.getAction() == MotionEvent.ACTION_UP) {
                mIsTwoTouch = false;
            }
        }
        // While a pinch is active, single-finger move, tap and button handling are all skipped.
        if (!mIsTwoTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isEditable) {
                        // Local getX/getY are already in the rotated view's own frame, so they can
                        // be compared with the unrotated control points.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                        // Touch points use raw screen coordinates minus mLeft and mTop, the same
                        // frame as mCenterPoint.
                        mPreMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        isDraging = false;
                    }
                    view = this;

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isEditable) {
                        mCurMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        // Rotate-zoom: the distance to the center sets the scale and the swept
                        // angle sets the rotation, both on each move event.
                        if (mStatus == STATUS_ROTATE_ZOOM) {
                            // Scale = finger distance from center / half-diagonal of the unscaled
                            // image. For 400 x 300 the half-diagonal is 250, so a finger 500 px
                            // away gives scale 2.0, clamped to [MIN_SCALE, MAX_SCALE].
                            int diagWidth = mWidth / 2;
                            int diagHeight = mHeight / 2;
                            float diagLen = (float) Math.sqrt(diagWidth * diagWidth + diagHeight
                                    * diagHeight);

                            float scale2Center = distance4PointF(mCenterPoint, mCurMovePointF);
                            float newScale = scale2Center / diagLen;
                            if (newScale <= MIN_SCALE) {
                                newScale = MIN_SCALE;
                            } else if (newScale >= MAX_SCALE) {
                                newScale = MAX_SCALE;
                            }

                            // The angle swept since the last event comes from the law of cosines
                            // on the triangle center, previous point, current point.
                            double a = distance4PointF(mCenterPoint, mPreMovePointF);
                            double b = distance4PointF(mPreMovePointF, mCurMovePointF);
                            double c = distance4PointF(mCenterPoint, mCurMovePointF);
                            double cosb = (a * a + c * c - b * b) / (2 * a * c);
                            // Rounding can push the cosine just above 1, and acos would then
                            // return NaN; clamping keeps the step at 0 degrees.
                            if (cosb >= 1)
                                cosb = 1f;
                            double radian = Math.acos(cosb);
                            float newDegree = (float) radianToDegree(radian);

                            PointF centerToProMove = new PointF(mPreMovePointF.x - mCenterPoint.x,
                                    mPreMovePointF.y - mCenterPoint.y);
                            PointF centerToCurMove = new PointF(mCurMovePointF.x - mCenterPoint.x,
                                    mCurMovePointF.y - mCenterPoint.y);

                            // The cross product gives the turn direction in y-down screen space.
                            // Previous (100,0) and current (0,100) give +10000, so +90 degrees,
                            // clockwise on screen, which matches View rotation.
                            float crossProduct = centerToProMove.x * centerToCurMove.y
                                    - centerToProMove.y * centerToCurMove.x;
                            if (crossProduct < 0) {
                                newDegree = -newDegree;
                            }

                            mDegree = mDegree + newDegree;
                            mScale = newScale;
                            ViewHelper.setRotation(this, mDegree % 360);
                            transformDraw();
                            adjustLayout();
                        } else if (mStatus == STATUS_DRAG) {
                            // A move under the slop on both axes returns early without updating
                            // the previous point, so small moves add up until one axis passes the
                            // slop.
                            float dragDeltaX = Math.abs(mCurMovePointF.x - mPreMovePointF.x);
                            float dragDeltaY = Math.abs(mCurMovePointF.y - mPreMovePointF.y);
                            if (dragDeltaX < touchSlop && dragDeltaY < touchSlop) {
                                return true;
                            }

                            isDraging = true;
                            mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                            mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                            adjustLayout();
                        }

                        // The previous point advances only after a move has been handled, so each
                        // step measures from the last handled point.
                        mPreMovePointF.set(mCurMovePointF);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isEditable) {
                        // The mode is judged again from where the finger lifts, so delete, edit
                        // and mirror fire only when the lift lands on that button.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                    } else {
                        // Tapping a non-editable item turns editing on and notifies the listener,
                        // which must be set by then because these calls are not null-checked.
                        isEditable = true;
                        onDiaryViewListener(this);
                        mOnDiaryItemViewEventListener.onDragChangeListener();
                    }
                    // A delete tap only tells the listener; the mode stays STATUS_DELETE until the
                    // next touch.
                    if (mStatus == STATUS_DELETE) {
                        mOnDiaryItemViewEventListener.onDragDelViewListener(view);
                    } else if (mStatus == STATUS_EDIT) {
                        mOnDiaryItemViewEventListener.onDragEditViewListener(view);
                        mStatus = STATUS_INIT;
                    } else if (mStatus == STATUS_FAN) {
                        mStatus = STATUS_INIT;
                        // Mirror switches between "0" and "1" and sets scaleX to match; any other
                        // value is left as it is.
                        if ("0".equals(mFanStatus)) {
                            mFanStatus = "1";
                            ViewHelper.setScaleX(mImageView, -1);
                        } else if ("1".equals(mFanStatus)) {
                            mFanStatus = "0";
                            ViewHelper.setScaleX(mImageView, 1);
                        }
                    } else {
                        mStatus = STATUS_INIT;
                        // A tap is a lift with no drag since ACTION_DOWN. Each tap notifies the
                        // click listener, and two taps can make a double tap.
                        if (!isDraging) {
                            this.clickCount++;
                            mOnDiaryItemViewEventListener.onDragItemViewClickListener(this);
                            // The first tap records its time and schedules a reset after 500 ms.
                            // If no second tap comes by then, the next tap counts as a first tap
                            // again.
                            if (clickCount == 1) {
                                firstClickTime = System.currentTimeMillis();
                                mHandler.sendEmptyMessageDelayed(MSG_RESET_CLICKTIME, 500);
                            } else if (clickCount == 2) {
                                secondClickTime = System.currentTimeMillis();
                                if (secondClickTime - firstClickTime < 400) {
                                    if ("photo".equals(mViewType)) {
                                        mOnDiaryItemViewEventListener.onDragItemViewDoubleClicked(this);
                                    }
                                }
                                clickCount = 0;
                                firstClickTime = 0L;
                                secondClickTime = 0L;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return true;

    }

    /**
     * 计算点的位置
     */
    private void computeRect(int extraWidth, int extraHeight, int width, int height, float degree) {
        // Corner rectangle from (extraWidth, extraHeight) to (width, height); transformDraw passes
        // minus the padding and the scaled size plus the padding.
        android.graphics.Point lt = new android.graphics.Point(extraWidth, extraHeight);
        android.graphics.Point rt = new android.graphics.Point(width, extraHeight);
        android.graphics.Point rb = new android.graphics.Point(width, height);
        android.graphics.Point lb = new android.graphics.Point(extraWidth, height);

        android.graphics.Point centerPoint = new android.graphics.Point((extraWidth + width) / 2,
                (extraHeight + height) / 2);

        // Rotated corners turn around the rectangle's own center by the same angle as the view.
        mLTPoint1 = CustomDragImageView.obtainRoationPoint(centerPoint, lt, degree);
        mRTPoint1 = obtainRoationPoint(centerPoint, rt, degree);
        mRBPoint1 = CustomDragImageView.obtainRoationPoint(centerPoint, rb, degree);
        mLBPoint1 = CustomDragImageView.obtainRoationPoint(centerPoint, lb, degree);

        // Unrotated corners are inset by half the rotate icon width on both axes, with width used
        // for y as well, so the buttons centered on them stay inside the view.
        mLTPoint = new android.graphics.Point(mDrawableWidth / 2, mDrawableWidth / 2);
        mRTPoint = new android.graphics.Point(mDrawableWidth / 2 + width, mDrawableWidth / 2);
        mRBPoint = new android.graphics.Point(mDrawableWidth / 2 + width,
                mDrawableWidth / 2 + height);
        mLBPoint = new android.graphics.Point(mDrawableWidth / 2, mDrawableWidth / 2 + height);

        ArrayList<PointF> pts = new ArrayList<PointF>();
        pts.add(new PointF(mLTPoint));
        pts.add(new PointF(mRTPoint));
        pts.add(new PointF(mRBPoint));
        pts.add(new PointF(mLBPoint));

        // Width and height of the bounding box of the unrotated corners, used to re-center all
        // eight points.
        int maxX = getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        int minX = getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        mViewWidth = maxX - minX;

        int maxY = getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        int minY = getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        mViewHeight = maxY - minY;

        android.graphics.Point mCenter = new android.graphics.Point((maxX + minX) / 2, (maxY + minY) / 2);
        // For the unrotated box, offset is about minus half the icon. With icon 60 and width 400:
        // center.x 230 and offsetX 200 - 230 = -30, so offsetX + 30 moves the corners by 0.
        offsetX = mViewWidth / 2 - mCenter.x;
        offsetY = mViewHeight / 2 - mCenter.y;

        int halfDrawWidth = mDrawableWidth / 2;
        int halfDrawHeight = mDrawableHeight / 2;
        // The rotated and unrotated corners get the same shift, so both stay in one coordinate
        // frame.
        mLTPoint.x += offsetX + halfDrawWidth;
        mRTPoint.x += offsetX + halfDrawWidth;
        mRBPoint.x += offsetX + halfDrawWidth;
        mLBPoint.x += offsetX + halfDrawWidth;
        mLTPoint1.x += offsetX + halfDrawWidth;
        mRTPoint1.x += offsetX + halfDrawWidth;
        mRBPoint1.x += offsetX + halfDrawWidth;
        mLBPoint1.x += offsetX + halfDrawWidth;

        mLTPoint.y += offsetY + halfDrawHeight;
        mRTPoint.y += offsetY + halfDrawHeight;
        mRBPoint.y += offsetY + halfDrawHeight;
        mLBPoint.y += offsetY + halfDrawHeight;
        mLTPoint1.y += offsetY + halfDrawHeight;
        mRTPoint1.y += offsetY + halfDrawHeight;
        mRBPoint1.y += offsetY + halfDrawHeight;
        mLBPoint1.y += offsetY + halfDrawHeight;

        //计算各控制按钮的位置
        mControlPoint = LocationToPoint(controlLocation);
        // The control points are the same Point objects as the corners, so a later change to a
        // corner also moves its control point.
        mDelPoint = LocationToPoint(deleteLocation);
        mFanPoint = LocationToPoint(fanLocation);
        mEditPoint = LocationToPoint(editLocation);

    }

    /**
     * Unknown codes fall back to the top-left corner.
     */
    private android.graphics.Point LocationToPoint(int location) {
        android.graphics.Point point = mLTPoint;
        switch (location) {
            case LEFT_TOP:
                point = mLTPoint;
                break;
            case RIGHT_TOP:
                point = mRTPoint;
                break;
            case RIGHT_BOTTOM:
                point = mRBPoint;
                break;
            case LEFT_BOTTOM:
                point = mLBPoint;
                break;
        }

        return point;
    }

    //获取ints中的最大值
    public int getMaxValue(Integer... ints) {

        // Arrays.asList is backed by the varargs array, so the sort reorders it. No arguments
        // throws IndexOutOfBoundsException.
        List<Integer> list = Arrays.asList(ints);

        Collections.sort(list);

        return list.get(ints.length - 1);
    }

    public String getFanStatus() {
        return mFanStatus;
    }

    public void setFanStatus(String status) {
        mFanStatus = status;
    }

    //获取ints中的最小值
    public int getMinValue(Integer... ints) {

        // Same in-place sort as getMaxValue; the first element after sorting is the smallest.
        List<Integer> list = Arrays.asList(ints);

        Collections.sort(list);

        return list.get(0);
    }

    /**
     * 图片之点旋转方法
     */
    public static android.graphics.Point obtainRoationPoint(android.graphics.Point centerPoint, android.graphics.Point orginPoint,
                                                            float degrees) {
        // Rotates a point around the center by degrees, with y pointing down, so a positive angle
        // turns clockwise on screen. Center (0,0), point (10,0) and 90 degrees give (0,10).
        android.graphics.Point newPoint = new android.graphics.Point();
        // 相对中心点的偏移
        newPoint.x = orginPoint.x - centerPoint.x;
        newPoint.y = orginPoint.y - centerPoint.y;

        android.graphics.Point resultPoint = new android.graphics.Point();
        double radius = Math.sqrt(newPoint.x * newPoint.x + newPoint.y * newPoint.y);

        // A point on the center has no defined angle; the center object itself is returned, not a
        // copy.
        if (newPoint.x == 0 && newPoint.y == 0) {
            // 除数不能为0
            return centerPoint;
        }

        // (Math.Asin)反正弦计算斜率 等于 Y/半径
        double tmpAngle = 0;
        // The arcsine only covers a quarter turn, so each sign case adds its quadrant base to give
        // the angle from +x, clockwise in 0 to 2π.
        if (newPoint.x >= 0 && newPoint.y >= 0) {
            // 第四象限
            tmpAngle = Math.asin(newPoint.y / radius);
        } else if (newPoint.x < 0 && newPoint.y >= 0) {
            // 第三象限
            tmpAngle = Math.PI / 2 + Math.asin(Math.abs(newPoint.x) / radius);
        } else if (newPoint.x < 0 && newPoint.y < 0) {
            // 第二象限
            tmpAngle = Math.PI + Math.asin(Math.abs(newPoint.y) / radius);
        } else if (newPoint.x >= 0 && newPoint.y < 0) {
            // 第一象限
            tmpAngle = 3 * Math.PI / 2 + Math.asin(newPoint.x / radius);
        }

        // 弧度换成为角度
        tmpAngle = tmpAngle * 180 / Math.PI;

        // Adds the rotation to the point's angle, then converts back to Cartesian from the same
        // radius; rounding to whole pixels can move a point by up to one pixel.
        double x1 = degrees + tmpAngle;
        double arc = Math.PI * x1 / 180.0;

        // Math.Cos函数为输入弧度返回值
        resultPoint.x = (int) Math.round(radius * Math.cos(arc));
        resultPoint.y = (int) Math.round(radius * Math.sin(arc));

        resultPoint.x += centerPoint.x;
        resultPoint.y += centerPoint.y;

        return resultPoint;
    }

    /**
     * 判断当前点击事件的状态
     */
    private int JudgeStatus(float x, float y) {
        // Tests the control points in a fixed order, so where buttons overlap, rotate beats
        // delete, delete beats mirror and mirror beats edit. A touch far from all of them means
        // drag.
        PointF pointF = new PointF(x, y);

        PointF rotatePointF = new PointF(mControlPoint);
        PointF delPointF = new PointF(mDelPoint);
        PointF fanPointF = new PointF(mFanPoint);
        PointF editPointF = new PointF(mEditPoint);

        float rLen = distance4PointF(pointF, rotatePointF);
        float dLen = distance4PointF(pointF, delPointF);
        float fanLen = distance4PointF(pointF, fanPointF);
        float editLen = distance4PointF(pointF, editPointF);

        // The rotate button's hit radius is its full icon size, twice the half-size radius used
        // for the other buttons.
        if (rLen < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_ROTATE_ZOOM;
        } else if (dLen < Math.min(mDelDrawableWidth / 2, mDelDrawableHeight / 2)) {
            return STATUS_DELETE;
        } else if (fanLen < Math.min(mDelDrawableWidth / 2, mDelDrawableHeight / 2)) {
            return STATUS_FAN;
        } else if (editLen < Math.min(mDelDrawableWidth / 2, mDelDrawableHeight / 2)) {
            return STATUS_EDIT;
        } else {
            return STATUS_DRAG;
        }
    }

    /**
     * 获取旋转角度
     */
    public float getImageDegree() {
        return mDegree;
    }

    /**
     * 获取中心x
     */
    public float getImageX() {
        // Position values are fractions of the parent width on both axes: a center of (300, 450)
        // with a 1000 px parent gives 0.3 and 0.45.
        return mCenterPoint.x / mParentWidth;
    }

    /**
     * 获取中心y
     */
    public float getImageY() {
        return mCenterPoint.y / mParentWidth;
    }

    /**
     * 获取宽
     */
    public float getImageWidth() {
        return ((float) mWidth / mParentWidth);
    }

    /**
     * 获取高
     */
    public float getImageHeight() {
        // Height is divided by the parent width as well, matching how the constructor scales
        // DragViewItem.height.
        return ((float) mHeight / mParentWidth);
    }

    public String getContent() {
        return mContent;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getOriginImagePath() {
        return mOriginImagePath;
    }

    public void setOriginImagePath(String originImagePath) {
        mOriginImagePath = originImagePath;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    /**
     * 获取缩放比例
     */
    public float getImageScale() {
        return mScale;
    }

    public int getFontSize() {
        return textSize;
    }

    public String getFontType() {
        return textFont;
    }

    public int getFontColor() {
        return textColor;
    }

    public String getViewType() {
        return mViewType;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setShape(String visiableWH) {
        shape = visiableWH;
    }

    public String getShape() {
        return shape;
    }

    /**
     * 设置缩放比例
     */
    public void setImageScale(float scale) {
        // Only stores the scale; the frame and layout stay unchanged until transformDraw or
        // adjustLayout runs.
        mScale = scale;
    }

    /**
     * 获取旋转控制图标
     */
    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    /**
     * 设置旋转控制图标
     */
    public void setControlDrawable(Drawable drawable) {
        // The new icon size changes the control points and margins, so the frame is recomputed at
        // once.
        controlDrawable = drawable;
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        transformDraw();
    }

    public void setDelDrawable(Drawable delDrawable) {
        this.deleteDrawable = delDrawable;
        mDelDrawableWidth = delDrawable.getIntrinsicWidth();
        mDelDrawableHeight = delDrawable.getIntrinsicHeight();
        transformDraw();
    }

    public void setImageWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setImageHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getFramePadding() {
        return framePadding;
    }

    public void setFramePadding(int framePadding) {

        if (this.framePadding == framePadding)
            return;

        // The argument is in dp and the stored value is in pixels, converted with the metrics
        // cached by initData.
        this.framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, framePadding, metrics);
        transformDraw();
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        if (this.frameColor == frameColor)
            return;

        this.frameColor = frameColor;
        mPaint.setColor(frameColor);
        invalidate();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        if (this.frameWidth == frameWidth)
            return;

        // The argument is in dp; the pixel value is stored in frameWidth.
        this.frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frameWidth,
                metrics);
        mPaint.setStrokeWidth(frameWidth);
        invalidate();
    }

    /**
     * 设置旋转控制图标所在的位置
     */
    public void setControlLocation(int controlLocation) {
        // Moves the rotate button to another corner code and recomputes the points so JudgeStatus
        // hits the new corner.
        if (this.controlLocation == controlLocation) {
            return;
        }
        this.controlLocation = controlLocation;
        transformDraw();
    }

    /**
     * 获取旋转控制图标所在的位置
     */
    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * 为此view 设置 要显示的图片路径
     */
    public void setImageSrc(String imagePath) {
        // Resets width to DEFAULT_PIC_WIDTH and scale to 1, then takes the height from the new
        // image's aspect ratio once it loads.
        mImagePath = imagePath;
        mWidth = DEFAULT_PIC_WIDTH;
        mScale = 1;
        ImageUtils.showSimpleTarget(mContext, mImagePath, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mImageParams = new FrameLayout.LayoutParams(mWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                float radio = resource.getIntrinsicWidth() * 1f / resource.getIntrinsicHeight();
                mImageParams.height = (int) (mImageParams.width * 1f / radio);
                mHeight = mImageParams.height;
                mParams.height = mHeight + mDelDrawableHeight;
                mImageView.setLayoutParams(mImageParams);
                ImageUtils.showVerticalNoRound(mContext, mImagePath, mImageView);
                mImageParams.gravity = Gravity.CENTER;
                // A copy of the current center is passed so that setCenterPoint reruns
                // adjustLayout with the new size but the same position.
                setCenterPoint(new PointF(mCenterPoint.x, mCenterPoint.y));
                transformDraw();
                mImageView.setAlpha(alpha);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load with no error drawable leaves the old image and size in place.
                if (errorDrawable == null) {
                    return;
                }
                super.onLoadFailed(e, errorDrawable);
                mImageParams = new FrameLayout.LayoutParams(mWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                float radio = errorDrawable.getIntrinsicWidth() * 1f / errorDrawable.getIntrinsicHeight();
                mImageParams.height = (int) (mImageParams.width * 1f / radio);
                mHeight = mImageParams.height;
                mParams.height = mHeight + mDelDrawableHeight;
                mImageView.setLayoutParams(mImageParams);
                mImageView.setImageDrawable(errorDrawable);
                mImageParams.gravity = Gravity.CENTER;
                setCenterPoint(new PointF(mCenterPoint.x, mCenterPoint.y));
                removeView(mImageView);
                addView(mImageView, mImageParams);
                transformDraw();
                mImageView.setAlpha(alpha);
            }
        });
    }

    /**
     * 获取中心点位置
     */
    public PointF getCenterPoint() {
        // Returns the live PointF, so changes made by the caller move the stored center too.
        return mCenterPoint;
    }

    /**
     * 设置中心点位置
     */
    public void setCenterPoint(PointF point) {
        // Stores the caller's object, not a copy, and relayouts at once; later drags change that
        // object.
        mCenterPoint = point;
        adjustLayout();
    }

    public void setViewHeight() {
        // Recomputes the outer and image params from the current scale, like transformDraw, but
        // without moving the corners or calling layout.
        int contentWidth = (int) (mWidth * mScale), contentHeight = (int) (mHeight * mScale);
        if (mParams != null) {
            mParams.width = mDelDrawableWidth + contentWidth;
            mParams.height = mDelDrawableHeight + contentHeight;
        }
        if (mImageParams != null) {
            mImageParams.width = contentWidth;
            mImageParams.height = contentHeight;
        }
    }

    @Override
    public boolean isEditable() {
        return isEditable;
    }

    public int getDuration() {
        // Decodes the image file as an animated Movie and returns its duration in milliseconds.
        Movie movie = Movie.decodeFile(mImagePath);
        int duration = movie.duration();
        return duration;
    }

    /**
     * 设置是否可编辑
     */
    @Override
    public void setEditable(boolean editable) {
        // Switches the control buttons, tip text and border background off or on together, then
        // invalidates.
        this.isEditable = editable;
        if (!editable) {
            if (mDeleteTip != null)
                mDeleteTip.setVisibility(GONE);

            if (mDragTip != null)
                mDragTip.setVisibility(GONE);

            if (mFanTip != null)
                mFanTip.setVisibility(GONE);

            if (mEditTip != null)
                mEditTip.setVisibility(GONE);

            if (mTipTextView != null)
                mTipTextView.setVisibility(GONE);
            setBackground(null);
        } else {
            if (mDeleteTip != null)
                mDeleteTip.setVisibility(VISIBLE);

            if (mDragTip != null)
                mDragTip.setVisibility(VISIBLE);

            if (mFanTip != null)
                mFanTip.setVisibility(VISIBLE);

            if (mTipTextView != null)
                mTipTextView.setVisibility(VISIBLE);
            setBackground(getResources().getDrawable(R.drawable.text_bg_border));
        }
        invalidate();
    }

    /**
     * 判断某个点是否位于这个框中
     */
    public boolean contains(float dx, float dy) {
        // The rotated corners are in view coordinates, so getX/getY move them into the parent's
        // frame before the polygon test.
        ArrayList<PointF> arrayList = new ArrayList<PointF>();
        arrayList.add(new PointF(getX() + mLTPoint1.x, getY() + mLTPoint1.y));
        arrayList.add(new PointF(getX() + mRTPoint1.x, getY() + mRTPoint1.y));
        arrayList.add(new PointF(getX() + mRBPoint1.x, getY() + mRBPoint1.y));
        arrayList.add(new PointF(getX() + mLBPoint1.x, getY() + mLBPoint1.y));
        Lasso lasso = new Lasso(arrayList);
        boolean containPoint = lasso.contains(dx, dy);
        if (containPoint) {
            // A hit is reported to the listener, which must be set because this call is not
            // null-checked.
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return containPoint;
    }

    public boolean containInner(float dx, float dy) {
        ArrayList<PointF> arrayList = new ArrayList<PointF>();
        boolean containPoint = false;
        // Tests in view coordinates. Before the first transformDraw the corner fields are null;
        // the exception is caught and false is returned.
        try {
            arrayList.add(new PointF(mLTPoint1.x, mLTPoint1.y));
            arrayList.add(new PointF(mRTPoint1.x, mRTPoint1.y));
            arrayList.add(new PointF(mRBPoint1.x, mRBPoint1.y));
            arrayList.add(new PointF(mLBPoint1.x, mLBPoint1.y));
            Lasso lasso = new Lasso(arrayList);
            containPoint = lasso.contains(dx, dy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (containPoint) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return containPoint;
    }

    public boolean containsRotatePoint(float dx, float dy) {
        boolean containPoint = false;
        PointF poinF = new PointF(dx, dy);

        // Uses the unrotated bottom-right corner and a radius of half the delete icon width, so
        // the hit area does not follow the rotation.
        PointF rotatePointF = new PointF(getX() + mRBPoint.x, getY() + mRBPoint.y);
        float rLen = distance4PointF(poinF, rotatePointF);
        if (rLen <= mDelDrawableWidth / 2) {
            containPoint = true;
        }
        if (containPoint) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return containPoint;
    }

    //编辑模式变化需要回调
    public void diaryItemViewChangeListener() {
        // Reports a change of edit mode; nothing happens if no listener is set.
        if (mOnDiaryItemViewEventListener != null)
            mOnDiaryItemViewEventListener.onDragChangeListener();
    }

    /**
     * 触摸某个view,要把这个view 返回给点击事件接口
     */
    public void onDiaryViewListener(View diaryView) {
        if (mOnDiaryItemViewEventListener != null)
            mOnDiaryItemViewEventListener.onDragViewListener(diaryView);
    }

    public void onAttachToViewListener(View attchToView) {
        if (mOnDiaryItemViewEventListener != null)
            mOnDiaryItemViewEventListener.onAttachToView(attchToView);
    }

    /**
     * Euclidean distance; used for the hit tests, the zoom ratio and the law-of-cosines sides.
     */
    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Public static limits shared by every instance and used for both corner-drag zoom and pinch
     * zoom.
     */
    public static float MAX_SCALE = 10.0f;
    public static float MIN_SCALE = 0.3f;

    /**
     * Multiplies the pinch factor into mScale and clamps it, so 2.0 times 1.1 gives 2.2. Setting
     * mIsTwoTouch makes onTouchEvent skip single-finger handling until the last finger lifts.
     */
    private class SimpleScaleListenerImpl extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mIsTwoTouch = true;
            mScale *= detector.getScaleFactor();
            mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
            transformDraw();
            adjustLayout();
            return true;
        }
    }

    /**
     * Conversion helpers between degrees and radians; radianToDegree turns the swept angle into a
     * rotation step.
     */
    public static double degreeToRadian(double degree) {
        return Math.PI * degree / 180.0;
    }

    public static double radianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

    /**
     * Unchecked exception with a no-argument and a message constructor.
     */
    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
            super();
        }

        public NotSupportedException(String message) {
            super(message);
        }
    }

    /**
     * 类型2和5在附加到窗口后再初始化
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-attaching rebuilds the paint, scale detector and layout
        // params, while the loaded image view is kept.
        if (type == 2 || type == 5) {
            initData();
        }
    }
}
