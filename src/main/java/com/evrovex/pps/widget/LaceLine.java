/*
 * Holds one lace stroke as points, a cycling list of sign keys and a scale, and draws it on a
 * caller's Canvas in three ways: a bitmap at each point, one bitmap tiled between exactly two
 * points, or the attached PenLine's path. Bitmaps come from a caller-supplied map keyed by sign
 * text joined with the scale. Every point is shifted by the view offset plus half the target width
 * and half the target height before drawing.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LaceLine implements Serializable {
    public PenLine lightPen;
    public float scale;
    public int type;
    private static final long serialVersionUID = -2271255356676273291L;
    public List<Point> points;
    public List<String> signs;
    private Context mContext;

    private RectF mDstRectF;

    /**
     * Leaves points and signs null, so both bitmap draw methods return at once until the setters
     * fill them.
     */
    public LaceLine(Context context) {
        this.mContext = context;
        mDstRectF = new RectF();
    }

    public LaceLine(List<Point> points, List<String> signs) {
        mDstRectF = new RectF();
        this.points = points;
        this.signs = signs;
    }

    /**
     * 画线
     */
    public void drawLine(Canvas canvas, Paint paint, Map<String, Bitmap> bitmapMap, float offsetX, float offsetY, int targetW, int targetH) {
        if (canvas == null || paint == null || bitmapMap == null || bitmapMap.isEmpty() || signs == null || signs.isEmpty() || points == null || points.isEmpty()) {
            return;
        }

        // Signs repeat in order over the points: with three signs, point 4 uses signs[(3 + 4) %
        // 3], which is signs[1]. Adding the size first keeps the index non-negative.
        for (int i = 0; i < getPoints().size(); ++i) {
            String sign = signs.get((signs.size() + i) % signs.size());
            Point point = points.get(i);
            while (point != null) {
                // The key is the sign followed by the float scale as Java prints it, so sign "a"
                // at scale 1 looks up "a1.0". A missing key skips the point.
                Bitmap bitmap = bitmapMap.get(sign + scale);
                if (bitmap != null) {
                    try {
                        // targetW / 2 and targetH / 2 use integer division and are both added to x
                        // and y; for targetW 101 and targetH 50 the shift is 50 + 25 = 75.
                        canvas.drawBitmap(bitmap, point.getX() - offsetX + targetW / 2 + targetH / 2, point.getY() - offsetY + targetW / 2 + targetH / 2, paint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 没有对应图片时跳过该点
                break;
            }
        }
    }

    public void drawTape(Canvas canvas, Paint paint, Map<String, Bitmap> bitmapMap, float offsetX, float offsetY, int targetW, int targetH) {
        if (canvas == null || paint == null || bitmapMap == null || bitmapMap.isEmpty() || signs == null || signs.isEmpty() || points == null || points.isEmpty()) {
            return;
        }

        // Only a two-point segment is drawn; any other point count draws nothing.
        if (points.size() == 2) {
            try {
                float[] from = {points.get(0).getX() - offsetX + targetW / 2 + targetH / 2, points.get(0).getY() - offsetY + targetW / 2 + targetH / 2};
                float[] to = {points.get(1).getX() - offsetX + targetW / 2 + targetH / 2, points.get(1).getY() - offsetY + targetW / 2 + targetH / 2};

                Bitmap src = bitmapMap.get(signs.get(0) + scale);
                float heightTmp = src.getHeight();
                Bitmap[] bitmaps = new Bitmap[1];
                bitmaps[0] = src;

                mDstRectF.left = from[0];
                mDstRectF.top = from[1] - heightTmp / 2;
                mDstRectF.bottom = from[1] + heightTmp / 2;

                float dx = points.get(1).getX() - points.get(0).getX();
                float dy = points.get(1).getY() - points.get(0).getY();
                int distance = (int) Math.sqrt(dx * dx + dy * dy);

                // Rotating about the start point turns the canvas so the rectangle's horizontal
                // run follows the segment. Clipping to the segment length cuts the last tile
                // short, and restoreToCount undoes both the rotation and the clip.
                int layerRestoreId = canvas.save();
                canvas.rotate((float) angle(from[0], from[1], to[0], to[1]), from[0], from[1]);
                mDstRectF.right = mDstRectF.left + distance;
                canvas.clipRect(mDstRectF);


                int width = src.getWidth();
                mDstRectF.right = mDstRectF.left + width;
                canvas.drawBitmap(src, null, mDstRectF, paint);

                Bitmap bitmap = bitmaps[0];
                // The loop starts at the same left as the first draw and steps right one bitmap
                // width per pass. For distance 250 and width 100, i runs 100, 200 and 300, so the
                // tiles reach 300 and the clip trims them to 250.
                for (int i = width; i < distance + width; i += width) {
                    mDstRectF.right = mDstRectF.left + width;
                    canvas.drawBitmap(bitmap, null, mDstRectF, paint);
                    mDstRectF.left = mDstRectF.right;
                }
                canvas.restoreToCount(layerRestoreId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static double angle(float x1, float y1, float x2, float y2) {
        // Converts atan2's radians into degrees, the unit Canvas.rotate takes.
        return Math.atan2(y2 - y1, x2 - x1) * 57.2957763671875;
    }

    /**
     * 画轨迹
     */
    public void drawPath(Canvas canvas, Paint paint) {
        // Changes the caller's paint in place, so its colour, cap, alpha and width stay set for
        // later draws. A colour of 0 or an unknown shape keeps the paint's current value.
        if (lightPen != null) {
            try {
                if (lightPen.lightColor != 0) {
                    paint.setColor(lightPen.lightColor);
                }
                if ("round".equals(lightPen.getLightShape())) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                } else if ("square".equals(lightPen.getLightShape())) {
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                }
                paint.setAlpha(translateFloat(lightPen.lightAlpha));
                paint.setStrokeWidth(lightPen.lightWidth);
                canvas.drawPath(lightPen.mPath, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 0~1的小数转换成0~255的整数
     */
    public int translateFloat(float src) {
        // Truncates toward zero: 0.5 gives 127, and 1 gives 255.
        return (int) (src * 255);
    }

    public List<Point> getPoints() {
        return points;
    }

    public List<String> getSigns() {
        return signs;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
