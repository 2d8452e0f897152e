/*
 * Provides a movable text sticker: a frame layout that wraps a text view with delete, rotate and
 * stretch buttons at its corners and a hint line below. Its geometry lives in mCenterPoint,
 * mWidth, mHeight, mDegree and mScale; transformDraw passes these to computeRect, which refreshes
 * the corner and button points, while adjustLayout positions the view around the center.
 * onTouchEvent picks a mode on ACTION_DOWN with JudgeStatus, then rotates, drags or widens on each
 * ACTION_MOVE, and on ACTION_UP reports deletes, double taps and selection through the listener.
 * The getters return position and size as fractions of the parent width, so a DragViewItem can be
 * rebuilt from them.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.DensityUtil;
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
 * Implements DragItemInterface. The editable state is set through setEditable and read through
 * isEditable, and a non-editable instance turns editable on its next tap release.
 */
public class CustomDragTextView extends FrameLayout implements DragItemInterface {
    /**
     * Frame defaults: padding and width are in dp, and initData converts them to pixels.
     */
    public static final int DEFAULT_FRAME_PADDING = 2; // 边框间距(dp)
    public static final int DEFAULT_FRAME_COLOR = Color.WHITE; // 边框颜色
    public static final int DEFAULT_FRAME_WIDTH = 1; // 边框线宽(dp)
    public static final boolean DEFAULT_EDITABLE = true; // 默认可编辑(缩放/旋转/移动)
    public static final float DEFAULT_SCALE = 1; // 默认缩放比例
    public static final float DEFAULT_DEGREE = 0; // 默认旋转角度
    /**
     * Corner index, one of LEFT_TOP to LEFT_BOTTOM below, that holds the rotate hit point;
     * LocationToPoint maps it to a corner.
     */
    public static final int DEFAULT_CONTROL_LOCATION = 1; // 默认控制点在右上角

    // 控制点所在的位置
    public static final int LEFT_TOP = 0; // 左上角
    public static final int RIGHT_TOP = 1; // 右上角
    public static final int RIGHT_BOTTOM = 2; // 右下角
    public static final int LEFT_BOTTOM = 3; // 左下角

    /**
     * Touch modes held in mStatus. JudgeStatus chooses among DRAG, ROTATE_ZOOM, DELETE and
     * STRETCH, and ACTION_UP resets the mode to INIT unless it was a delete.
     */
    public static final int STATUS_NONE = -1; // 不做任何操作
    public static final int STATUS_INIT = 0; // 初始化
    public static final int STATUS_DRAG = 1; // 移动或双击
    public static final int STATUS_ROTATE_ZOOM = 2; // 旋转缩放
    public static final int STATUS_DELETE = 3; // 删除
    public static final int STATUS_STRETCH = 4; // 拉伸

    /**
     * Screen metrics filled only by the DragViewItem constructor; its density sets the minimum
     * width for stretching.
     */
    public DisplayMetrics mDisplayMetrics;
    public float density;//屏幕密度


    /**
     * Unchecked exception with an optional detail message.
     */
    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Width and height of the unrotated corner box, recomputed by computeRect; they come out equal
     * to mWidth and mHeight.
     */
    private int mViewWidth; // 控件的宽度
    private int mViewHeight; // 控件的高度
    /**
     * Intrinsic size of the rotate drawable; it sets the layout slack in adjustLayout, the corner
     * inset in computeRect and the rotate hit radius.
     */
    private int mDrawableWidth; // 控制点控件的宽度
    private int mDrawableHeight; // 控制点控件的高度

    /**
     * The delete drawable width also sets the size of all three buttons, the text padding and the
     * extra width of the text box.
     */
    private int mDelDrawableWidth; // 删除点控件的宽度
    private int mDelDrawableHeight; // 删除点控件的高度

    private int mStretchDrawableWidth; // 拉伸点控件的宽度
    private int mStretchDrawableHeight; // 拉伸点控件的高度

    private View view;

    /**
     * Center of the sticker in the same space as touch points after mLeft and mTop are subtracted.
     * It starts at the origin and moves with drags and with changes in text height.
     */
    private PointF mCenterPoint = new PointF(); // 中心点
    /**
     * Accumulated clockwise rotation in degrees. It is never wrapped and is only taken modulo 360
     * when applied to the view.
     */
    private float mDegree = 0; // 顺时针旋转度数
    private float mScale = 1; // 缩放比例

    /**
     * These three points alias corner objects that LocationToPoint returns after computeRect, so
     * they are replaced each time the corners are rebuilt.
     */
    private Point mControlPoint = new Point(); // 控制点当前的屏幕坐标
    private Point mDelPoint = new Point(); // delete点当前的屏幕坐标
    private Point mStretchPoint = new Point(); // 拉伸点当前的屏幕坐标
    /**
     * Padded frame corners rotated by mDegree about the frame center, in the view's local space;
     * contains and containInner build polygons from them.
     */
    private Point mLTPoint1; // 左上角顶点旋转以后的屏幕坐标
    private Point mRTPoint1; // 右上角顶点旋转以后的屏幕坐标
    private Point mRBPoint1; // 右下角顶点旋转以后的屏幕坐标
    private Point mLBPoint1; // 左下角顶点旋转以后的屏幕坐标
    /**
     * Unrotated corners of the text box, inset by half a rotate-drawable width; the button hit
     * points come from these.
     */
    private Point mLTPoint; // 左上角顶点旋转以前的屏幕坐标
    private Point mRTPoint; // 右上角顶点旋转以前的屏幕坐标
    private Point mRBPoint; // 右下角顶点旋转以前的屏幕坐标
    private Point mLBPoint; // 左下角顶点旋转以前的屏幕坐标
    private int mViewPaddingLeft; // 控件相对于屏幕的左偏移
    private int mViewPaddingTop; // 控件相对于屏幕的上偏移
    private Paint mPaint; // 画笔
    private Drawable controlDrawable; // 控制点图片
    private Drawable deleteDrawable; // delete点图片
    private Drawable stretchDrawable; // 拉伸点图片
    private Button mDeleteTip; // delete提示
    private Button mDragTip; // drag提示
    private Button mStretchTip; // stretch提示
    private TextView mTipTextView; // 提示
    private ReadView mTextView; // 需要横向拉伸的文字
    /**
     * Shift that computeRect uses to recenter the corner box; with mWidth 200 and a 40 px
     * drawable, offsetX is 100 - 120 = -20.
     */
    private int offsetX, offsetY; // view在旋转一定角度后在固定大小情况下的偏移值,方便定位正确坐标
    private int mStatus = STATUS_INIT; // 状态

