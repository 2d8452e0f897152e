/*
 * Lets the user cut a region out of a pinch-zoomable image by painting on a view-sized mask bitmap
 * that starts fully red and is drawn translucently over the image. Touches are mapped through the
 * inverse of the zoom matrix, so paths, mask and crop bounds all live in unzoomed view
 * coordinates. Enclose mode clears a filled outline on release, pen clears a stroke and erase
 * repaints the mask as the finger moves. Each finished path becomes a history node that undo and
 * redo replay onto the mask. Saving unions the kept bounds, combines mask and image with
 * Porter-Duff modes, writes a PNG and reports through CutListener.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FreeCutImageView extends PinchImageView implements ViewTreeObserver.OnGlobalLayoutListener, PinchImageView.OuterMatrixChangedListener {

    /**
     * Opaque mask color; pixels still holding it are left out of the cut.
     */
    private final int MASK_COLOR = Color.parseColor("#FF0000");

    public static final int MODE_ENCLOSE = 0x00;
    public static final int MODE_PEN = 0x01;
    public static final int MODE_ERASE = 0x02;

    /**
     * One finished gesture: its Path in unzoomed view coordinates and the mode it was drawn with,
     * which decides the paint used when it is replayed or undone.
     */
    public static class HistoryNode {
        private Path mPath;
        private int mMode;

        public HistoryNode(Path path, int mode) {
            mPath = path;
            mMode = mode;
        }

        /**
         * Exact bounds (computeBounds with true), used for the crop union and for unRemovableRect.
         */
        public RectF getBound() {
            RectF bound = new RectF();
            mPath.computeBounds(bound ,true);
            return bound;
        }
    }

    /**
     * onHistoryChange fires after each history edit, onResultSave gets the cut bitmap or null on
     * failure, onScaleChanged gets the zoom as a percentage.
     */
    public static interface CutListener {
        void onHistoryChange();

        void onResultSave(Bitmap bitmap);

        void onScaleChanged(int scale);
    }

    private Context mContext;
    /**
     * Path of the gesture in progress; null between gestures, which also hides the enclose outline
     * in onDraw.
     */
    private Path mPath;
    /**
     * Points at mClearPaint or mMaskPaint; setMode and setRevertMode reassign it and mutate that
     * shared paint's style and width, so it must be set for a node's mode before each draw.
     */
    private Paint mPathPaint;
    private int MAX_SLOP = 100;

    // 完整路线由多个历史小节点连接而成
    private List<HistoryNode> mHistoryList;
    // 当前画笔或橡皮擦所在的历史节点位置
    // 不小于0时表示该节点及其以前的有效
    private int mCurNodeIdx;
    // 当前绘制的路径的宽度
    private int mPathWidth;

    /**
     * Opaque red paint that puts mask back: used for erase strokes and, through setRevertMode, to
     * undo cleared areas.
     */
    private Paint mMaskPaint;
    /**
     * Draws the mask bitmap on screen at alpha 75 of 255, so the image shows through the red.
     */
    private Paint mMaskAlphaPaint;
    /**
     * Shared by enclose and pen modes; setMode switches it between fill and stroke.
     */
    private Paint mClearPaint;
    /**
     * Mask in unzoomed view coordinates, the size of the view: opaque red means not selected,
     * transparent means selected for cutting.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private static final int MAX_HISTORY_NUM = 100; // 最多允许记录的步骤数

    private int mMode;
    private CutListener mCutListener;

    /**
     * True once the current gesture has started a path; a touch that never moves far enough leaves
     * it false and records nothing.
     */
    private boolean mHadStarted = false;
    private PointF mFirstPoint;
    private boolean hasMultiFinger = false;

    private int mMoveSlop = MAX_SLOP; // 圈选模式下移动距离的平方不小于这个值才画线

    /**
     * Union of the bounds of non-erase nodes dropped by the history cap, so the crop still covers
     * what they cleared.
     */
    private RectF unRemovableRect = null;   // 被切除到bitmap中的区域
    private Rect maskRect;      // 与view大小一致的矩形，作为剪裁临时图片的框
    /**
     * Inverse of the outer zoom and pan matrix, mapping screen touches back to unzoomed view
     * coordinates; identity until the first matrix change.
     */
    private Matrix invertMatrix = new Matrix();
    private Matrix mOuterMatrix;
    /**
     * Last reported zoom: image bound width over imageVisibleRect width.
     */
    private float mScale = 1.0f;
    /**
     * Current on-screen bounds of the image, the destination rect when drawing the mask.
     */
    private RectF mImageBound;
    private Rect imageVisibleRect;  // 未缩放时图片在view中的区域

    private Paint mEncloseBoundPaint;
    private Path mEncloseBoundPath = new Path();

    public FreeCutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FreeCutImageView(Context context) {
        this(context, null);
        mContext = context;
        init();
    }

    private void initMaskPaint() {
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        // Corner radius equal to the path width rounds the polyline's corners, together with the
        // round cap and join.
        mMaskPaint.setPathEffect(new CornerPathEffect(mPathWidth));
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setColor(MASK_COLOR);
    }

    private void initClearPaint() {
        mClearPaint = new Paint();
        mClearPaint.setAlpha(0x00);
        // DST_IN scales the destination by source alpha; with alpha 0 every mask pixel under the
        // path becomes fully transparent.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mClearPaint.setPathEffect(new CornerPathEffect(mPathWidth));// 利用paint的这个属性来描边
        mClearPaint.setAntiAlias(true);
        mClearPaint.setDither(true);
        mClearPaint.setStrokeCap(Paint.Cap.ROUND);
        mClearPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void initClearBoundPaint() {
        mEncloseBoundPaint = new Paint();
        mEncloseBoundPaint.setColor(0xFFFFFFFF);
        mEncloseBoundPaint.setAntiAlias(true);
        mEncloseBoundPaint.setDither(true);
        // Dashes of 16 on and 8 off for the white outline shown while an enclose gesture is in
        // progress.
        mEncloseBoundPaint.setPathEffect(
                new DashPathEffect(new float[] {16, 8, 16, 8}, 1f));
        mEncloseBoundPaint.setStyle(Paint.Style.STROKE);
        mEncloseBoundPaint.setStrokeWidth(4f);
    }

    private void initMaskAlphaPaint(int a) {
        mMaskAlphaPaint = new Paint();
        mMaskAlphaPaint.setAlpha(a);
        mMaskAlphaPaint.setStyle(Paint.Style.FILL);
    }

    private void init() {
        // Width 40 px: pen strokes and enclose fills use it, erase doubles it to 80 and undoing a
        // pen stroke uses 42.
        mPathWidth = 40;
        mHistoryList = new ArrayList<HistoryNode>();
        mCurNodeIdx = 0;

        initMaskPaint();
        initMaskAlphaPaint(75);
        initClearPaint();
        initClearBoundPaint();

        // Squared here so touchMove compares squared distances with no square root; a slop of 8
        // gives 64.
        MAX_SLOP = ViewConfiguration.get(mContext).getScaledTouchSlop();
        MAX_SLOP *= MAX_SLOP;

        mMoveSlop = MAX_SLOP;

        setMode(MODE_ENCLOSE);
    }

    /**
     * Undo: paints mask over the current node's path unless it was an erase, then replays nodes 0
     * to mCurNodeIdx - 1 in order so earlier clears and erases in that area are redrawn. Erase
     * nodes get no direct mask change; only the replay alters the canvas. Returns whether any node
     * remains in effect.
     */
    public boolean revert() {
        if (mCurNodeIdx < 0 || mHistoryList.isEmpty())
            return false;

        // Saved because setRevertMode and setMode below overwrite mMode and the shared paint;
        // restored once the replay is done.
        int curMode = mMode;

        HistoryNode node = mHistoryList.get(mCurNodeIdx);
        if (node.mMode != MODE_ERASE) {
            setRevertMode(node.mMode);
            mCanvas.drawPath(node.mPath, mPathPaint);
        }

        for (int i = 0; i < mCurNodeIdx; i++) {
            HistoryNode n = mHistoryList.get(i);
            // 跳过空路径
            Path tempPath = new Path(n.mPath);
            // Path.op needs API 19; there, a path whose intersection with itself is empty, i.e.
            // encloses no area, is not replayed. Older versions replay every node.
            if (Build.VERSION.SDK_INT >= 19) {
                tempPath.op(n.mPath, Path.Op.INTERSECT);
                if (tempPath.isEmpty()) {
                    continue;
                }
            }
            setMode(n.mMode);
            mCanvas.drawPath(n.mPath, mPathPaint);
        }
        setMode(curMode);
        invalidate();
        // Decremented after drawing; undoing node 0 leaves -1, meaning no node is in effect.
        mCurNodeIdx--;

        mCutListener.onHistoryChange();

        return mCurNodeIdx >= 0;
    }

    /**
     * Redo: advances to the next node and draws only it with its own mode, since the canvas
     * already reflects every node before it. After the increment the index is at most size - 1, so
     * a call that gets past the guard returns true.
     */
    public boolean restore() {
        int size = mHistoryList.size();
        if (mCurNodeIdx >= size - 1)
            return false;
        mCurNodeIdx += 1;
        if (mCurNodeIdx < 0) {
            mCurNodeIdx = 0;
        }

        HistoryNode node = mHistoryList.get(mCurNodeIdx);
        setMode(node.mMode);
        mCanvas.drawPath(node.mPath, mPathPaint);
        invalidate();

        mCutListener.onHistoryChange();

        return mCurNodeIdx < size;
    }

    /**
     * True when a node exists after mCurNodeIdx, the same condition restore checks.
     */
    public boolean isRestore() {
        try {
            int size = mHistoryList.size();
            return mCurNodeIdx < size - 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors the guard at the start of revert.
     */
    public boolean isRevert() {
        try {
            return !(mCurNodeIdx < 0 || mHistoryList.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Selects the paint for drawing a node forwards: enclose fills with the clear paint, pen
     * strokes with it at the path width, erase strokes red at twice the width. Any other value
     * changes only mMode.
     */
    public void setMode(int mode) {
        mMode = mode;

        switch (mMode) {
            case MODE_ENCLOSE:
                mPathPaint = mClearPaint;
                mPathPaint.setStyle(Paint.Style.FILL);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_PEN:
                mPathPaint = mClearPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_ERASE:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth * 2);
                break;
        }
    }

    /**
     * Selects the paint for undoing a node: red fill-and-stroke for enclose so the anti-aliased
     * edge is covered too, and a red stroke 2 px wider than the pen for pen. Erase has no case,
     * and revert only calls this for non-erase nodes.
     */
    public void setRevertMode(int mode) {
        mMode = mode;

        switch (mMode) {
            case MODE_ENCLOSE:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_PEN:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth + 2);
                break;
        }
    }

    /**
     * Drops all history, sets the index to -1 and repaints the whole mask red, returning to
     * enclose mode with no preserved bounds.
     */
    public void clear() {
        mHadStarted = false;
        mFirstPoint = null;
        mHistoryList.clear();
        mCurNodeIdx = -1;
        setRevertMode(MODE_ENCLOSE);
        mCanvas.drawRect(maskRect, mPathPaint);
        setMode(MODE_ENCLOSE);
        unRemovableRect = null;
        invalidate();
        mCutListener.onHistoryChange();
    }

    public void setCutListener(CutListener l) {
        mCutListener = l;
    }

    /**
     * Recomputed on every pan or zoom so touch mapping and mask drawing follow the image.
     */
    @Override
    public void onOuterMatrixChanged(PinchImageView view) {
        mImageBound = getImageBound(null);
        mOuterMatrix = getOuterMatrix(null);
        mOuterMatrix.invert(invertMatrix);

        // Zoom relative to the unzoomed layout: an image bound 1500 px wide over a visible rect
        // 1000 px wide gives 1.5, reported as 150. Needs imageVisibleRect from onGlobalLayout.
        float s = mImageBound.width() / imageVisibleRect.width();
        if (Math.abs(s - mScale) < 0.005)
            return;

        // Within 1% of 1 snaps to exactly 1, so the listener sees 100; changes under 0.005 were
        // not reported at all.
        if (s >= 0.99 && s <= 1.01) {
            s = 1;
        }
        mScale = s;

        if (mCutListener != null) {
            mCutListener.onScaleChanged((int) (s * 100));
        }
    }

    /**
     * Sizes the mask to the view and, only while the image is unzoomed, records where it sits.
     */
    @Override
    public void onGlobalLayout() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0)
            return;

        // Any size change recycles the old bitmap and replaces it with a fresh all-red one.
        if (maskRect == null || maskRect.width() != w || maskRect.height() != h) {
            maskRect = new Rect(0, 0, w, h);

            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(MASK_COLOR);
        }

        mOuterMatrix = getOuterMatrix(null);
        if (!mOuterMatrix.isIdentity()) {
            return; // 图片已被缩放或移动，忽略全局布局事件
        }

        mImageBound = getImageBound(null);
        // imageVisibleRect is the unzoomed image area in view pixels, truncated to ints; it is the
        // mask's source rect in onDraw and the clamp for the crop.
        if (imageVisibleRect == null || imageVisibleRect.width() != (int) mImageBound.width()
                || imageVisibleRect.height() != (int) mImageBound.height()) {
            imageVisibleRect = new Rect((int) mImageBound.left, (int) mImageBound.top
                    , (int) mImageBound.right, (int) mImageBound.bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        addOuterMatrixChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        removeOuterMatrixChangedListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画出mask
        canvas.drawBitmap(mBitmap, imageVisibleRect, mImageBound, mMaskAlphaPaint);
        // The enclose outline is kept in unzoomed coordinates, so it is mapped through the outer
        // matrix before drawing; it reaches the mask only in touchUp.
        if (mPath != null && mMode == MODE_ENCLOSE) {
            mPath.transform(mOuterMatrix, mEncloseBoundPath);
            canvas.drawPath(mEncloseBoundPath, mEncloseBoundPaint);
        }
    }

    /**
     * Any event with two or more pointers goes to PinchImageView for zooming and marks the gesture
     * multi-finger, which blocks drawing until the final up or cancel. Single-pointer moves are
     * not passed to super, so one finger draws rather than pans.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //多点触控状态
        if (event.getPointerCount() > 1) {
            hasMultiFinger = true;
            return super.onTouchEvent(event);
        }
        //非移动事件交给父类处理
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            super.onTouchEvent(event);
        }

        // With a pure 2x scale, a touch at (400, 600) maps to (200, 300), matching the mask's
        // coordinates.
        float[] pts = { event.getX(), event.getY() };
        float[] rts = new float[2];
        invertMatrix.mapPoints(rts, pts);
        float x = rts[0];
        float y = rts[1];

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hasMultiFinger) {
                    touchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP: // 手指与屏幕的结束的触点
            case MotionEvent.ACTION_CANCEL: // 触摸事件突然被上级视图拦截时为此事件
                if (!hasMultiFinger) {
                    touchUp(x, y);
                } else {
                    // A pen or erase stroke cut short by a second finger is already on the mask,
                    // so it is still recorded; an unfinished enclose outline was never drawn and
                    // is dropped.
                    if (mHadStarted && mMode != MODE_ENCLOSE) {
                        addNewHistoryNode();
                    }
                    mHadStarted = false;
                    mPath = null;
                    mFirstPoint = null;
                    invalidate();
                }
                hasMultiFinger = false;
                break;
        }

        return true;
    }

    private void drawStartPoint() {
        mPath = new Path();
        mPath.moveTo(mFirstPoint.x, mFirstPoint.y);
    }

    /**
     * Appends mPath as the newest node. After an undo, a new node discards the redo tail: every
     * node if the index is -1, otherwise those after it, keeping a subList view of the old list.
     */
    private void addNewHistoryNode() {
        int size = mHistoryList.size();
        if (mCurNodeIdx < 0) {
            // 覆写，撤销所有当前历史
            mHistoryList.clear();
        } else if (mCurNodeIdx >= 0 && mCurNodeIdx < size - 1) {
            // 覆写，撤销当前历史节点之后的所有历史节点
            mHistoryList = mHistoryList.subList(0, mCurNodeIdx + 1);
        }

        // At 100 nodes the oldest is dropped; a non-erase node's bounds are merged into
        // unRemovableRect so computeCropRegion still covers its cut.
        if (mHistoryList.size() >= MAX_HISTORY_NUM) {
            HistoryNode node = mHistoryList.get(0);
            if (node.mMode != MODE_ERASE) {
                if (unRemovableRect == null) {
                    unRemovableRect = node.getBound();
                } else updatePathRect(unRemovableRect, node.mPath);
            }
            mHistoryList.remove(0);
        }
        // The node holds the live mPath object, so the closing lines touchUp adds afterwards
        // become part of it.
        mHistoryList.add(new HistoryNode(mPath, mMode));
        mCurNodeIdx = mHistoryList.size() - 1;

        mCutListener.onHistoryChange();
    }

    private void touchDown(float x, float y) {
        mFirstPoint = new PointF(x, y);
        mHadStarted = false;
    }

    /**
     * Pen and erase redraw the whole path so far onto the mask on each move; enclose only grows
     * the outline.
     */
    private void touchMove(float x, float y) {
        if (mFirstPoint == null) {
            return;
        }

        // Enclose waits until the squared distance from the down point reaches mMoveSlop: with 64,
        // moving from (100, 100) to (106, 106) gives 36 + 36 = 72 and starts. Pen and erase start
        // on the first move.
        if (!mHadStarted) {
            // 圈选模式下移动距离大于一定长度才开始画
            if (mMode != MODE_ENCLOSE || pointsDistance(mFirstPoint, (int) x, (int) y) >= mMoveSlop) {
                drawStartPoint();
                mHadStarted = true;
            } else
                return;
        }
        mPath.lineTo(x, y);

        // 0 is MODE_ENCLOSE, whose outline is filled only on release.
        if (mMode != 0) {
            mCanvas.drawPath(mPath, mPathPaint);
        }

        invalidate();
    }

    /**
     * A gesture that never started leaves no node. Enclose closes the outline back to the down
     * point and fills it with the clear paint after the node is recorded; pen and erase were drawn
     * during the moves.
     */
    private void touchUp(float x, float y) {
        // 如果这个path没有范围
        if (!mHadStarted) {
            return;
        }
        addNewHistoryNode();
        if (mMode != MODE_ENCLOSE) {
            mPath = null;
            return;
        }
        mPath.lineTo(x, y);
        mPath.lineTo(mFirstPoint.x, mFirstPoint.y);
        mCanvas.drawPath(mPath, mPathPaint);

        mPath = null;
        invalidate();
    }

    /**
     * Grows bound in place to include the path's bounds.
     */
    private void updatePathRect(RectF bound, Path path) {
        RectF cur = new RectF();
        path.computeBounds(cur, true);
        bound.left = Math.min(bound.left, cur.left);
        bound.top = Math.min(bound.top, cur.top);
        bound.right = Math.max(bound.right, cur.right);
        bound.bottom = Math.max(bound.bottom, cur.bottom);
    }

    /**
     * Squared distance with both points truncated to int, compared against the squared slop.
     */
    private int pointsDistance(PointF p, int x, int y) {
        int dx = (int) p.x - x;
        int dy = (int) p.y - y;
        return dx * dx + dy * dy;
    }

    /**
     * Unions unRemovableRect with every effective non-erase node from index 0 to mCurNodeIdx;
     * erase strokes never enlarge the crop. The result is in unzoomed view coordinates.
     */
    private RectF computeCropRegion() {
        RectF bound = new RectF(unRemovableRect);
        if (mHistoryList == null || mHistoryList.size() == 0) {
            return bound;
        }

        int begin = 0;
        // With no preserved bounds, the first node seeds the union and the loop continues from
        // index 1.
        if (unRemovableRect == null && mCurNodeIdx >= 0) {
            HistoryNode node = mHistoryList.get(0);
            bound = node.getBound();
            begin = 1;
        }
        for (int i = begin; i <= mCurNodeIdx; i++) {
            HistoryNode n = mHistoryList.get(i);
            if (n.mMode != MODE_ERASE) {
                updatePathRect(bound, n.mPath);
            }
        }

        return bound;
    }

    /**
     * Builds the cut: the chosen region of the mask is copied into a bitmap of its size, then the
     * image is drawn over it with SRC_OUT, which keeps image pixels only where the mask was
     * transparent and clears the red elsewhere.
     */
    private Runnable saveResult = new Runnable() {
        @Override
        public void run() {
            RectF bound = computeCropRegion();
            // Regions under 5 px on either side count as nothing to save.
            if (bound == null || bound.width() < 5
                    || bound.height() < 5) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("没有要保存的区域");
                return;
            }
            // 将范围限制在图片可见区域内
            bound.left = Math.max(bound.left, imageVisibleRect.left);
            bound.top = Math.max(bound.top, imageVisibleRect.top);
            bound.right = Math.min(bound.right, imageVisibleRect.right);
            bound.bottom = Math.min(bound.bottom, imageVisibleRect.bottom);
            Rect boundRect = new Rect((int) bound.left, (int) bound.top
                    , (int) bound.right, (int) bound.bottom);
            // Clamping leaves an empty rect when the bounds lie wholly outside the image.
            if (boundRect.width() <= 0 || boundRect.height() <= 0) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("没有要保存的区域");
                return;
            }
            Rect newRect = new Rect(0, 0, boundRect.width(), boundRect.height());

            Bitmap newMap = Bitmap.createBitmap(newRect.width(), newRect.height(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(newMap);

            //在剪切图片中画出保存区域
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setStyle(Paint.Style.STROKE);
            // The mask goes in first so it is the destination that SRC_OUT tests below.
            tempCanvas.drawBitmap(mBitmap, boundRect, newRect, tempPaint);

            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            Bitmap piece;
            Drawable drawable = getDrawable();
            if (drawable instanceof GlideBitmapDrawable || drawable instanceof BitmapDrawable) {
                Bitmap src = (drawable instanceof GlideBitmapDrawable) ? ((GlideBitmapDrawable) drawable).getBitmap() : ((BitmapDrawable) drawable).getBitmap();
                Matrix m = getInnerMatrix(null);
                // Scaling the source by the inner matrix gives a bitmap at the image's unzoomed
                // display size whose transformed bounds start at the origin, so boundRect is
                // shifted by the image's top-left: an image shown at top 200 maps a crop top of
                // 300 to 100.
                piece = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
                boundRect.offset(-imageVisibleRect.left, -imageVisibleRect.top);
            } else {
                // Other drawables fall back to a copy of the view's drawing cache, already in view
                // coordinates, so no offset is applied.
                setDrawingCacheEnabled(true);
                piece = Bitmap.createBitmap(getDrawingCache());
                setDrawingCacheEnabled(false);
            }
            if (piece == null) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("获取原始图片失败");
                return;
            }

            tempCanvas.drawBitmap(piece, boundRect, newRect, tempPaint);
            tempCanvas.save();

            // A millisecond timestamp names the file; saved as PNG with quality 90.
            String time = String.valueOf(System.currentTimeMillis());
            BitmapUtils.saveBitmap("/sdcard/" + time + ".png", newMap
                    , 90);
            CustomToask.showToast("保存完成");

            if (mCutListener != null) {
                mCutListener.onResultSave(newMap);
            }

            invalidate();
        }
    };

    /**
     * Bound to the looper of the thread that constructs the view, so saveResult runs on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Calls reset and runs saveResult on mHandler 100 ms later; the result arrives through
     * onResultSave, not a return value.
     */
    public void saveBitmap() {
        reset();

        mHandler.postDelayed(saveResult, 100);
    }

    /**
     * Same cut as saveResult but run synchronously and saved under Constants.PPS_PIC_SAVEPATH;
     * returns that file path, or null when there is no region or no source image.
     */
    public String getBitmapPath() {
        reset();

        RectF bound = computeCropRegion();
        if (bound == null || bound.width() < 5
                || bound.height() < 5) {
            if (mCutListener != null) {
                mCutListener.onResultSave(null);
            }
            CustomToask.showToast("没有要保存的区域");
            return null;
        }

        // 将范围限制在图片可见区域内
        bound.left = Math.max(bound.left, imageVisibleRect.left);
        bound.top = Math.max(bound.top, imageVisibleRect.top);
        bound.right = Math.min(bound.right, imageVisibleRect.right);
        bound.bottom = Math.min(bound.bottom, imageVisibleRect.bottom);
        Rect boundRect = new Rect((int) bound.left, (int) bound.top
                , (int) bound.right, (int) bound.bottom);
        Rect newRect = new Rect(0, 0, boundRect.width(), boundRect.height());

        Bitmap newMap = Bitmap.createBitmap(newRect.width(), newRect.height(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(newMap);

        //在剪切图片中画出保存区域
        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempCanvas.drawBitmap(mBitmap, boundRect, newRect, tempPaint);

        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Bitmap piece;
        Drawable drawable = getDrawable();
        if (drawable instanceof GlideBitmapDrawable || drawable instanceof BitmapDrawable) {
            Bitmap src = (drawable instanceof GlideBitmapDrawable) ? ((GlideBitmapDrawable) drawable).getBitmap() : ((BitmapDrawable) drawable).getBitmap();
            Matrix m = getInnerMatrix(null);
            piece = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
            boundRect.offset(-imageVisibleRect.left, -imageVisibleRect.top);
        } else {
            setDrawingCacheEnabled(true);
            piece = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
        }
        if (piece == null) {
            if (mCutListener != null) {
                mCutListener.onResultSave(null);
            }
            CustomToask.showToast("获取原始图片失败");
            return null;
        }

        tempCanvas.drawBitmap(piece, boundRect, newRect, tempPaint);
        tempCanvas.save();

        String time = String.valueOf(System.currentTimeMillis());
        BitmapUtils.saveBitmap(Constants.PPS_PIC_SAVEPATH + time + ".png", newMap
                , 90);
        if (mCutListener != null) {
            mCutListener.onResultSave(newMap);
        }
        invalidate();
        return Constants.PPS_PIC_SAVEPATH + time + ".png";
    }
}
