/*
 * A FrameLayout that draws strokes from a list of points and lets the user drag the whole drawing
 * or delete it. Each stroke is drawn in one of three ways: as a pen path (when it has a lightPen),
 * as tape (type 2), or as a line of sign bitmaps (type 0). A stroke starts in mCurrentLine, and
 * setImagePoints then setCurrentLine move it into mLines. A fresh current line then takes over
 * with the same pen or sign style. initExtraViews sizes the view from a bounding box of the
 * points, and adjustLayout places it around mCenterPoint. Call setImagePaint or setLightPen before
 * adding points, so that mSize and the cached bitmaps match the current scale.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.utils.ACache;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.GsonUtil;
import com.evrovex.pps.utils.Lasso;
import com.evrovex.pps.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 日记画笔布局
 */

public class LaceLayout extends FrameLayout implements DragItemInterface {

	/**
	 * New layouts start non-editable, and the first ACTION_UP in onTouchEvent switches editing on.
	 */
	public static final boolean DEFAULT_EDITABLE = false;

	public static final int STATUS_NONE = -1;
	public static final int STATUS_INIT = 0x0000;
	public static final int STATUS_DRAG = 0x0001;//拖动
	/**
	 * JudgeStatus only ever returns STATUS_DRAG or STATUS_DELETE. ACTION_UP sets the status back
	 * to STATUS_INIT unless it is STATUS_DELETE.
	 */
	public static final int STATUS_DELETE = 0x0003;//删除

	private int mStatus;

	/**
	 * The constructor creates this point at (0,0). JudgeStatus measures the touch distance from it
	 * in view coordinates, and the delete button sits at the top-left corner.
	 */
	private android.graphics.Point mDelPoint;

	private int mDelDrawableWidth;
	private int mDelDrawableHeight;

	private boolean isEditable;
	private OnDiaryItemViewEventListener mOnDiaryItemViewEventListener;


	private int mWidth;
	private int mHeight;


	private int mViewPaddingTop;
	private int mViewPaddingLeft;

	private Button mDeleteTip;
	private int mDelBtnSize;


	private Drawable deleteDrawable;

	/**
	 * Padding added to the bounding box. It holds the width of the last sign bitmap loaded by
	 * setImagePaint, or the pen width times the scale set by setLightPen.
	 */
	private int mSize;

	//四个顶点
	private android.graphics.Point mLTPoint1 = new android.graphics.Point();
	private android.graphics.Point mRTPoint1 = new android.graphics.Point();
	private android.graphics.Point mRBPoint1 = new android.graphics.Point();
	private android.graphics.Point mLBPoint1 = new android.graphics.Point();

	//几何中心
	private PointF mCenterPoint = new PointF();


	// line type: 0 normal, 1 soft, 2 tape
	private int mType;

	/**
	 * The minimum corner of the bounding box from initExtraViews. It is passed to the tape and
	 * line draw methods as their offset.
	 */
	private float mMinPointX;
	private float mMinPointY;

	private boolean mInLaceMode = false;

	private int mPenWidth;

	//paint
	private Paint mPaint = new Paint();

	private FrameLayout.LayoutParams mParams;

	private FrameLayout.LayoutParams mDelParams;

	private List<LaceLine> mLines = new ArrayList<>();

	public LaceLine mCurrentLine;

	/**
	 * Keys are the sign name followed by String.valueOf(mScale), so one sign cached at scales 0.5
	 * and 1.0 gets two entries, name+"0.5" and name+"1.0".
	 */
	private Map<String, Bitmap> mSignBitmap;

	private View mView;

	private float mScale = 0.5f;

	private String mFileName;
	private ACache mACache;
	/**
	 * onTouchEvent subtracts these from raw coordinates. Only the difference between two samples
	 * is used, so the offsets cancel out and do not change the drag distance.
	 */
	private int mLeft;
	private int mTop;

	public LaceLayout(Context context, View view, int left, int top) {
		this(context, view, null);
		this.mLeft = left;
		this.mTop = top;
	}