    private int framePadding = DEFAULT_FRAME_PADDING; // 边框间距
    private int frameColor = DEFAULT_FRAME_COLOR; // 边框颜色
    private int frameWidth = DEFAULT_FRAME_WIDTH; // 边框线宽
    private boolean isEditable = DEFAULT_EDITABLE; // 可编辑(缩放/旋转/移动)
    private LayoutParams mParams; // 布局参数
    /**
     * Previous and current touch points, in raw screen coordinates minus mLeft and mTop. A move
     * step is their difference, and the previous point advances only when a step is applied.
     */
    private PointF mPreMovePointF = new PointF(); // 上一次移动事件坐标
    private PointF mCurMovePointF = new PointF(); // 当前移动事件坐标
    private OnDragItemViewEventListener mOnDiaryItemViewEventListener;
    private int controlLocation = DEFAULT_CONTROL_LOCATION; // 控制点所在的位置,默认右上角
    private int deleteLocation = LEFT_TOP; // 删除点所在的位置
    private int strecthLocation = RIGHT_BOTTOM; // 拉伸点所在的位置

    private DisplayMetrics metrics;
    private Context mContext;
    /**
     * Parent width in pixels. Every saved position and size is divided by it, and the constructor
     * multiplies the stored fractions by it.
     */
    private int mParentWidth;
    /**
     * mLeft and mTop are the screen offset subtracted from raw touch coordinates to bring them
     * into the space of mCenterPoint.
     */
    private int mLeft;
    private int mWidth;
    private int mHeight;
    private int mTop;
    private String mContent;
    /**
     * Item kind from the caller; the value 4 delays initData until the view is attached.
     */
    private int type;
    private String mViewType;

    private String mImagePath;
    private int textSize;
    private int textColor;
    private String textFont;
    private int shadowColor; //阴影色
    private boolean mIsBold;//是否加粗
    private int mStretchBtnSize;
    private int mDragBtnSize;
    private int mDelBtnSize;

    /**
     * mTextParams and mParams are widened together by the stretch gesture, to the text width plus
     * one delete-button width.
     */
    private LayoutParams mTextParams;
    private LayoutParams mDelParams;
    private LayoutParams mDragParams;
    private LayoutParams mStretchParams;
    private LayoutParams mTipTextParams;

    /**
     * Tap counter for double-tap detection. The first release records firstClickTime and posts a
     * reset after 500 ms, and the second counts as a double tap only if it comes within 400 ms.
     */
    private int clickCount = 0;
    private long firstClickTime;
    private long secondClickTime;
    private final int MSG_RESET_CLICKTIME = 0;

    /**
     * Handler on the creating thread's looper; its one message clears the tap counter and both
     * timestamps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESET_CLICKTIME:
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                    break;
            }
        }
    };

    public CustomDragTextView(Context context) {
        this(context, null);
    }

    public CustomDragTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the view from a saved item. Width and height are fractions of parentWidth, so 0.5
     * with parentWidth 1080 gives 540 px. The context must be an Activity because its display
     * metrics are read, and type 4 waits for onAttachedToWindow before running initData.
     */
    public CustomDragTextView(Context context, int type, DragViewItem dragViewItem, int parentWidth, int left, int top) {
        super(context);
        mLeft = left;
        mTop = top;
        mParentWidth = parentWidth;
        mContext = context;
        mContent = dragViewItem.text;
        this.type = type;
        view = this;
        mViewType = dragViewItem.type;
        mImagePath = dragViewItem.image;
        mScale = dragViewItem.scale;
        mDegree = dragViewItem.rotate;
        textSize = dragViewItem.fontSize;
        textColor = dragViewItem.fontColor;
        textFont = dragViewItem.fontType;
        shadowColor = dragViewItem.shadowColor;
        mIsBold = dragViewItem.isBold;
        mWidth = (int) (dragViewItem.width * mParentWidth);
        mHeight = (int) (dragViewItem.height * mParentWidth);

        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);

