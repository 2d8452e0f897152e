/*
 * Overlays a resizable crop frame on the screen. It dims everything outside the frame, strokes the
 * frame's border and draws three handles, and turns touch gestures into a drag, a uniform zoom, a
 * bottom-edge stretch or a right-edge stretch. The frame's state is a centre point plus an integer
 * width and height, from which computeRect rebuilds the four corners and the handle points. The
 * stretch methods instead shift existing corners in place. The corners exist only once computeRect
 * has run, through setCenterPoint, setImageArea, setCropView or a drag or zoom, and the crop
 * queries also need setImageArea to have supplied the image's screen rectangle.
 */
package com.evrovex.pps.widget;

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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Lasso;

import java.util.ArrayList;

public class ImageCutView extends View {

    /**
     * Taken from the display metrics on first init; they size the offscreen layers and the dimming
     * bitmap.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Screen rectangle of the image; every crop result is the frame intersected with it.
     */
    private Rect mImageArea;// 准确的图片所在位置
    // 控制点
    private Point mControlPoint;
    // 拉伸边框
    private Point mCBPoint;
    private Point mCRPoint;

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;
    /**
     * Selects which corner carries the zoom handle; any value outside the four constants falls
     * back to top-left.
     */
    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    /**
     * 默认控制点(缩放)位置
     */
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM;

    private Paint mPaint;

    // 四个顶点
    private Point mLTPoint; // 左上
    private Point mRTPoint; // 右上
    private Point mRBPoint; // 右下
    private Point mLBPoint; // 左下

    /** 无状态 */
    public static final int STATUS_NONE = -1;
    /** 初始状态 */
    public static final int STATUS_INIT = 0;
    /** 拖动状态 */
    public static final int STATUS_DRAG = 1;
    /** 旋转、缩放状态 */
    public static final int STATUS_ROTATE_ZOOM = 2;
    /** 拖动变大状态 */
    public static final int STATUS_BOTTOM_STRETCH = 3;
    /** 拖动变大状态 */
    public static final int STATUS_RIGHT_STRETCH = 4;
    // 最小最大缩放比例
    public static float MAX_SCALE = 10.0f;
    public static float MIN_SCALE = 0.3f;

    private Path mPath = new Path();
    /**
     * Set on ACTION_DOWN and read on every ACTION_MOVE; STATUS_NONE and STATUS_INIT make moves do
     * nothing.
     */
    private int mStatus = STATUS_INIT;

    /**
     * The previous point is overwritten after each move, so every move applies only the delta
     * since the last event.
     */
    private PointF mPreMovePointF = new PointF();
    private PointF mCurMovePointF = new PointF();
    private PointF mCenterPoint = new PointF();

    // 遮罩与裁剪内容的bitmap
    private Bitmap mSrcRect = null;
    private Bitmap mDstSharpe = null;

    private Drawable controlDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;

    // 拉伸边框
    private Drawable cbDrawable;
    private int mCBDrawableWidth;
    private int mCBDrawableHeight;

    //内容view
    private CropView mCropView;

    //内容view 的大小（就是裁剪框区域的大小）
    private int mViewWidth;
    private int mViewHeight;

    public ImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ImageCutView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mControlPoint = new Point(0, 0);// 顶点绘制准备
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(5f);
        mPaint.setStyle(Paint.Style.STROKE);

        if (controlDrawable == null) {
            controlDrawable = getResources().getDrawable(R.mipmap.ic_f_rotate_normal);
        }
        if (cbDrawable == null) {
            cbDrawable = getResources().getDrawable(R.drawable.stretch_cut_bg);
        }

        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();

        mCBDrawableWidth = cbDrawable.getIntrinsicWidth();
        mCBDrawableHeight = cbDrawable.getIntrinsicHeight();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On first init, the frame defaults to a square two thirds of the screen width, e.g. 1080
        // wide gives 720x720.
        if(mScreenWidth == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            setCutViewSize(1.0f);
        }