	public LaceLayout(Context context, View view, AttributeSet attrs) {
		this(context, attrs, view,0);
	}


	public LaceLayout(Context context, AttributeSet attrs, View view,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The pen width is 10% of the screen width, so a 1080 px wide screen gives 108.
		mPenWidth = (int) (CommonUtils.getScreenWidth(PPSModule.getInstance()) * 0.1);
		mStatus = STATUS_INIT;
		mDelPoint = new android.graphics.Point();
		isEditable = DEFAULT_EDITABLE;

		mCurrentLine = new LaceLine(getContext());
		mSignBitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		mScale = 0.5f;

		mPenPaint = new Paint();
		mPenPaint.setStrokeWidth(mPenWidth);
		mPenPaint.setStyle(Paint.Style.STROKE);
		mPenPaint.setStrokeCap(Paint.Cap.ROUND);
		mPenPaint.setDither(true);
		mPenPaint.setAntiAlias(true);
		mView = view;
		// The view field is what gets passed to onDiaryDelViewListener and onDiaryViewListener.
		this.view = this;
		mACache = ACache.get(context);
	}

	public int getSize(){
		return mSize;
	}
	public int getDelDrawableWidth(){
		return mDelDrawableWidth;
	}


	private Paint mPenPaint;

	/**
	 * Reads the same cache key, fileName + "/" + signName, that setImagePaint uses when it loads
	 * sign bitmaps.
	 */
	public static Bitmap getIcon(Context context, String fileName, String signName) {
		ACache aCache = ACache.get(context);
		return Utils.getLocalBitmap(aCache, fileName + "/" + signName);
	}

	/**
	 * Applies the pen or the signs again, so that mSize, the stroke width and the cached bitmaps
	 * follow the new scale. An empty sign list is skipped because setImagePaint throws on it.
	 */
	public void setScale(double scale) {
		mScale = (float) scale;
		mCurrentLine.setScale(mScale);
		if (mCurrentLine.lightPen != null) {
			setLightPen(mCurrentLine.lightPen);
		} else if (mCurrentLine.getSigns() != null) {
			if (mCurrentLine.getSigns().size() > 0) {
				setImagePaint(mCurrentLine.getSigns());
			}
		}

	}

