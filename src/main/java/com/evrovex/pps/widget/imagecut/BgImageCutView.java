/*
 * Full-screen overlay that darkens the screen around an axis-aligned crop frame and lets the user
 * move or resize it by touch. The frame lives in mCenterPoint, mViewWidth and mViewHeight.
 * computeRect turns these into four corner points and the handle point, which onDraw, JudgeStatus
 * and containInner all read. Each draw renders a lazily created BgCropView into mCropBitmap at the
 * frame position and masks the rest of the screen. The frame size comes from setRate's aspect
 * presets, from setCropView's image, or from pinch-like dragging of the corner handle.
 */
package com.evrovex.pps.widget.imagecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Lasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BgImageCutView extends View {
    private Context mContext;
    /**
     * Bounds for the per-move factor in onTouchEvent's handle-dragging branch, not for the total
     * frame size.
     */
    public static float MAX_SCALE = 10f;
    public static float MIN_SCALE = 0.3f;

    /**
     * 左上角坐标
     */
    private Point mLTPoint;
    /**
     * 右上角坐标
     */
    private Point mRTPoint;
    /**
     * 右下角坐标
     */
    private Point mRBPoint;
    /**
     * 左下角坐标
     */
    private Point mLBPoint;

    /**
     * Paint
     */
    private Paint mPaint;

    /**
     * 裁剪框的宽高比 默认1:1
     */
    private String mRate = "1:1";

    /**
     * 要裁剪的区域
     */
    private Path mPath = new Path();

    /**
     * 裁剪框的旋转和缩放手柄的默认位置在右下角
     */
    private Point mControlPoint = new Point();

    /**
     * 裁剪框的手柄控制点位置
     */
    private int controlLocation = DEFAULT_CONTROL_LOCATION;

    /**
     * 左上角
     */
    public static final int LEFT_TOP = 0;

    /**
     * 右上角
     */
    public static final int RIGHT_TOP = 1;

    /**
     * 右下角
     */
    public static final int RIGHT_BOTTOM = 2;

    /**
     * 左下角
     */
    public static final int LEFT_BOTTOM = 3;

    /**
     * 默认手柄的控制位置在右下角
     */
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM;

    /**
     * 手指状态：初始、无状态、基于中心点放大缩小、移动、下边的拉伸、右边的拉伸
     */
    public static final int STATUS_INIT = 0;
    /**
     * onTouchEvent sets mStatus to STATUS_INIT, STATUS_NONE, STATUS_DRAG or STATUS_ROTATE_ZOOM.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_ROTATE_ZOOM = 2;
    public static final int STATUS_DRAG = 1;
    public static final int STATUS_BOTTOM_STRETCH = 3;
    public static final int STATUS_RIGHT_STRETCH = 4;

    /**
     * 当前手指的状态
     */
    private int mStatus = STATUS_INIT;

    /**
     * 手指按下去前的坐标点
     */
    private PointF mPreMovePointF = new PointF();

    /**
     * 移动过程中的中一个传递的移动坐标点
     */
    private PointF mCurMovePointF = new PointF();

    /**
     * controlDrawable is the corner handle icon; its size also sets the radius that counts as
     * touching the handle.
     */
    private Drawable controlDrawable, cbDrawable;
    /**
     * Both bitmaps are rebuilt on every onDraw.
     */
    private Bitmap mSrcRect, mDstCircle;

    private int mDrawableWidth, mDrawableHeight, mCBDrawableWidth, mCBDrawableHeight, mPiercedX, mPiercedY;
    private int mScreenWidth, mScreenHeight;

    public BgImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private int mViewWidth;
    private int mViewHeight;
    /**
     * Replaced, not copied, by setCenterPoint, so a caller's PointF becomes the live centre and
     * moves with drags.
     */
    private PointF mCenterPoint = new PointF();
    private Bitmap mCropBitmap;
    /**
     * Created lazily in makeDstCircle during the first draw; setCropView and getview rely on it
     * existing by then.
     */
    private BgCropView mCropView;

    public BgImageCutView(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * 初始化
     */
    private void init() {
        // White 5 px stroke used only for the frame outline.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        // The null checks load each drawable only once.
        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_rotate_normal);
        }
        if (cbDrawable == null) {
            cbDrawable = getContext().getResources().getDrawable(R.drawable.stretch_cut_bg);
        }
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        mCBDrawableWidth = cbDrawable.getIntrinsicWidth();
        mCBDrawableHeight = cbDrawable.getIntrinsicHeight();

        // Requests MATCH_PARENT so the overlay covers the whole screen it measures.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 获取屏幕尺寸并计算选框大小
        if(mScreenWidth==0) {
            // Screen metrics are read only while mScreenWidth is still 0, then the default 1:1
            // frame is computed from them.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            setRectSize();
        }
    }

    /**
     * 设置裁剪框的宽高比
     *
     * @param rate 格式 例如 9:16,4:3,3:4 表示宽:高
     */
    public void setRate(String rate) {
        // Recomputes the frame at once; the new size shows on the next draw.
        mRate = rate;
        setRectSize();
    }

    private void setRectSize() {
        // Only the four listed ratios change the size; any other string leaves the frame as it
        // was, and null throws NullPointerException in the string switch.
        switch (mRate) {
            case "1:1":
                setPreview(298, 298);
                break;
            case "4:3":
                setPreview(317, 238);
                break;
            case "3:4":
                setPreview(293, 391);
                break;
            case "9:16":
                setPreview(223, 395);
                break;
        }
    }

    private void setPreview(float width, float height) {
        // Preset sizes are in dip and go through DensityUtil.dip2px before use.
        mViewWidth = DensityUtil.dip2px(width);
        mViewHeight = DensityUtil.dip2px(height);

        // Centres the frame on the screen using integer halves, so odd sizes lose a pixel; e.g.
        // 1080x1920 with a 596 px square gives corners (242,662) and (838,1258).
        setCenterPoint(new PointF(mScreenWidth / 2, mScreenHeight / 2));
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2, (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws into an offscreen layer so the SRC_OUT step below composites against the crop
        // bitmap only.
        mSrcRect = makeSrcRect();
        mDstCircle = makeDstCircle();
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.ALL_SAVE_FLAG);

        // The crop bitmap is placed so its top-left matches the frame's top-left corner.
        if (mDstCircle != null) {
            canvas.drawBitmap(mDstCircle, mCenterPoint.x - mViewWidth / 2, mCenterPoint.y - mViewHeight / 2, paint);
        }

        // With SRC_OUT the black sheet survives only where the layer is still transparent, so the
        // screen dims at alpha 160 outside the crop bitmap's opaque pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAlpha(160);
        canvas.drawBitmap(mSrcRect, 0, 0, paint);
        paint.setXfermode(null);

        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(255);

        // The path returns to the top-right corner after closing, so the stroke joins cleanly at
        // the start corner.
        mPath.reset();
        mPath.moveTo(mLTPoint.x, mLTPoint.y);
        mPath.lineTo(mRTPoint.x, mRTPoint.y);
        mPath.lineTo(mRBPoint.x, mRBPoint.y);
        mPath.lineTo(mLBPoint.x, mLBPoint.y);
        mPath.lineTo(mLTPoint.x, mLTPoint.y);
        mPath.lineTo(mRTPoint.x, mRTPoint.y);
        canvas.drawPath(mPath, mPaint);

        // 绘制旋转缩放控制点图片
        controlDrawable.setBounds(mControlPoint.x - mDrawableWidth / 2, mControlPoint.y - mDrawableHeight / 2, mControlPoint.x + mDrawableWidth / 2, mControlPoint.y + mDrawableHeight / 2);
        // The handle icon is centred on mControlPoint, which is one of the frame corners.
        controlDrawable.draw(canvas);
    }

    private Bitmap makeDstCircle() {
        // The crop view is sized to the frame the first time; later size changes reach it through
        // setParams or setImage.
        if (mCropView == null) {
            mCropView = new BgCropView(mContext);
            mCropView.setView(mViewWidth, mViewHeight);
        }
        // The returned bitmap is this rendering of mCropView, stored in mCropBitmap for getBitmap.
        mCropBitmap = BitmapUtils.convertViewToBitmap(mCropView);
        Bitmap circleBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        if (mCropBitmap != null) {
            canvas.drawBitmap(mCropBitmap, mPiercedX, mPiercedY, paint);
        }
        return mCropBitmap;
    }

    /**
     * Returns null until the first onDraw has created the crop view.
     */
    public View getview() {
        return mCropView;
    }

    public void setCropView(int bgId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), bgId);
        // Width is fixed at 300 px and height keeps the image aspect, e.g. 600x900 gives 300 * 900
        // / 600 = 450, matching what BgCropView.setImage computes.
        int width = 300;
        int height = (int) (width / ((float) bitmap.getWidth() / bitmap.getHeight()));
        mViewWidth = width;
        mViewHeight = height;
        // The centre sits 60 px above the screen middle, since 120 is subtracted before halving.
        setCenterPoint(new PointF(mScreenWidth / 2, (mScreenHeight - 120) / 2));
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2, (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
        // Needs mCropView from a prior draw; otherwise this call fails on null.
        mCropView.setImage(bgId);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true below keeps every event of the gesture coming to this view.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The touch mode is chosen once per gesture at the down point and held until up.
                mStatus = this.JudgeStatus(event.getX(), event.getY());
                mPreMovePointF.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mStatus = this.JudgeStatus(event.getX(), event.getY());
                // Up always resets to STATUS_INIT, so moves without a new down neither drag nor
                // resize.
                mStatus = STATUS_INIT;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurMovePointF.set(event.getX(), event.getY());
                if (mStatus == STATUS_ROTATE_ZOOM) {
                    // 中心点到当前触点的距离与半对角线长度之比即为缩放比例
                    int width = mViewWidth / 2;
                    // The half diagonal is the centre-to-corner distance, so a finger on the
                    // corner gives a factor of 1.
                    int height = mViewHeight / 2;
                    float diago = (float) Math.sqrt(width * width + height * height);
                    // Example: a 300x400 frame has half diagonal sqrt(150² + 200²) = 250; a finger
                    // 300 px from the centre gives 1.2.
                    float scale = distance4PointF(mCenterPoint, mCurMovePointF) / diago;
                    if (scale <= MIN_SCALE) {
                        scale = MIN_SCALE;
                    } else if (scale >= MAX_SCALE) {
                        scale = MAX_SCALE;
                    }
                    // If either side would truncate below 1 px, the factor becomes 1 and the size
                    // is left unchanged.
                    if ((int) (mViewWidth * scale) < 1 || (int) (mViewHeight * scale) < 1) {
                        scale = 1f;
                    }
                    // Compound assignment truncates back to int, e.g. 300 * 1.2 = 360.
                    mViewWidth *= scale;
                    mViewHeight *= scale;
                    // Keeps the crop view's size in step with the frame before the corners are
                    // recomputed.
                    mCropView.setParams(scale);
                    transformDraw();
                } else if (mStatus == STATUS_DRAG) {
                    // Moves the centre by the finger's travel since the previous event; the frame
                    // size is unchanged.
                    mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                    mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                    transformDraw();
                }

                // Storing the current point makes each move's delta incremental.
                mPreMovePointF.set(mCurMovePointF);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the given object itself, so later drags change the caller's PointF too.
     */
    public void setCenterPoint(PointF mCenterPoint) {
        this.mCenterPoint = mCenterPoint;
    }

    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Rebuilds the corners from the centre and size, then schedules a redraw.
     */
    private void transformDraw() {
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2, (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
        invalidate();
    }

    /**
     * 判断选取框的模式
     */
    private int JudgeStatus(float x, float y) {
        // The handle is tested before the frame interior, so a touch near the corner resizes
        // rather than drags; touches outside both give STATUS_NONE.
        int cur = STATUS_NONE;
        PointF downPointF = new PointF(x, y);
        float distance4ControlPoint = distance4PointF(downPointF,
                new PointF(mControlPoint));
        // The hit radius is the smaller side of the handle icon.
        float distance = Math.min(mDrawableWidth, mDrawableHeight);
        if (distance4ControlPoint < distance) {
            cur = STATUS_ROTATE_ZOOM;
        } else if (containInner(x, y)) {
            cur = STATUS_DRAG;
        }
        return cur;
    }

    /**
     * 判断坐标是否在矩形框内部
     */
    public boolean containInner(float x, float y) {
        // Corners are listed in drawing order so the polygon given to Lasso is not self-crossing.
        ArrayList<PointF> pointAis = new ArrayList<>();
        pointAis.add(new PointF(mLTPoint.x, mLTPoint.y));
        pointAis.add(new PointF(mRTPoint.x, mRTPoint.y));
        pointAis.add(new PointF(mRBPoint.x, mRBPoint.y));
        pointAis.add(new PointF(mLBPoint.x, mLBPoint.y));
        Lasso lasso = new Lasso(pointAis);
        return lasso.contains(x, y);
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    public Bitmap getBitmap() {
        return mCropBitmap;
    }

    /**
     * Full-screen opaque black sheet; onDraw dims everything outside the crop bitmap with it.
     */
    private Bitmap makeSrcRect() {
        Bitmap bm = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF000000);
        RectF rectF = new RectF(0, 0, mScreenWidth, mScreenHeight);
        c.drawRect(rectF, p);
        return bm;
    }

    /**
     * 计算所有的点
     *
     * @param mTopPointX    左上角点的x坐标
     * @param mTopPointY    左上角点的y坐标
     * @param mBottomPointX 右下角点的x坐标
     * @param mBottomPointY 右下角点的y坐标
     */
    private void computeRect(int mTopPointX, int mTopPointY,
                             int mBottomPointX, int mBottomPointY) {
        // New Point objects are created every time, so references taken before this call keep the
        // old corners.
        mLTPoint = new Point((int) mTopPointX, (int) mTopPointY);
        mRTPoint = new Point((int) mBottomPointX, (int) mTopPointY);
        mRBPoint = new Point((int) mBottomPointX, (int) mBottomPointY);
        mLBPoint = new Point((int) mTopPointX, (int) mBottomPointY);
        // The handle aliases one of the corner objects, the bottom-right by default.
        mControlPoint = LocationToPoint(controlLocation);
    }

    /**
     * 根据控制位置返回对应的角点
     */
    private Point LocationToPoint(int location) {
        Point pf;
        // Any unknown location falls back to the top-left corner.
        switch (location) {
            case LEFT_TOP:
                pf = mLTPoint;
                break;
            case RIGHT_BOTTOM:
                pf = mRBPoint;
                break;
            case RIGHT_TOP:
                pf = mRTPoint;
                break;
            case LEFT_BOTTOM:
                pf = mLBPoint;
                break;
            default:
                pf = mLTPoint;
                break;
        }
        return pf;
    }

    /**
     * 已知一个正方形的中心点p，以及正方形的一个端点pp求另一端点pm
     *
     * @param p      : 中心点
     * @param pp     : 正方形的一个端点 (不一定在x轴正方向上 )
     * @param degree : 旋转的角度
     * @return : 另一端点在旋转后的坐标
     */
    public static Point obtainRoationPoint(Point p, Point pp, float degree) {
        // 先获得一个向量相对于x轴正方形向的角度
        Point v = new Point();
        // Rotates pp about p by degree degrees and rounds the result to whole pixels; a
        // zero-length vector returns p itself.
        v.x = pp.x - p.x;
        v.y = pp.y - p.y;
        Point v1 = new Point();
        // 求得两个向量的初始角度
        double pLen = Math.sqrt(v.x * v.x + v.y * v.y);
        if (v.x == 0 && v.y == 0) {
            return p;
        }
        double a1 = 0;
        // Each branch adds a quadrant offset, so a1 falls in [0, 2π) measured from the positive x
        // axis, e.g. (-10,0) gives π/2 + π/2 = π.
        if (v.x >= 0 && v.y >= 0) {// 正方向
            a1 = Math.asin(v.y / pLen);
        } else if (v.x < 0 && v.y >= 0) {// 左上
            a1 = Math.PI / 2 + Math.asin(Math.abs(v.x) / pLen);
        } else if (v.x < 0 && v.y < 0) {// 左下
            a1 = Math.PI + Math.asin(Math.abs(v.y) / pLen);
        } else if (v.x >= 0 && v.y < 0) {//右下
            a1 = Math.PI * 3 / 2 + Math.asin(v.x / pLen);
        }
        // 初始函数角度
        double scrDegree = radianToDegree(a1);
        // 加上旋转的角度
        double resultDegree = scrDegree + (double) degree;

        // Example: p at the origin, pp (10,0) and 90 degrees give (0,10); with screen y pointing
        // down, positive degrees turn clockwise.
        double resultRadian = degreeToRadian(resultDegree);

        v1.x = (int) Math.round(Math.cos(resultRadian) * pLen);
        v1.y = (int) Math.round(Math.sin(resultRadian) * pLen);
        v1.x += p.x;
        v1.y += p.y;
        return v1;

    }

    /**
     * 从数组中获取最大值
     */
    public int getMaxValue(Integer... values) {
        // 排序按照从小到大
        List<Integer> integers = Arrays.asList(values);
        // Arrays.asList is backed by the varargs array, so sorting reorders a caller-supplied
        // Integer[] in place; no arguments leads to an index exception, and a null element to
        // NullPointerException.
        Collections.sort(integers);
        return integers.get(integers.size() - 1);

    }

    /**
     * 从数组中获取最小值
     */
    public int getMinValue(Integer... values) {
        // 排序按照从小到大
        List<Integer> integers = Arrays.asList(values);
        // Ascending sort puts the minimum at index 0; no arguments leads to an index exception.
        Collections.sort(integers);
        return integers.get(0);
    }

    /**
     * Example: 180 gives π.
     */
    public static double degreeToRadian(double angle) {
        return angle * Math.PI / 180;
    }

    /**
     * Example: π gives 180.
     */
    public static double radianToDegree(double angle) {
        return angle * 180 / Math.PI;
    }

}