        density = mDisplayMetrics.density;
        if (type != 4) {
            initData();
        }
    }

    /**
     * The inflation path ends in init without initData, so frame padding and width keep their raw
     * defaults and mWidth stays 0 until setTextWidth is called.
     */
    public CustomDragTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public View getView() {
        return view;
    }

    /**
     * Converts frame padding and width from dp to pixels, keeps the metrics for later setters,
     * then builds the views. When called from the constructor no listener is set yet, so the final
     * notice reaches a listener only for type 4 items whose listener was set before attachment.
     */
    public void initData() {
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FRAME_PADDING, metrics = getContext().getResources().getDisplayMetrics());
        frameWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_FRAME_WIDTH, metrics);
        frameColor = getResources().getColor(R.color.gray);
        init();
        onDiaryViewListener(this);
    }

    /**
     * Sets up a dashed stroke paint, loads the three corner drawables unless they were already
     * supplied, records their intrinsic sizes, then adds the child views and computes the
     * geometry. The sizes must be read first because initExtraViews sizes the buttons from them.
     */
    private void init() {
        // 初始化
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置是否使用抗锯齿功能,使画出来的图形更圆滑
        mPaint.setColor(frameColor); // 设置颜色
        mPaint.setStrokeWidth(frameWidth); // 设置画笔宽度
        mPaint.setStyle(Paint.Style.STROKE); // 设置样式

        // Dash pattern of 5 px on and 5 px off, repeated.
        DashPathEffect mDrawFilter = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
        mPaint.setPathEffect(mDrawFilter);

        // 获取抽象Drawable,支持Drawable扩展类
        if (controlDrawable == null)
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_rotate_normal);
        if (deleteDrawable == null)
            deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);
        if (stretchDrawable == null)
            stretchDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_stretch_normal);
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
        mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();
        mStretchDrawableWidth = stretchDrawable.getIntrinsicWidth();
        mStretchDrawableHeight = stretchDrawable.getIntrinsicHeight();
        initExtraViews();
        transformDraw();
    }

    /**
     * Sizes this view to the text width plus one delete-button width and applies the stored
     * rotation. When editable, it creates each child once or makes an existing one visible: the
     * delete button top-left, the hint at the bottom, the text view centered, the rotate button
     * top-right and the stretch button bottom-right, added in that order.
     */
    private void initExtraViews() {
        mParams = new LayoutParams(mWidth + mDelDrawableWidth, LayoutParams.WRAP_CONTENT);
        setLayoutParams(mParams);
        setBackground(getResources().getDrawable(R.drawable.text_bg_border));
        ViewHelper.setRotation(this, (mDegree % 360));

        if (!isEditable) {

            if (mDeleteTip != null)
                mDeleteTip.setVisibility(View.GONE);
            if (mDragTip != null)
                mDragTip.setVisibility(View.GONE);
            if (mStretchTip != null)
                mStretchTip.setVisibility(View.GONE);
            if (mTipTextView != null)
                mTipTextView.setVisibility(View.GONE);
        } else {
            // All three buttons take the delete drawable's width, so a different rotate or stretch
            // drawable changes only the hit radii and not the button sizes.
            mDelBtnSize = mDragBtnSize = mStretchBtnSize = mDelDrawableWidth;
            if (mDeleteTip == null) {
                mDeleteTip = new Button(getContext());
                mDeleteTip.setBackgroundResource(R.mipmap.ic_f_delete_normal);
                mDeleteTip.setFocusable(false);
                mDeleteTip.setFocusableInTouchMode(false);
                mDeleteTip.setClickable(false);
                // FrameLayout.LayoutParams
                mDelParams = new LayoutParams(mDelBtnSize, mDelBtnSize);
                mDelParams.gravity = Gravity.LEFT | Gravity.TOP; // 左上
                addView(mDeleteTip, mDelParams);
            } else {
                mDeleteTip.setVisibility(View.VISIBLE);
            }

            if (mTipTextView == null) {
                mTipTextView = new TextView(getContext());
                mTipTextView.setText(mContext
                        .getString(R.string.double_click_to_modify));
                mTipTextView.setTextSize(10);
                mTipTextView
                        .setTextColor(getResources().getColor(R.color.second_page_textcolor3));
                mTipTextView.setGravity(Gravity.CENTER);
                mTipTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mTipTextParams.gravity = Gravity.BOTTOM;
                addView(mTipTextView, mTipTextParams);
            } else {
                mTipTextView.setVisibility(View.VISIBLE);
            }

            if (mTextView == null) {
                mTextView = new ReadView(getContext());
                mTextView.setText(mContent);
                mTextView.setTextSize(textSize);
                mTextView.setTextColor(textColor);
                mTextView.setIncludeFontPadding(false);
                mTextView.getPaint().setFakeBoldText(mIsBold);
                // Color 0 clears the shadow; any other color draws one with radius 2, offset 1 px
                // right and 1 px down.
                if (shadowColor == 0) {
                    mTextView.setShadowLayer(0, 0, 0, 0);
                } else {
                    mTextView.setShadowLayer(2, 1, 1, shadowColor);
                }

                // Font resolution: an empty name leaves the current typeface, the localized
                // default-font name selects Typeface.DEFAULT, and any other name loads that name
                // plus .ttf from the download folder. A failure is printed and the typeface stays
                // unchanged.
                try {
                    Typeface typeface = Typeface.DEFAULT;
                    if (!TextUtils.isEmpty(textFont)) {
                        if (!mContext.getString(R.string.default_font).equals(textFont)) {
                            typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + textFont + ".ttf");
                            mTextView.setTypeface(typeface);
                        } else {
                            mTextView.setTypeface(typeface);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTextParams = new LayoutParams(mWidth + mDelDrawableWidth, LayoutParams.WRAP_CONTENT);
                mTextParams.gravity = Gravity.CENTER;
                // Half a button width of padding on every side puts the text edges at the button
                // centers, and makes the text view taller than the content box by exactly
                // mDelDrawableWidth.
                mTextView.setPadding(mDelDrawableWidth / 2, mDelDrawableWidth / 2, mDelDrawableWidth / 2, mDelDrawableWidth / 2);
                // Runs before every draw of the text view. It takes mHeight from the laid-out
                // height and moves the center down by half the growth, so the box grows evenly
                // about its center. With a height of 100, a button of 40 and mHeight 50, the
                // center moves 5 px and mHeight becomes 60; once the height is stable the shift is
                // 0. Returning true lets the draw go on.
                mTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mCenterPoint.y += (mTextView.getHeight() - mDelDrawableWidth - mHeight) / 2;
                        mHeight = mTextView.getHeight() - mDelDrawableWidth;
                        transformDraw();
                        return true;
                    }
                });
                addView(mTextView, mTextParams);
            }

            if (mDragTip == null) {
                mDragTip = new Button(getContext());
                mDragTip.setBackgroundResource(R.mipmap.ic_f_rotate2_normal);
                mDragTip.setFocusable(false);
                mDragTip.setFocusableInTouchMode(false);
                mDragTip.setClickable(false);
                // FrameLayout.LayoutParams
                mDragParams = new LayoutParams(mDragBtnSize, mDragBtnSize);
                // Gravity.RIGHT alone keeps the frame layout's default top edge, which places the
                // button top-right.
                mDragParams.gravity = Gravity.RIGHT; // 右上
                addView(mDragTip, mDragParams);
            } else {
                mDragTip.setVisibility(View.VISIBLE);
            }

            if (mStretchTip == null) {
                mStretchTip = new Button(getContext());
                mStretchTip.setBackgroundResource(R.mipmap.ic_f_stretch_normal);
                mStretchTip.setFocusable(false);
                mStretchTip.setFocusableInTouchMode(false);
                mStretchTip.setClickable(false);
                // FrameLayout.LayoutParams
                mStretchParams = new LayoutParams(mStretchBtnSize, mStretchBtnSize);
                mStretchParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                addView(mStretchTip, mStretchParams);
            } else {
                mStretchTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays this view out centered on mCenterPoint with room for half a rotate button on each side,
     * and stores the origin in the margins so the layout params carry the position too. With
     * center (300, 200), mWidth 200, mHeight 60 and a 40 px drawable, the bounds run from 180, 150
     * to 420, 250.
     */
    private void adjustLayout() {
        int width = mWidth + mDrawableWidth;
        int height = mHeight + mDrawableHeight;
        int nLeft = (int) (mCenterPoint.x - width / 2);
        int nTop = (int) (mCenterPoint.y - height / 2);

        if (mViewPaddingLeft != nLeft || mViewPaddingTop != nTop) {
            mViewPaddingLeft = nLeft;
            mViewPaddingTop = nTop;
        }
        this.layout(nLeft, nTop, nLeft + width, nTop + height);
        mParams.setMargins(nLeft, nTop, 0, 0);
    }

    /**
     * Replaces the content and style in one call, stores each value for the getters, then
     * recomputes the geometry; the font rules match initExtraViews. It needs the text view, which
     * is created only by an editable init.
     */
    public void setText(String text, int size, int color, String fontType, int shadowColor, boolean isBold) {
        mContent = text;
        textColor = color;
        textSize = size;
        textFont = fontType;
        this.shadowColor = shadowColor;
        mIsBold = isBold;

        mTextView.setTextColor(color);
        mTextView.setTextSize(size);
        mTextView.getPaint().setFakeBoldText(mIsBold);
        mTextView.setText(mContent);
        if (shadowColor == 0) {
            mTextView.setShadowLayer(0, 0, 0, 0);
        } else {
            mTextView.setShadowLayer(2, 1, 1, shadowColor);
        }

        try {
            Typeface typeface = Typeface.DEFAULT;
            if (!TextUtils.isEmpty(fontType)) {
                if (!mContext.getString(R.string.default_font).equals(fontType)) {
                    typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + fontType + ".ttf");
                    mTextView.setTypeface(typeface);
                } else {
                    mTextView.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        transformDraw();
    }

    // 注意，进行横向旋转和纵向旋转后，坐标点会更改，控制点的左边也会跟着变，所以需要把变换的参数都记下来
    private void transformDraw() {
        try {
            int w = (int) (mWidth * mScale);
            int h = (int) (mHeight * mScale);

            int pleft = 0 - framePadding;
            int ptop = 0 - framePadding;
            int pright = w + framePadding;
            int pbottom = h + framePadding;
            computeRect(pleft, ptop, pright, pbottom, mDegree);
        } catch (Exception e) {
            e.printStackTrace();
        }

        invalidate();
    }

    public void setDiaryItemViewListener(OnDragItemViewEventListener mOnDiaryItemViewEventListener) {
        this.mOnDiaryItemViewEventListener = mOnDiaryItemViewEventListener;
    }

    /**
     * Claims the gesture from the parent while editable and returns true to consume the event,
     * except in lace mode, where the default handling runs instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Constants.LACE_MODE) {
            return super.onTouchEvent(event);
        }

        if (isEditable) {
            view.getParent().requestDisallowInterceptTouchEvent(true);// 不拦截子控件事件
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 给出上一次触摸事件的位置
                if (isEditable) {
                    // The mode chosen at touch-down holds for the whole gesture; getX and getY are
                    // view-local, unlike the raw points stored for movement.
                    mStatus = JudgeStatus(event.getX(), event.getY());
                    mPreMovePointF
                            .set(event.getRawX() - mLeft, event.getRawY() - mTop);
                }
                view = this;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEditable) {
                    mCurMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                    // Rotation step: the law of cosines gives the angle between the
                    // center-to-previous and center-to-current vectors. The cosine is clamped so
                    // rounding above 1 cannot make acos return NaN, and the sign of the cross
                    // product picks the direction. Previous (10, 0) and current (0, 10) relative
                    // to the center give cosine 0, 90 degrees and a cross product of 100, so the
                    // step is +90, clockwise.
                    if (mStatus == STATUS_ROTATE_ZOOM) {
                        int t1 = mWidth / 2;
                        int t2 = mHeight / 2;
                        Math.sqrt(t1 * t1 + t2 * t2);

                        // 旋转
                        double a = distance4PointF(mCenterPoint, mCurMovePointF);
                        double b = distance4PointF(mCenterPoint, mPreMovePointF);
                        double c = distance4PointF(mPreMovePointF, mCurMovePointF);
                        double cosb = (a * a + b * b - c * c) / (2 * a * b);
                        if (cosb >= 1) {
                            cosb = 1f;
                        }
                        double radian = Math.acos(cosb);
                        float newDegree = (float) radianToDegree(radian);
                        PointF centerToProA = new PointF(mPreMovePointF.x
                                - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
                        PointF centerToProB = new PointF(mCurMovePointF.x
                                - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
                        double clockwise = centerToProA.x * centerToProB.y
                                - centerToProA.y * centerToProB.x;
                        if (clockwise < 0) {
                            newDegree = -newDegree;
                        }
                        mDegree = mDegree + newDegree;
                        // A rotate gesture resets any scale set through setImageScale back to 1.
                        mScale = 1;
                        // 使view旋转不做缩放
                        ViewHelper.setRotation(this, mDegree % 360);
                        transformDraw();
                        mPreMovePointF.set(mCurMovePointF);
                    } else if (mStatus == STATUS_DRAG) {
                        // Drag: the center moves by the touch delta and the view is laid out
                        // again.
                        mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                        mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                        adjustLayout();
                        mPreMovePointF.set(mCurMovePointF);
                    } else if (mStatus == STATUS_STRETCH) {
                        // Stretch: only horizontal motion counts. A width at or below textSize
                        // times density is refused and the previous point is kept, so dragging
                        // back measures from where the limit was hit; with textSize 16 and density
                        // 2, widths up to 32 px are refused.
                        float textW = mWidth + (mCurMovePointF.x - mPreMovePointF.x);
                        if (textW > textSize * density) {
                            mTextParams.width = (int) textW + mDelDrawableWidth;
                            mParams.width = (int) textW + mDelDrawableWidth;
                            mWidth = (int) (mWidth + (mCurMovePointF.x - mPreMovePointF.x));
                            mPreMovePointF.set(mCurMovePointF);
                        }
                        // Applied even when the step is refused, so the text view stays at the
                        // stored width plus one button.
                        mTextView.setWidth(mWidth + mDelDrawableWidth);
                        transformDraw();
                        adjustLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release: an editable view runs JudgeStatus again at the release point. A
                // non-editable one only sets the flag, comes to the front and reports selection
                // and change, keeping its previous mStatus; these calls expect a listener to be
                // set.
                if (isEditable) {
                    mStatus = JudgeStatus(event.getX(), event.getY());
                } else {
                    isEditable = true;
                    bringToFront();
                    onDiaryViewListener(this);
                    mOnDiaryItemViewEventListener.onDragChangeListener();
                }
                // A release over the delete button hands this view to the listener; anything else
                // counts as a tap.
                if (mStatus == STATUS_DELETE) {
                    mOnDiaryItemViewEventListener.onDragDelViewListener(view);
                } else {
                    mStatus = STATUS_INIT;
                    clickCount++;
                    // Timing example: a second release 300 ms after the first is a double tap; at
                    // 450 ms the pair is discarded; after 500 ms the posted reset has already
                    // turned it into a first tap.
                    if (clickCount == 1) {
                        firstClickTime = System.currentTimeMillis();
                        mHandler.sendEmptyMessageDelayed(MSG_RESET_CLICKTIME, 500);
                    } else if (clickCount == 2) {
                        secondClickTime = System.currentTimeMillis();
                        long tmp = secondClickTime - firstClickTime;
                        if (tmp < 400) {
                            mOnDiaryItemViewEventListener.onDragItemViewDoubleClicked(this);
                        }
                        clickCount = 0;
                        firstClickTime = 0;
                        secondClickTime = 0;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 计算出经过旋转之后的4个顶点坐标,四个控制点坐标,以及偏移量offsetX和offsetY
     */
    private void computeRect(int pLeft, int pTop, int pRight, int pBottom, float pDegree) {
        // Rotates the four padded frame corners about the frame center into mLTPoint1 to
        // mLBPoint1, rebuilds the unrotated corners, and applies one offset so both sets share the
        // view's local space. With mWidth 200, mHeight 60 and 40 px drawables, offsetX and offsetY
        // are -20, so the unrotated corners land at (20, 20) and (220, 80) and the rotated ones
        // shift by 0.
        Point ltPoint2 = new Point(pLeft, pTop);
        Point rtPoint2 = new Point(pRight, pTop);
        Point rbPoint2 = new Point(pRight, pBottom);
        Point lbPoint2 = new Point(pLeft, pBottom);
        Point ptCenter = new Point((pLeft + pRight) / 2, (pTop + pBottom) / 2);

        // 按照图标中心点旋转后的四个点的坐标
        mLTPoint1 = obtainRoationPoint(ptCenter, ltPoint2, pDegree);
        mRTPoint1 = obtainRoationPoint(ptCenter, rtPoint2, pDegree);
        mRBPoint1 = obtainRoationPoint(ptCenter, rbPoint2, pDegree);
        mLBPoint1 = obtainRoationPoint(ptCenter, lbPoint2, pDegree);

        // 未旋转前的四个点的坐标
        mLTPoint = new Point(mDrawableWidth / 2, mDrawableWidth / 2);
        mRTPoint = new Point(mWidth + mDrawableWidth / 2, mDrawableWidth / 2);
        mRBPoint = new Point(mWidth + mDrawableWidth / 2, mDrawableWidth / 2
                + mHeight);
        mLBPoint = new Point(mDrawableWidth / 2, mDrawableWidth / 2 + mHeight);

        List<PointF> fourRotationPoints = new ArrayList<PointF>();
        fourRotationPoints.add(new PointF(mLTPoint));
        fourRotationPoints.add(new PointF(mRTPoint));
        fourRotationPoints.add(new PointF(mRBPoint));
        fourRotationPoints.add(new PointF(mLBPoint));

        // These corners are axis-aligned, so their extent is simply mWidth by mHeight.
        int w1 = getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        int w2 = getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        mViewWidth = w1 - w2;
        int h1 = getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        int h2 = getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        mViewHeight = h1 - h2; // 得出控件的高度

        // 水平和竖直中心点
        Point ptViewCenter = new Point((w1 + w2) / 2, (h1 + h2) / 2);

        // 得到偏移量，偏移量是为了使控件的中心点在旋转一定角度后依然保持在中心
        offsetX = (mViewWidth / 2 - ptViewCenter.x);
        offsetY = (mViewHeight / 2 - ptViewCenter.y);

        // 加上偏移量得到最终的坐标
        mLTPoint.x = (mLTPoint.x + offsetX + mDrawableWidth / 2);
        mRTPoint.x = (mRTPoint.x + offsetX + mDrawableWidth / 2);
        mRBPoint.x = (mRBPoint.x + offsetX + mDrawableWidth / 2);
        mLBPoint.x = (mLBPoint.x + offsetX + mDrawableWidth / 2);

        mLTPoint1.x = (mLTPoint1.x + offsetX + mDrawableWidth / 2);
        mRTPoint1.x = (mRTPoint1.x + offsetX + mDrawableWidth / 2);
        mRBPoint1.x = (mRBPoint1.x + offsetX + mDrawableWidth / 2);
        mLBPoint1.x = (mLBPoint1.x + offsetX + mDrawableWidth / 2);

        mLTPoint.y = (mLTPoint.y + offsetY + mDrawableHeight / 2);
        mRTPoint.y = (mRTPoint.y + offsetY + mDrawableHeight / 2);
        mRBPoint.y = (mRBPoint.y + offsetY + mDrawableHeight / 2);
        mLBPoint.y = (mLBPoint.y + offsetY + mDrawableHeight / 2);

        mLTPoint1.y = (mLTPoint1.y + offsetY + mDrawableHeight / 2);
        mRTPoint1.y = (mRTPoint1.y + offsetY + mDrawableHeight / 2);
        mRBPoint1.y = (mRBPoint1.y + offsetY + mDrawableHeight / 2);
        mLBPoint1.y = (mLBPoint1.y + offsetY + mDrawableHeight / 2);

        // 确定控制点的位置
        mControlPoint = LocationToPoint(controlLocation);

        // 确定删除点的位置
        mDelPoint = LocationToPoint(deleteLocation);

        // 确定拉伸点的位置
        mStretchPoint = LocationToPoint(strecthLocation);
    }

    /**
     * Maps a corner index to its unrotated point; any value outside 0 to 3 falls back to the
     * top-left corner.
     */
    private Point LocationToPoint(int position) {
        Point point;
        switch (position) {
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

            default:
                point = mLTPoint;
                break;
        }
        return point;
    }

    /**
     * 获取4个数据中最大值
     *
     * @param nums
     * @return
     */
    public int getMaxValue(Integer... nums) {
        // Sorts the list view of the varargs array in place and takes the last element. With no
        // arguments the lookup throws an index exception, and a null element fails during the
        // sort.
        List<Integer> numList = Arrays.asList(nums);
        Collections.sort(numList);
        return numList.get(numList.size() - 1);
    }

    /**
     * 获取4个数据中最小值
     *
     * @param nums
     * @return
     */
    public int getMinValue(Integer... nums) {
        // Same in-place sort, taking the first element instead.
        List<Integer> numList = Arrays.asList(nums);
        Collections.sort(numList);
        return numList.get(0);
    }

    // / <summary>
    // / 获取旋转任意角度后的点的坐标
    // / </summary>
    // / <param name="ptCenter">中心点坐标</param>
    // / <param name="ptRotation"></param>
    // / <param name="angle">旋转的角度</param>
    public static Point obtainRoationPoint(Point ptCenter, Point ptRotation,
                                           float angle) {
        // 获取图片中心点到控制点的向量值
        Point cbVector = new Point();
        // Rotates ptRotation about ptCenter by angle degrees, which is clockwise on screen since y
        // grows downward. The vector's angle is rebuilt from asin with one branch per quadrant,
        // the rotation is added, and the point is rebuilt from cos and sin with rounding. For
        // example, center (0, 0), point (10, 0) and 90 degrees give (0, 10).
        cbVector.x = ptRotation.x - ptCenter.x;
        cbVector.y = ptRotation.y - ptCenter.y;

        Point gpRet = new Point();
        // 获取图片中心点到控制点的距离，即半径
        double r = Math.sqrt(cbVector.x * cbVector.x + cbVector.y * cbVector.y);
        // A point that sits on the center returns the ptCenter object itself, not a copy.
        if (cbVector.x == 0 && cbVector.y == 0) {// 没旋转
            return ptCenter;
        }

        double disVal = 0d;
        // Quadrant cases, with the angle measured from +x toward +y: (-10, 0) gives pi/2 + pi/2 =
        // pi, and (0, -10) gives 3pi/2.
        if (cbVector.x >= 0 && cbVector.y >= 0) {// 第四象限
            disVal = Math.asin(cbVector.y / r);
        } else if (cbVector.x < 0 && cbVector.y >= 0) { // 第三象限
            disVal = Math.PI / 2 + Math.asin(Math.abs(cbVector.x) / r);
        } else if (cbVector.x < 0 && cbVector.y < 0) { // 第二象限
            disVal = Math.PI + Math.asin(Math.abs((cbVector.y)) / r);
        } else if (cbVector.x >= 0 && cbVector.y < 0) {// 第一象限
            disVal = 3 * Math.PI / 2 + Math.asin(cbVector.x / r);
        }
        double tempVal = degreeToRadian(radianToDegree(disVal) + angle);
        gpRet.x = (int) Math.round(r * Math.cos(tempVal));
        gpRet.y = (int) Math.round(r * Math.sin(tempVal));
        // 得出的结果是向量，因此要在图片的中心点基础上叠加具体数值
        gpRet.x += ptCenter.x;
        gpRet.y += ptCenter.y;
        return gpRet;
    }

    /**
     * 计算出了当前的触摸点位置，结合mControlPoint坐标来判断触摸在那个按键的方位
     *
     * @param x
     * @param y
     * @return
     */
    private int JudgeStatus(float x, float y) {

        // 当前点c
        PointF point1 = new PointF(x, y);

        // 控制点a
        PointF controlPoint = new PointF(mControlPoint);

        // 删除点
        PointF delPointF = new PointF(mDelPoint);

        // 拉伸点
        PointF stretchPointF = new PointF(mStretchPoint);

        // Hit tests run in priority order, so overlapping zones go to the first match: rotate
        // within a full drawable size of its corner, delete within half its size, stretch within a
        // full size, and otherwise drag. With 40 px drawables, a touch 30 px from the delete
        // corner is not a delete.
        float touchCenterDistance = distance4PointF(point1, controlPoint);// 触摸点与控制点的距离
        float touchDelDistance = distance4PointF(point1, delPointF); // 触摸点与删除点的距离
        float touchStretchDistance = distance4PointF(point1, stretchPointF); // 触摸点与拉伸点的距离

        if (touchCenterDistance < Math.min(mDrawableWidth, mDrawableHeight)) {// 缩放和旋转
            return STATUS_ROTATE_ZOOM;
        } else if (touchDelDistance < Math.min(mDelDrawableWidth / 2, mDelDrawableHeight / 2)) {// 删除
            return STATUS_DELETE;
        } else if (touchStretchDistance < Math.min(mStretchDrawableWidth, mStretchDrawableHeight)) {// 拉伸
            return STATUS_STRETCH;
        } else {// 移动
            return STATUS_DRAG;
        }
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }

    /**
     * 图片旋转角度
     *
     * @return
     */
    public float getImageDegree() {
        return mDegree;
    }

    /**
     * 图片x坐标比例
     *
     * @return
     */
    public float getImageX() {
        // Position and size come back as fractions of the parent width on both axes, matching how
        // the constructor scales them, so 540 over 1080 gives 0.5. The float division yields
        // Infinity or NaN when the parent width is 0.
        return mCenterPoint.x / mParentWidth;
    }

    /**
     * 图片y坐标比例
     *
     * @return
     */
    public float getImageY() {
        return mCenterPoint.y / mParentWidth;
    }

    /**
     * 图片大小比例
     *
     * @return
     */
    public float getImageWidth() {
        return mWidth / (float) mParentWidth;
    }

    public float getImageHeight() {
        return mHeight / (float) mParentWidth;
    }

    public String getContent() {
        return mContent;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        this.mImagePath = path;
    }

    public float getImageScale() {
        return mScale;
    }

    public int getFontSize() {
        return textSize;
    }

    public float getFontSizeScale() {
        // Font size treated as sp, converted to pixels and divided by the parent width.
        return DensityUtil.sp2px(mContext, textSize) / (float) mParentWidth;
    }

    public String getFontType() {
        return textFont;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public boolean getIsBold() {
        return mIsBold;
    }

    public int getFontColor() {
        return textColor;
    }

    public String getViewType() {
        return mViewType;
    }

    /**
     * 设置图片总缩放值
     */
    public void setImageScale(float scale) {
        // Stored only: it takes effect on the next transformDraw, and a rotate gesture sets it
        // back to 1.
        this.mScale = scale;
    }

    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    public void setControlDrawable(Drawable controlDrawable) {
        // Reads the intrinsic size again, which changes the rotate hit radius and layout slack,
        // then recomputes the points; the button views keep their size.
        this.controlDrawable = controlDrawable;
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        transformDraw();
    }

    public void setDelDrawable(Drawable deleteDrawable) {
        this.deleteDrawable = deleteDrawable;
        mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
        mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();
        transformDraw();
    }

    public void setTextWidth(int mWidth) {
        // Stored without recomputing geometry; the next transformDraw or adjustLayout uses it.
        this.mWidth = mWidth;
    }

    public void setTextHeight(int mHeight) {
        // Once the text view exists, its pre-draw listener overwrites mHeight with the measured
        // height, so this value lasts only until then.
        this.mHeight = mHeight;
    }

    /**
     * 获取边框间距
     *
     * @return
     * @see #DEFAULT_FRAME_PADDING
     */
    public int getFramePadding() {
        return framePadding;
    }

    /**
     * 设置边框间距
     *
     * @param padding 间距大小
     */
    public void setFramePadding(int padding) {
        if (framePadding == padding) {
            return;
        }
        // Converts dp with the metrics that initData stores, so it depends on initData having run.
        framePadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics);
        transformDraw();
    }

    /**
     * 获取边框颜色
     *
     * @return
     * @see #DEFAULT_FRAME_COLOR
     */
    public int getFrameColor() {
        return frameColor;
    }

    /**
     * 设置边框颜色
     *
     * @param color 边框颜色
     */
    public void setFrameColor(int color) {
        if (frameColor == color) {
            return;
        }
        frameColor = color;
        mPaint.setColor(frameColor);
        invalidate();
    }

    /**
     * 获取边框线宽
     *
     * @return
     * @see #DEFAULT_FRAME_WIDTH
     */
    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * 设置边框线宽
     *
     * @param width 线宽
     */
    public void setFrameWidth(int width) {
        if (frameWidth == width) {
            return;
        }
        frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, metrics);
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置控制按钮所在的角落
     *
     * @param location LEFT_TOP/RIGHT_TOP/RIGHT_BOTTOM/LEFT_BOTTOM
     */
    public void setControlLocation(int location) {
        if (controlLocation == location) {
            return;
        }
        // Moves only the rotate hit point to another corner; the rotate button view stays
        // top-right.
        controlLocation = location;
        transformDraw();
    }

    /**
     * 获取当前控制按钮所在的角落
     *
     * @return LEFT_TOP/RIGHT_TOP/RIGHT_BOTTOM/LEFT_BOTTOM
     */
    public int getControlLocation() {
        return controlLocation;
    }

    public PointF getCenterPoint() {
        // Returns the live object, so changes to it move the sticker on the next adjustLayout.
        return mCenterPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        // Keeps the given object rather than a copy, so later drags change the caller's PointF.
        this.mCenterPoint = centerPoint;
        adjustLayout();
    }

    @Override
    public boolean isEditable() {
        return this.isEditable;
    }

    @Override
    public void setEditable(boolean editable) {
        Log.e("setEditable", "textFont =  " + textFont);
        // Shows or hides the three buttons and the hint together with the border background;
        // children that were never created are skipped.
        this.isEditable = editable;
        if (!editable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }
            if (mDragTip != null) {
                mDragTip.setVisibility(View.GONE);
            }
            if (mStretchTip != null) {
                mStretchTip.setVisibility(View.GONE);
            }
            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.GONE);
            }
            setBackground(null);
        } else {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.VISIBLE);
            }
            if (mDragTip != null) {
                mDragTip.setVisibility(View.VISIBLE);
            }
            if (mStretchTip != null) {
                mStretchTip.setVisibility(View.VISIBLE);
            }
            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.VISIBLE);
            }
            setBackground(getResources().getDrawable(R.drawable.text_bg_border));
        }
        invalidate();
    }

    public boolean contains(float x, float y) {
        // Hit test in parent coordinates: the rotated frame corners are offset by this view's
        // position and tested as a polygon with Lasso. A hit also reports this view to the
        // listener, which must be set.
        ArrayList<PointF> fourRotationPoints = new ArrayList<PointF>();
        fourRotationPoints.add(new PointF(getX() + mLTPoint1.x, getY() + mLTPoint1.y));
        fourRotationPoints.add(new PointF(getX() + mRTPoint1.x, getY() + mRTPoint1.y));
        fourRotationPoints.add(new PointF(getX() + mRBPoint1.x, getY() + mRBPoint1.y));
        fourRotationPoints.add(new PointF(getX() + mLBPoint1.x, getY() + mLBPoint1.y));

        Lasso lasso = new Lasso(fourRotationPoints);
        if (lasso.contains(x, y)) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
            return true;
        }
        return false;
    }

    public boolean containInner(float x, float y) {
        // Same polygon test, using the corners in local coordinates; a hit is reported the same
        // way.
        ArrayList<PointF> fourRotationPoints = new ArrayList<PointF>();
        fourRotationPoints.add(new PointF(mLTPoint1.x, mLTPoint1.y));
        fourRotationPoints.add(new PointF(mRTPoint1.x, mRTPoint1.y));
        fourRotationPoints.add(new PointF(mRBPoint1.x, mRBPoint1.y));
        fourRotationPoints.add(new PointF(mLBPoint1.x, mLBPoint1.y));

        Lasso lasso = new Lasso(fourRotationPoints);
        if (lasso.contains(x, y)) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
            return true;
        }
        return false;
    }

    public void setFontSize(int textSize) {
        // Each style setter below stores the value for its getter, applies it to the text view and
        // recomputes the geometry.
        this.textSize = textSize;
        mTextView.setTextSize(textSize);
        transformDraw();
    }

    public void setFontColor(int textColor) {
        this.textColor = textColor;
        mTextView.setTextColor(textColor);
        transformDraw();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Applies a shadow for any color, including 0.
        mTextView.setShadowLayer(2, 1, 1, shadowColor);
        transformDraw();
    }

    public void setIsBold(boolean isBold) {
        this.mIsBold = isBold;
        mTextView.getPaint().setFakeBoldText(mIsBold);
        mTextView.setText(mContent);
        transformDraw();
    }

    public void setFont(String font) {
        this.textFont = font;
        try {
            // Same font rules as in initExtraViews.
            Typeface typeface = Typeface.DEFAULT;
            if (!TextUtils.isEmpty(textFont)) {
                if (!mContext.getString(R.string.default_font).equals(textFont)) {
                    typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + textFont + ".ttf");
                    mTextView.setTypeface(typeface);
                } else {
                    mTextView.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        transformDraw();
    }

    public boolean containsRotatePoint(float x, float y) {
        // Tests parent coordinates against the unrotated bottom-right corner, which is the stretch
        // button's point, within half a delete-button width; a hit reports this view.
        boolean clickDel = distance4PointF(new PointF(x, y), new PointF(getX() + mRBPoint.x, getY() + mRBPoint.y)) <= mDelDrawableWidth / 2;
        if (clickDel) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return clickDel;
    }

    public void diaryItemViewChangeListener() {
        // Forwards a change notice and does nothing when no listener is set.
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragChangeListener();
        }
    }

    public void onDiaryViewListener(View view) {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
    }

    public ReadView getTextView() {
        return this.mTextView;
    }

    // / <summary>
    // / 计算两点之间的距离
    // / </summary>
    // / <param name="a">点a</param>
    // / <param name="b">点b</param>
    private float distance4PointF(PointF pf1, PointF pf2) {
        float distance;
        // Euclidean distance; the order of the two points does not matter.
        float x = pf2.x - pf1.x;
        float y = pf2.y - pf1.y;
        distance = (float) Math.sqrt(x * x + y * y);
        return distance;
    }

    // / <summary>
    // / 弧度到角度
    // / </summary>
    // / <param name="radian"></param>
    // / <returns></returns>
    public static double radianToDegree(double radian) {
        // pi radians gives 180 degrees.
        return radian * 180d / Math.PI;
    }

    // / <summary>
    // / 角度到弧度
    // / </summary>
    // / <param name="degree"></param>
    // / <returns></returns>
    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180d;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Type 4 items finish their setup here, once attached, instead of in the constructor.
        if (type == 4) {
            initData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.gc();
    }
}