	/**
	 * Committed lines are drawn first and the line in progress is drawn last, on top. A line
	 * without a lightPen whose type is neither 0 nor 2 is not drawn.
	 */
	private void drawBitmap(Canvas canvas) {
		if (!mLines.isEmpty()) {
			for (int i = 0; i < mLines.size(); i++) {
				LaceLine line = mLines.get(i);
				if (line.lightPen == null) {
					if (line.type == 2) {
						line.drawTape(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
					} else if (line.type == 0){
						line.drawLine(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
					}
				} else {
					line.drawPath(canvas, mPenPaint);
				}
			}
		}

		// After setCurrentLine the fresh current line has null points, so it draws nothing until
		// new points arrive.
		if (mCurrentLine != null && mCurrentLine.getPoints() != null) {
			if (mCurrentLine.lightPen != null) {
				mCurrentLine.drawPath(canvas, mPenPaint);
			} else {
				if (mCurrentLine.type == 2) {
					mCurrentLine.drawTape(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
				} else if (mCurrentLine.type == 0){
					mCurrentLine.drawLine(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
				}
			}
		}
	}

	/**
	 * 一个对象，假设里面包含了其它对象，那么现在要对这个对象进行深度拷贝（完整拷贝）。
	 * 这里用到了java的对象序列化。把对象写到流里面去，再从流里读入成一个新的对象。
	 * 但被复制的对象必须支持Serializable接口才可以。
	 */
	public List deepCopy(List src) throws IOException, ClassNotFoundException {
		// Serialization through an in-memory stream gives a full copy of the list. Every element,
		// and everything it references, must be Serializable, or writeObject throws.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		List dest = (List) in.readObject();
		return dest;
	}

	public String getData() {
		List<LaceLine> data = getLineData();
		return GsonUtil.toJson(data);
	}

	public List<LaceLine> getLineData() {
		if (mLines == null || mLines.isEmpty()) {
			return null;
		}
		List<LaceLine> datas;
		try {
			// The copy lets handleData rewrite each point without touching mLines, which onDraw
			// keeps drawing from.
			datas = deepCopy(mLines);
			if (datas == null || datas.isEmpty()) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		LaceLine line;
		int size;
		// Each point's handleData receives the screen width, measured once before the loop.
		int sw = CommonUtils.getScreenWidth(PPSModule.getInstance());
		for (int i = 0; i < datas.size(); i++) {
			line = datas.get(i);
			if (line == null) {
				continue;
			}
			if (line.points != null && !line.points.isEmpty()) {
				size = line.points.size();
				for (int k = 0; k < size; k++) {
					line.points.get(k).handleData(sw);
				}
			}
		}
		return datas;
	}

	public boolean isInLaceMode() {
		return mInLaceMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas);
	}

	public void setDiaryItemViewListener(OnDiaryItemViewEventListener mOnDiaryItemViewEventListener) {
		this.mOnDiaryItemViewEventListener = mOnDiaryItemViewEventListener;
	}


	/**
	 * 位移量
	 */
	private PointF mPreMovePointF = new PointF();
	private PointF mCurMovePointF = new PointF();
	private View view;


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the shared lace-mode flag is on, touches go to the default FrameLayout handling,
		// so no drag or delete happens here.
		if (Constants.LACE_MODE) {
			return super.onTouchEvent(event);
		}
		if (isEditable) {
			// Stops the parent from intercepting the move events of a drag while this view is
			// being edited.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isEditable) {
					mStatus = JudgeStatus(event.getX(), event.getY());
					mPreMovePointF.set(event.getRawX() -mLeft, event.getRawY() - mTop);
				}
				view = this;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isEditable) {
					break;
				}
				mCurMovePointF.set(event.getRawX() -mLeft, event.getRawY() - mTop);

				if (mStatus == STATUS_DRAG) {
					//这里是记录图片的位置
					mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
					mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
					// Collects the shifted points for the new bounds. For type 1 each point is
					// also moved back by mSize/2 (integer division), which initExtraViews adds
					// again for every type other than 2. With mSize 40, both steps are 20, so they
					// cancel for type 1.
					List<Point> points = new ArrayList<>();
					for (int o = 0; o < getLines().size(); o++) {


						for (int i = 0; i < getLines().get(o).getPoints().size(); i++) {
							if (mType == 1) {
								points.add(new Point(getLines().get(o).getPoints().get(i).getX() + mCurMovePointF.x - mPreMovePointF.x-mSize/2,
										getLines().get(o).getPoints().get(i).getY() + mCurMovePointF.y - mPreMovePointF.y-mSize/2));
							} else {
								points.add(new Point(getLines().get(o).getPoints().get(i).getX() + mCurMovePointF.x - mPreMovePointF.x,
										getLines().get(o).getPoints().get(i).getY() + mCurMovePointF.y - mPreMovePointF.y));
							}

							// The stored points move in place, so later draws and getLineData see
							// the dragged position.
							getLines().get(o).getPoints().get(i).setX(getLines().get(o).getPoints().get(i).getX() + mCurMovePointF.x - mPreMovePointF.x);
							getLines().get(o).getPoints().get(i).setY(getLines().get(o).getPoints().get(i).getY() + mCurMovePointF.y - mPreMovePointF.y);
						}
					}
					// adjustLayout and initExtraViews run once, so the bounds are taken from the
					// points of every line.
					if (!getLines().isEmpty()) {
						adjustLayout();
						initExtraViews(points);
					}

				}
				// Moving the previous point forward after each event makes every delta incremental
				// and not measured from the ACTION_DOWN position.
				mPreMovePointF.set(mCurMovePointF);
				break;
			case MotionEvent.ACTION_UP:
				if (isEditable) {
					// The status is judged again at the release point. Delete therefore depends
					// only on where the finger lifts.
					mStatus = JudgeStatus(event.getX(), event.getY());
				} else {
					// The listener is called here without a null check, so it must be set before
					// the first tap on a non-editable layout.
					isEditable = true;
					onDiaryViewListener(this);
					mOnDiaryItemViewEventListener.onDiaryChangeListener();
				}

				if (mStatus == STATUS_DELETE) {
					mOnDiaryItemViewEventListener.onDiaryDelViewListener(view);
				} else {
					mStatus = STATUS_INIT;
				}

				break;
			default:

				break;
		}
		return true;
	}

	public void onDiaryViewListener(View view) {
		if (mOnDiaryItemViewEventListener != null) {
			mOnDiaryItemViewEventListener.onDiaryViewListener(view);
		}
	}

	/**
	 * 判断是拖动还是删除
	 */

	private int JudgeStatus(float x, float y) {
		PointF temp = new PointF(x, y);
		// A touch counts as delete when its distance is below the smaller side of the delete
		// drawable. For a 48×48 drawable, any touch closer than 48 px to mDelPoint deletes.
		if (distance4PointF(temp, new PointF(mDelPoint)) < Math.min(mDelDrawableWidth,
				mDelDrawableHeight)) {
			return STATUS_DELETE;
		} else {
			return STATUS_DRAG;
		}
	}

	/**
	 * Hit-tests the four corners set by initExtraViews as a polygon. A hit also notifies the
	 * listener, which must then be non-null.
	 */
	public boolean containInner(float x, float y) {
		boolean contain = false;
		try {
			ArrayList<PointF> mPoints = new ArrayList<>();
			mPoints.add(new PointF(mLTPoint1.x, mLTPoint1.y));
			mPoints.add(new PointF(mRTPoint1.x, mRTPoint1.y));
			mPoints.add(new PointF(mRBPoint1.x, mRBPoint1.y));
			mPoints.add(new PointF(mLBPoint1.x, mLBPoint1.y));
			Lasso mLasso = new Lasso(mPoints);
			contain = mLasso.contains(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contain) {
			mOnDiaryItemViewEventListener.onDiaryViewListener(view);
		}
		return contain;
	}

	private float distance4PointF(PointF pf1, PointF pf2) {
		float disX = pf2.x - pf1.x;
		float disY = pf2.y - pf1.y;
		return (float) Math.sqrt(disX * disX + disY * disY);
	}

	public void initExtraViews(List<Point> points) {
		// The points list must not be empty, or getMaxValue fails on index -1. Example: type 0,
		// mSize 40, x from 100 to 300 gives xList 120..320, mMinPointX 120 and mWidth 200.
		List<Float> xList = new ArrayList<>();
		float maxX;
		for (Point point : points) {
			if (mType == 2) {
				xList.add(point.getX());
			} else {
				xList.add(point.getX() + mSize / 2);
			}
		}
		maxX = getMaxValue(xList);
		mMinPointX = getMinValue(xList);
		List<Float> yList = new ArrayList<>();
		float maxY;
		for (Point point : points) {
			if (mType == 2) {
				yList.add(point.getY());
			} else {
				yList.add(point.getY() + mSize / 2);
			}
		}
		maxY = getMaxValue(yList);
		mMinPointY = getMinValue(yList);
		if (deleteDrawable == null) {
			// The delete drawable is loaded once and reused on later drags.
			deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);
		}
		mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
		mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();
		mWidth = (int) (maxX - mMinPointX);
		mHeight = (int) (maxY - mMinPointY);

		// The hit-test rectangle is inset by half the delete button. The bottom corners use
		// mDelDrawableHeight for y, while every x uses the width.
		mLTPoint1.x = mDelDrawableWidth / 2;
		mLTPoint1.y = mDelDrawableWidth / 2;
		mRTPoint1.x = mWidth + mDelDrawableWidth / 2 + mSize;
		mRTPoint1.y = mDelDrawableWidth / 2;
		mLBPoint1.x = mDelDrawableWidth / 2;
		mLBPoint1.y = mHeight + mDelDrawableHeight / 2 + mSize;
		mRBPoint1.x = mWidth + mDelDrawableWidth / 2 + mSize;
		mRBPoint1.y = mHeight + mDelDrawableHeight / 2 + mSize;

		// The view is the box plus the delete button plus mSize. In the example this is 200 + 48 +
		// 40 = 288 wide.
		mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth + mSize, mHeight + mDelDrawableHeight + mSize);
		this.setLayoutParams(mParams);
		if (isEditable) {
			this.setBackgroundResource(R.drawable.text_bg_border);
		} else {
			this.setBackgroundResource(R.color.transparent);
		}
		mDelBtnSize = mDelDrawableWidth;
		if (mDeleteTip == null) {
			mDeleteTip = new Button(getContext());
			mDeleteTip.setBackgroundResource(R.mipmap.ic_f_delete_normal);
			mDeleteTip.setFocusable(false);
			mDeleteTip.setFocusableInTouchMode(false);
			mDeleteTip.setClickable(false);
			mDelParams = new FrameLayout.LayoutParams(mDelBtnSize, mDelBtnSize);
			mDelParams.gravity = Gravity.TOP | Gravity.LEFT;
			addView(mDeleteTip, mDelParams);
			if (!isEditable) {
				mDeleteTip.setVisibility(View.GONE);
			} else {
				mDeleteTip.setVisibility(View.VISIBLE);
			}

		} else {
			if (!isEditable) {
				mDeleteTip.setVisibility(View.GONE);
			} else {
				mDeleteTip.setVisibility(View.VISIBLE);
			}
		}

		// The center is the midpoint of the box, here (120 + 320) / 2 = 220. setCenterPoint then
		// positions the view.
		setCenterPoint(new PointF((maxX + mMinPointX) / 2, (maxY + mMinPointY) / 2));
	}

