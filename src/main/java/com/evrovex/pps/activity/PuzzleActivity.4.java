package com.evrovex.pps.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.huantansheng.easyphotos.EasyPhotos;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderTask;
import com.evrovex.pps.utils.GlideEngine;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceLine;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.PenLine;
import com.evrovex.pps.widget.Point;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {
    RelativeLayout mBottomTextLayout;
    private AdjustSizeLinearRelativeLayout mRootLayout;
    FrameLayout mRootView;

    private LaceSeekbar mLaceSeekbar;
    private LaceLayout laceLayout = null;

    private int laceType;
    private String mContent;
    private int mTop;
    private int mLeft;
    private String mPaintPath;
    private List<String> imageSigns;
    private List<Point> points = null;
    private List<Point> mPointList = null;
    private Context mContext;
    private String mLaceDownloadUrl;
    private View mCurrentView;
    private TextView mLaceEdit;
    private ImageView mCurLaceImg;
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    private int mDownPaintIndex;
    private boolean  mIsUseLace = false;
    private boolean  mCanLanceDelete = false;
    private int mLaceDeleteIndex = 0;
    private double mLaceScale = 0.5;
    private int m_z_index = 0;
    private int lightcolor;
    LacePreview lacePreview = null;
    private void selectPic(int request) {
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                .setGif(true)//设置是否支持显示gif
                .setFileProviderAuthority(getPackageName() + ".fileProvider")//设置FileProvider路径
                .start(request);
    }

    private void initLaceListener() {
        mLaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below 1 is pushed back to 1, so the scale never drops under 0.1;
                // setting the progress again re-enters this listener once with the same value.
                if (progress < 1) {
                    mLaceSeekbar.setProgress(1);
                    NumberFormat numberFormat = new DecimalFormat("0.0");
                    mLaceScale = Double.parseDouble(numberFormat.format(0.1));
                } else {
                    mLaceSeekbar.setProgress(progress);
                    NumberFormat numberFormat = new DecimalFormat("0.0");
                    // The scale is progress / 10 rounded to one decimal, e.g. progress 7 gives 0.7
                    // and progress 15 gives 1.5.
                    mLaceScale = Double.parseDouble(numberFormat.format(progress / 10.0));
                }
                // The live preview exists only between a start and a stop of tracking, so moves
                // set in code outside a drag change the scale without a preview.
                if (lacePreview != null) {
                    lacePreview.start((float) mLaceScale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // The preview is built from the first sign only, so imageSigns must hold at least
                // one entry here; if the icon cannot be loaded no preview is made and progress
                // changes only update the scale.
                Bitmap icon = LaceLayout.getIcon(PuzzleActivity.this, Constants.PPS_SD_DOWNLOAD + mPaintPath, imageSigns.get(0));
                if(icon ==null){
                    return;
                }
                lacePreview = new LacePreview(PuzzleActivity.this, icon, mCurLaceImg);
                lacePreview.start((float) mLaceScale);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview is dropped after stopping so a later programmatic progress change
                // does not restart it.
                if (lacePreview != null) {
                    lacePreview.stop();
                    lacePreview = null;
                }
            }
        });
    }

    /**
     * Handles one stroke of lace or pen drawing: DOWN opens a new LaceLayout, MOVE adds points,
     * and UP either commits the line or discards the layout.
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
                    // Both counters grow once per stroke, so each new layout gets a higher index
                    // than any earlier one.
                    mLaceDeleteIndex++;
                    laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                    mPointList = new ArrayList<>();
                    laceLayout.setDiaryItemViewListener(this);
                    mRootView.addView(laceLayout);
                    mLaceEdit.setSelected(true);
                    mCanLanceDelete = true;

                    laceLayout.setDownloadUrl(mLaceDownloadUrl);
                    m_z_index ++;

                    // Types 0 and 2 draw from the downloaded sign images, while type 1 draws with
                    // a pen in lightcolor; all three use the scale chosen on the seek bar.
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
                    // For types 0 and 1 the point is the top-left corner of a size-square centred
                    // on the finger; type 2 keeps the raw touch position.
                    Point point = new Point(event.getX() - laceLayout.getSize() / 2, event.getY() - laceLayout.getSize() / 2);
                    if (laceType == 2) {
                        point = new Point(event.getX(), event.getY());
                    }

                    if (laceType == 2 || laceType == 0) {
                        mPointList.add(point);
                    }else{
                        // Type 1 points are shifted by a further half size in mPointList, so that
                        // list and the line's own points differ for this type.
                        mPointList.add(new Point(point.getX() - laceLayout.getSize() / 2, point.getY() - laceLayout.getSize() / 2));
                    }

                    laceLayout.getCurrentLine().setPoints(new ArrayList<Point>());
                    laceLayout.getCurrentLine().getPoints().add(point);
                    if (laceLayout.getCurrentLine().lightPen != null) {
                        laceLayout.getCurrentLine().lightPen.mPath = new Path();
                        // The pen path starts at the delete drawable's width on both axes, inside
                        // the layout, until the real path is rebuilt on the next accepted point.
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
                    float startX = 0;
                    float startY = 0;
                    if (largeOrEqual) {
                        startX = points.get(points.size() - 1).getX();
                    }
                    if (largeOrEqual) {
                        startY = points.get(points.size() - 1).getY();
                    }
                    // Type 2 keeps only a start point and a moving end point: once there are two,
                    // the last one is replaced instead of appended, giving a single straight
                    // segment.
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
                        // A new point is taken only when the finger has moved more than one size
                        // on either axis from the last kept point, which spaces the stamps evenly;
                        // with no earlier point the comparison is against 0.
                        if (Math.abs(startX - event.getX()) > laceLayout.getSize()
                                || Math.abs(startY - event.getY()) > laceLayout.getSize()) {
                            points.add(point1);
                            mPointList.add(new Point(point1.getX() - laceLayout.getSize() / 2, point1.getY() - laceLayout.getSize() / 2));
                            if (laceLayout.getCurrentLine().lightPen != null && laceLayout.getCurrentLine().lightPen.mPath != null) {
                                List<Float> listXd = new ArrayList<>();
                                for (Point p : points) {
                                    listXd.add(p.getX());
                                }
                                // The path is built relative to the smallest x and y of the
                                // stroke, so it is drawn in the layout's own coordinates rather
                                // than the screen's.
                                float minX = getMinValue(listXd);
                                List<Float> listYd = new ArrayList<>();
                                for (Point p : points) {
                                    listYd.add(p.getY());
                                }
                                float minY = getMinValue(listYd);
                                // Each accepted point rebuilds the whole path; the previous point
                                // is the quadTo control point and the midpoint of the previous and
                                // current points is its end, which smooths the pen line.
                                laceLayout.getCurrentLine().lightPen.mPath.reset();
                                for (int i = 0; i < points.size(); i++) {
                                    if (i == 0) {
                                        laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                        // Every coordinate is offset by half the delete drawable
                                        // width plus half the size, e.g. x 120 with minX 100,
                                        // width 40 and size 30 gives 20 + 20 + 15 = 55.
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
                        // Type 0 applies the same one-size spacing rule as the pen, but to the
                        // offset point rather than the raw touch.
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

                    // The last touch is added only if it also respects the one-size spacing from
                    // the last kept point.
                    if (Math.abs(startX2 - event.getX()) > laceLayout.getSize()
                            || Math.abs(startY2 - event.getY()) > laceLayout.getSize()) {
                        points.add(point2);
                        if(laceType == 2 || laceType == 0){
                            mPointList.add(point2);
                        }else{
                            mPointList.add(new Point(point2.getX() - laceLayout.getSize() / 2, point2.getY() - laceLayout.getSize() / 2));
                        }
                    }

                    // A stroke with at most one point is thrown away for types 1 and 2, while type
                    // 0 keeps a single tap as one stamp.
                    if (points.size() <= 1 && laceType != 0) {
                        mRootView.removeView(laceLayout);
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

                        // The finished line is stored and replaced by a fresh line with the same
                        // signs, scale, type and pen settings but no points, so the next stroke
                        // starts empty with the same style.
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
     * Sorts the given list in place and returns its first entry; an empty list throws.
     */
    public float getMinValue(List<Float> list) {
        Collections.sort(list);
        return list.get(0);
    }

    private void initKeyboardListener() {
        mRootLayout.setOnClickListener(this);
        mRootLayout.setSoftKeyBoardListener(new AdjustSizeLinearRelativeLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int height) {
                // The bottom text bar is hidden 300 ms after the keyboard appears, letting the
                // layout resize first.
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

    private void drawUI() {
        initRootView();
        // With picked pictures the template JSON is not read at all; otherwise fonts and lace
        // images named in mContent are queued for download.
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
                            // A font is queued only if its .ttf is not on disk and it is not the
                            // default font, which is never downloaded.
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
                // Message 1 is sent before any download starts; a JSON error skips it and all
                // downloads.
                mHandler.sendEmptyMessage(1);
                downFonts();
                downloadPaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadPaints(){
        if (!CollectionUtils.isEmpty(mDownloadPaintList)) {
            // Lace images download one at a time: each finished or failed task advances the index
            // and starts the next, so one failure does not stop the rest.
            if (mDownPaintIndex < mDownloadPaintList.size()) {
                String paintUrl = mDownloadPaintList.get(mDownPaintIndex);
                if (!TextUtils.isEmpty(paintUrl)) {
                    // Every task runs on its own new single-thread executor.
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
                    // An empty URL ends the chain with message 8 without trying the entries after
                    // it; message 8 is also sent when the list is empty or fully processed.
                    mHandler.sendEmptyMessage(8);
                }
            }else{
                mHandler.sendEmptyMessage(8);
            }
        }else{
            mHandler.sendEmptyMessage(8);
        }

    }
    private void changeText(CharSequence s) {
        if (null != mCurrentView && mCurrentView instanceof CustomDragTextView) {
            // The current font colour, size, type, shadow and bold setting are read back so that
            // only the text changes.
            int bgColor = ((CustomDragTextView) mCurrentView).getFontColor();
            int fontSize = ((CustomDragTextView) mCurrentView).getFontSize();
            String fontType = ((CustomDragTextView) mCurrentView).getFontType();
            int mShadow = ((CustomDragTextView) mCurrentView).getShadowColor();
            boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
            if (mCurrentView instanceof CustomDragTextView) {
                String newText = s.toString();
                // Empty input is replaced by the placeholder prompt so the text view never becomes
                // blank.
                if (TextUtils.isEmpty(newText)) {
                    newText = "请输入文字";
                }
                ((CustomDragTextView) mCurrentView).setText(newText, fontSize, bgColor, fontType, mShadow, isBold);
            }
        }
    }
}