        // Built with the frame size set just above, so the content view starts the same size as
        // the frame.
        mCropView = new CropView(mContext);
        mCropView.setView(mViewWidth, mViewHeight);
    }

    /**
     * Width is always reset to two thirds of the screen width, dropping any earlier zoom; height
     * is width divided by the aspect ratio, e.g. screen 1080 and rate 1.5 give 720x480.
     */
    private void setCutViewSize(float rate){
        mViewWidth = mScreenWidth * 2 / 3;
        mViewHeight = (int)((float)mViewWidth / rate);
    }

    private Context mContext;

    /**
     * Inside the first layer, the snapshot is drawn at the frame's top-left, then a full-screen
     * black at alpha 160 with SRC_OUT. SRC_OUT keeps the black only where the snapshot is
     * transparent and discards the snapshot itself. The frame area therefore becomes a see-through
     * hole over whatever is under this view, while the rest is dimmed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mSrcRect = makeSrcRect();
        mDstSharpe = BitmapUtils.convertViewToBitmap(mCropView);

        Paint mSrcPaint = new Paint();
        mSrcPaint.setFilterBitmap(false);
        // 新建图层
        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // 画出目标图形
        if (mDstSharpe != null) {
            canvas.drawBitmap(mDstSharpe, mLTPoint.x, mLTPoint.y, mSrcPaint);
        }
        // 选择混合模式
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // 画出源图形（矩形）
        mSrcPaint.setAlpha(160);
        canvas.drawBitmap(mSrcRect, 0, 0, mSrcPaint);

        mSrcPaint.setXfermode(null);

        // 新建图层
        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        mSrcPaint.setAlpha(0xFF);
        // Closed outline through the corners in clockwise order, stroked with the 5 px white
        // paint.
        mPath.reset();
        mPath.moveTo(mLTPoint.x, mLTPoint.y);
        mPath.lineTo(mRTPoint.x, mRTPoint.y);
        mPath.lineTo(mRBPoint.x, mRBPoint.y);
        mPath.lineTo(mLBPoint.x, mLBPoint.y);
        mPath.lineTo(mLTPoint.x, mLTPoint.y);
        canvas.drawPath(mPath, mPaint);

        // 控制按钮
        controlDrawable.setBounds(mControlPoint.x - mDrawableWidth / 2, mControlPoint.y
                - mDrawableHeight / 2, mControlPoint.x + mDrawableWidth / 2, mControlPoint.y
                + mDrawableHeight / 2);
        controlDrawable.draw(canvas);

        cbDrawable.setBounds(mCBPoint.x - mCBDrawableWidth /2,
                mCBPoint.y - mCBDrawableHeight / 2,
                mCBPoint.x + mCBDrawableWidth /2,
                mCBPoint.y + mCBDrawableHeight / 2
        );
        cbDrawable.draw(canvas);

        // The same stretch drawable is reused for the right handle with width and height swapped
        // in its bounds, so it lies along the vertical edge.
        cbDrawable.setBounds(mCRPoint.x - mCBDrawableHeight /2,
                mCRPoint.y - mCBDrawableWidth / 2,
                mCRPoint.x + mCBDrawableHeight /2,
                mCRPoint.y + mCBDrawableWidth / 2
        );
        cbDrawable.draw(canvas);
    }

    public View getview(){
        return mCropView;
    }

    /**
     * 设置要剪切的图片
     * @param resourceID 图片ID
     */
    public void setCropView(int resourceID){

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),resourceID);

        float rate = (float)(bitmap.getWidth()) / (float)(bitmap.getHeight());
        setCutViewSize(rate);
        computeRect((int)mCenterPoint.x - mViewWidth / 2, (int)mCenterPoint.y - mViewHeight / 2,
                (int)mCenterPoint.x + mViewWidth / 2, (int)mCenterPoint.y + mViewHeight / 2);
        mCropView.setImage(resourceID,mViewWidth);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStatus = JudgeStatus(event.getX(), event.getY());
                mPreMovePointF.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mCurMovePointF.set(event.getX(), event.getY());
                switch (mStatus) {
                    case STATUS_ROTATE_ZOOM:
                        // The zoom factor is the finger's distance from the centre over the
                        // half-size diagonal. With a 600x800 frame the half-diagonal is 500, and a
                        // finger 550 away gives 1.1 and a 660x880 frame. On the next move at the
                        // same distance the factor is 1.0, so the corner follows the finger.
                        int viewWidth = mViewWidth / 2;
                        int viewHeight = mViewHeight / 2;

                        float pivotDiagonalLength = (float) Math.sqrt(viewWidth * viewWidth
                                + viewHeight * viewHeight);

                        float scale = distance4PointF(mCenterPoint, mCurMovePointF)
                                / pivotDiagonalLength;

                        float newScale = 1.0f;

                        // Clamped per move event to the static bounds, and sizes never drop below
                        // 1 px.
                        if (scale <= MIN_SCALE) {
                            newScale = MIN_SCALE;
                        } else if (scale >= MAX_SCALE) {
                            newScale = MAX_SCALE;
                        } else {
                            newScale = scale;
                        }

                        int newWidth = Math.max(1, (int)(mViewWidth * newScale));
                        int newHeight = Math.max(1, (int)(mViewHeight * newScale));

                        mViewWidth = newWidth;
                        mViewHeight = newHeight;

                        // Passes the per-event factor, not a cumulative one.
                        mCropView.setParams(newScale);

                        transformDraw();
                        break;
                    case STATUS_DRAG:
                        // Moves the centre by the finger delta; computeRect then truncates the
                        // centre to whole pixels when placing corners.
                        mCenterPoint.x += (mCurMovePointF.x - mPreMovePointF.x);
                        mCenterPoint.y += (mCurMovePointF.y - mPreMovePointF.y);

                        transformDraw();
                        break;
                    case STATUS_BOTTOM_STRETCH:{
                        // The delta is truncated to an int and the stored previous point still
                        // advances, so sub-pixel motion is lost. A move that would make the height
                        // zero or negative is ignored whole: height 100 with change -120 leaves
                        // the frame as it was.
                        int change = (int)(mCurMovePointF.y - mPreMovePointF.y);

                        int shouldBe = mViewHeight + change;
                        if(shouldBe > 0){
                            mViewHeight = shouldBe;
                            mCropView.setView(mViewWidth,mViewHeight);
                            stretchBottom(change);
                        }

                        break;
                    }
                    case STATUS_RIGHT_STRETCH:{
                        int change = (int)(mCurMovePointF.x - mPreMovePointF.x);

                        int shouldBe = mViewWidth + change;
                        if(shouldBe > 0){
                            mViewWidth = shouldBe;
                            mCropView.setView(mViewWidth,mViewHeight);
                            stretchRight(change);
                        }
                        break;
                    }
                }
                mPreMovePointF.set(mCurMovePointF);
                break;
            case MotionEvent.ACTION_UP:
                // Whatever the classification, the state ends as STATUS_INIT until the next
                // ACTION_DOWN.
                mStatus = JudgeStatus(event.getX(), event.getY());
                mStatus = STATUS_INIT;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Must run before the crop queries, which dereference the stored rectangle; it also recentres
     * the frame on the image.
     */
    public void setImageArea(Rect imageArea){
        mImageArea = imageArea;
        setCenterPoint(new PointF(mImageArea.centerX(), mImageArea.centerY()));
    }

    /**
     * 设置中心点
     */
    public void setCenterPoint(PointF pointF){
        // Keeps the caller's object itself, so later drags and stretches change that PointF, and
        // getCenterPoint hands out the same live object.
        mCenterPoint = pointF;
        computeRect((int)mCenterPoint.x - mViewWidth / 2, (int)mCenterPoint.y - mViewHeight / 2,
                (int)mCenterPoint.x + mViewWidth / 2, (int)mCenterPoint.y + mViewHeight / 2);
    }

    /**
     * 获取中心点
     */
    public PointF getCenterPoint(){
        return mCenterPoint;
    }

    /**
     * 获取裁剪框的宽度
     */
    public int getViewWidth(){
        return mViewWidth;
    }

    /**
     * 获取裁剪框的高度
     */
    public int getViewHeight(){
        return  mViewHeight;
    }

    private void transformDraw() {
        // Odd sizes lose a pixel when halved: width 101 about centre 200 gives corners at 150 and
        // 250.
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2,
                (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
        invalidate();
    }

    /**
     * 水平拉伸
     * @param change x变化的值
     */
    private void stretchRight(int change){

        mRTPoint.x = mRTPoint.x + change;
        mRBPoint.x = mRBPoint.x + change;
        mCBPoint.x = (mLTPoint.x + mRTPoint.x) / 2;
        mCRPoint.x = mCRPoint.x + change;

        mControlPoint = LocationToPoint(controlLocation);

        mCenterPoint.x += change / 2f;

        invalidate();
    }

    /**
     * 垂直拉伸
     * @param change y变化的值
     */
    private void stretchBottom(int change){

        mRBPoint.y = mRBPoint.y + change;
        mLBPoint.y = mLBPoint.y + change;
        mCBPoint.y = mCBPoint.y + change;
        // The right handle is recentred on the right edge's new midpoint.
        mCRPoint.y = (mRTPoint.y + mRBPoint.y) / 2;

        mControlPoint = LocationToPoint(controlLocation);

        // The centre moves by half the change so later drag and zoom steps stay around the new
        // middle. A change of 5 moves the centre by 2.5.
        mCenterPoint.y += change / 2f;

        invalidate();
    }

    /**
     * Checks in a fixed priority: zoom handle, bottom handle, right handle, inside the frame.
     * Where handles overlap the earlier one wins. All three handles share one hit radius, the
     * smaller side of the zoom drawable, so a 60x48 drawable gives a 48 px radius.
     */
    private int JudgeStatus(float x, float y) {
        PointF touchPointF = new PointF(x, y);
        PointF pivotPointF = new PointF(mControlPoint);
        PointF cbPointF = new PointF(mCBPoint);
        PointF crPointF = new PointF(mCRPoint);
        float dis1 = distance4PointF(touchPointF, pivotPointF);
        float dis2 = distance4PointF(touchPointF, cbPointF);
        float dis3 = distance4PointF(touchPointF, crPointF);


        if (dis1 < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_ROTATE_ZOOM;
        } else if (dis2 < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_BOTTOM_STRETCH;
        } else if (dis3 < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_RIGHT_STRETCH;
        }else if (containInner(x, y)) {
            return STATUS_DRAG;
        }
        return STATUS_NONE;
    }

    /**
     * Passes the corners to Lasso in clockwise order, top-left, top-right, bottom-right,
     * bottom-left.
     */
    public boolean containInner(float x, float y) {
        ArrayList<PointF> pointFList = new ArrayList<>();

        pointFList.add(new PointF(mLTPoint.x, mLTPoint.y));
        pointFList.add(new PointF(mRTPoint.x, mRTPoint.y));
        pointFList.add(new PointF(mRBPoint.x, mRBPoint.y));
        pointFList.add(new PointF(mLBPoint.x, mLBPoint.y));
        return new Lasso(pointFList).contains(x, y);
    }

    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 获取剪切框相对于屏幕的矩形区域
     */
    public Rect getCroppedRectOnScreen(){
        Rect area = new Rect(mLTPoint.x, mLTPoint.y, mRBPoint.x, mRBPoint.y);
        if(Rect.intersects(mImageArea, area)){

            Region region1 = new Region(mImageArea);  //重叠区域在图片内的
            Region region2 = new Region(area);
            region1.op(region2, Region.Op.INTERSECT);
            return region1.getBounds();
        }else{
            return null;
        }
    }

    /**
     * 获取剪切框相对于图片的矩形
     */
    public Rect getCroppedRectInImage(){
        // Shifts the on-screen overlap by the image's origin: the example above becomes
        // (100,0,500,200).
        Rect rect = getCroppedRectOnScreen();
        if(rect == null){
            return null;
        }else{
            rect.offset(-mImageArea.left, -mImageArea.top);
            return rect;
        }
    }

    /**
     * return Bitmap
     * 获取当前裁剪框对应的截图bitmap
     */
    public Bitmap getMaskBitmap(){
        // Shifts the overlap into snapshot coordinates using the frame's top-left. With the frame
        // at (100,100), the overlap (100,200,500,400) becomes (0,100,400,300). The snapshot from
        // the last draw is used if one exists; otherwise a new one is taken.
        Rect r = getCroppedRectOnScreen();
        if(r == null){
            return null;
        }else{
            r.offset(-mLTPoint.x, -mLTPoint.y);
            if(mDstSharpe != null){
                return Bitmap.createBitmap(mDstSharpe, r.left, r.top, r.width(), r.height());
            }else{
                mDstSharpe = BitmapUtils.convertViewToBitmap(mCropView);
                return Bitmap.createBitmap(mDstSharpe, r.left, r.top, r.width(), r.height());
            }
        }
    }

    /**
     * Opaque black bitmap the size of the screen, allocated anew on each draw, used as the dimming
     * source.
     */
    private Bitmap makeSrcRect() {

        Bitmap bm = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), paint);

        return bm;
    }


    /**
     * Creates new Point objects on every call, so references to the old corners no longer track
     * the frame. The handles sit at the bottom and right edge midpoints, and the zoom handle is
     * re-picked from the new corners.
     */
    private void computeRect(int left, int top, int right, int bottom) {
        mLTPoint = new Point(left, top);
        mRTPoint = new Point(right, top);
        mRBPoint = new Point(right, bottom);
        mLBPoint = new Point(left, bottom);

        mCBPoint = new Point((left+right)/2, bottom);
        mCRPoint = new Point(right, (top+bottom)/2);

        mControlPoint = LocationToPoint(controlLocation);
    }

    /**
     * 获取控制点位置
     * @param location
     * @return 顶点
     */
    private Point LocationToPoint(int location) {
        switch (location) {
            case LEFT_TOP:
                return mLTPoint;
            case RIGHT_TOP:
                return mRTPoint;
            case RIGHT_BOTTOM:
                return mRBPoint;
            case LEFT_BOTTOM:
                return mLBPoint;
            default:
                return mLTPoint;
        }
    }
}