	public void setCenterPoint(PointF pf) {
		mCenterPoint = pf;
		adjustLayout();

	}

	/**
	 * This needs mParams, which initExtraViews creates, so calling setCenterPoint before that
	 * fails. With center 220 and width 288, the left edge is 220 - 144 = 76.
	 */
	private void adjustLayout() {
		int width = mWidth + mDelDrawableWidth + mSize;
		int height = mHeight + mDelDrawableHeight + mSize;
		int paddingLeft = (int) (mCenterPoint.x - width / 2);
		int paddingTop = (int) (mCenterPoint.y - height / 2);

		if (mViewPaddingLeft != paddingLeft || mViewPaddingTop != paddingTop) {
			mViewPaddingLeft = paddingLeft;
			mViewPaddingTop = paddingTop;
		}

		// layout() moves the view at once, and the margins keep the same position on the parent's
		// next layout pass.
		this.layout(mViewPaddingLeft, mViewPaddingTop, mViewPaddingLeft + width, mViewPaddingTop + height);
		mParams.setMargins(paddingLeft, paddingTop, 0, 0);
	}

	public float getMaxValue(List<Float> array) {
		// Both helpers sort the caller's list in place.
		Collections.sort(array);
		return array.get(array.size() - 1);
	}

	public float getMinValue(List<Float> array) {
		Collections.sort(array);
		return array.get(0);
	}

	/**
	 * The stroke is committed at once. A pen path is built from the points with the delete width
	 * and mSize before setCurrentLine stores the line.
	 */
	public void setImagePoints(List<Point> points) {
		mCurrentLine.setPoints(points);
		if (mCurrentLine.lightPen != null) {
			mCurrentLine.lightPen.linePath2(points, mDelDrawableWidth, mSize);
		}
		setCurrentLine();
	}

	@Override
	public boolean isEditable() {
		return isEditable;
	}

	@Override
	public void setEditable(boolean editable) {
		// Only the delete button's visibility and the background change. Size and position stay as
		// they are.
		isEditable = editable;
		if (!editable) {
			if (mDeleteTip != null) {
				mDeleteTip.setVisibility(View.GONE);
			}
			this.setBackgroundResource(R.color.transparent);
		} else {
			if (mDeleteTip != null) {
				mDeleteTip.setVisibility(View.VISIBLE);
			}
			this.setBackgroundResource(R.drawable.text_bg_border);
		}
	}

	public void setCurrentLine() {
		// The current line is added by reference. The new line copies the pen's alpha, width,
		// shape and color, or shares the same sign list, so the next stroke keeps the style.
		mLines.add(mCurrentLine);
		LaceLine line = new LaceLine(getContext());
		line.setPoints(null);
		line.setScale(mScale);
		if (mCurrentLine.lightPen != null) {
			line.lightPen = new PenLine();
			line.lightPen.lightAlpha = mCurrentLine.lightPen.getLightAlpha();
			line.lightPen.lightWidth = mCurrentLine.lightPen.getLightWidth();
			line.lightPen.lightShape = mCurrentLine.lightPen.getLightShape();
			line.lightPen.lightColor = mCurrentLine.lightPen.getLightColor();
		} else {
			line.setSigns(mCurrentLine.getSigns());
		}
		mCurrentLine = line;
		// postInvalidate is used, so this may be called from a thread other than the UI thread.
		postInvalidate();
	}

	public LaceLine getCurrentLine() {
		return mCurrentLine;
	}

	public void setImagePaint(List<String> signs) {
		if (signs == null || signs.size() == 0) {
			throw new IllegalArgumentException("sign can't is null or sign size is 0");
		}
		mCurrentLine.setSigns(signs);
		mCurrentLine.setScale(mScale);

		// The duplicate check lets each distinct sign be loaded and scaled once, however often it
		// repeats in the list.
		HashSet<String> set = new HashSet<>();
		for (int i = 0; i < signs.size(); i++) {
			if (!set.contains(signs.get(i))) {
				set.add(signs.get(i));
			}
		}
		// Clearing lightPen makes drawBitmap draw this line as tape or signs and not as a pen
		// path.
		mCurrentLine.lightPen = null;
		Bitmap bitmap;
		for (String name : set) {
			bitmap = Utils.getLocalBitmap(mACache, mFileName + "/" + name);
			if (bitmap != null) {
				bitmap = BitmapUtils.scale(bitmap,mScale);
				mSignBitmap.put(name + String.valueOf(mScale), bitmap);
				// With several signs, mSize ends as the width of whichever bitmap the HashSet
				// iterates last. A sign missing from the cache leaves mSize unchanged.
				mSize = mSignBitmap.get(name + String.valueOf(mScale)).getWidth();
			}
		}
	}

	/**
	 * mType controls how initExtraViews and dragging compute bounds, and the line's type controls
	 * how drawBitmap draws it.
	 */
	public void setType(int type) {
		this.mType = type;
		mCurrentLine.type = type;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	private String mDownloadUrl;

	public void setDownloadUrl(String url) {
		mDownloadUrl = url;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}


	public void setInLaceMode(boolean laceMode) {
		mInLaceMode = laceMode;
		// Constants.LACE_MODE is a static flag, so it affects the touch handling of every
		// LaceLayout at once.
		Constants.LACE_MODE = laceMode;
	}

	public List<LaceLine> getLines() {
		return mLines;
	}

	public void setLightPen(PenLine penLine) {
		mCurrentLine.lightPen = new PenLine();
		mCurrentLine.lightPen.setLightColor(penLine.lightColor);
		mCurrentLine.lightPen.lightAlpha = 0.57f;
		mCurrentLine.lightPen.lightShape = penLine.lightShape;
		DecimalFormat df = new DecimalFormat("0.0");
		// The width is rounded to one decimal: 108 × 0.5 gives 54.0. The color and shape are
		// copied from the given pen, while the alpha is always 0.57.
		mCurrentLine.lightPen.lightWidth = Float.parseFloat(df.format(mPenWidth * mScale));
		mSize = (int) (mPenWidth * mScale);
		mPenPaint.setStrokeWidth(mSize);
		mCurrentLine.setScale(mScale);
	}

	/**
	 * Returns the live cache map itself, not a copy.
	 */
	public Map<String, Bitmap> getSignBitmap() {
		return mSignBitmap;
	}

}
