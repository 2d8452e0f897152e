/*
 * Holds one stroke as a list of points plus its light shape, width, color and alpha settings, and
 * turns the points into an Android Path that drawPath renders with a caller's Paint. The path is
 * transient, so Java serialization skips it, and it is marked for Gson to skip too. After a
 * restore it stays null until linePath, linePath2 or setPath provides one. linePath traces the
 * points where they lie, while linePath2 first shifts them by an offset.
 */
package com.evrovex.pps.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PenLine implements Serializable {
    private static final long serialVersionUID = -2171255356626273296L;
    public List<Point> points;
    @Expose(serialize = false, deserialize = false)
    public transient Path mPath;

    public String lightShape;
    public float lightWidth;
    public int lightColor;
    public float lightAlpha;

    /**
     * Draws nothing while mPath is null, such as on a restored line whose path has not been
     * rebuilt.
     */
    public void drawPath(Canvas canvas, Paint mPaint) {
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    public float getLightAlpha() {
        return lightAlpha;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLightShape() {
        return lightShape;
    }

    public float getLightWidth() {
        return lightWidth;
    }

    public Path getPath() {
        return mPath;
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * Builds a new path. The first point is a moveTo and the last a straight lineTo. Each point
     * between ends a quadTo at the midpoint of it and the previous point, with the previous point
     * as control. (0,0),(10,0),(20,10) gives moveTo(0,0), quadTo(0,0,5,0), lineTo(20,10). A null
     * list keeps the old path.
     */
    public void linePath(List<Point> points) {
        if (points != null) {
            mPath = new Path();
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    mPath.moveTo(points.get(i).getX(), points.get(i).getY());
                } else if (i == points.size() - 1) {
                    mPath.lineTo(points.get(i).getX(), points.get(i).getY());
                } else {
                    mPath.quadTo(points.get(i - 1).getX(),
                            points.get(i - 1).getY(),
                            (points.get(i - 1).getX() + points.get(i).getX()) / 2,
                            (points.get(i - 1).getY() + points.get(i).getY()) / 2);
                }
            }
        }
    }

    /**
     * Sorts the given list in place and returns its first element; an empty list throws
     * IndexOutOfBoundsException.
     */
    public float getMinValue(List<Float> list) {
        float minValue;
        Collections.sort(list);
        minValue = list.get(0).floatValue();
        return minValue;
    }

    /**
     * Moves the smallest x and y to an offset of w / 2 + h / 2 in integer division, so w 100 and h
     * 51 give 50 + 25 = 75. Every point after the first, the last included, ends a midpoint
     * quadTo. An empty list throws in getMinValue.
     */
    public void linePath2(List<Point> points, int w, int h) {
        if (points != null) {
            float minValueX, minValueY;
            List<Float> listX = new ArrayList<>();
            for (Point p : points) {
                listX.add(Float.valueOf(p.getX()));
            }
            // Sorting happens on this copy, so the points list keeps its order.
            minValueX = getMinValue(listX);
            List<Float> listY = new ArrayList<>();
            for (Point p : points) {
                listY.add(Float.valueOf(p.getY()));
            }
            minValueY = getMinValue(listY);
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    mPath = new Path();
                    mPath.moveTo(points.get(i).getX() - minValueX + w / 2 + h / 2, points.get(i).getY()
                            - minValueY + w / 2 + h / 2);
                } else {
                    mPath.quadTo((points.get(i - 1).getX() - minValueX + w / 2 + h / 2),
                            (points.get(i - 1).getY() - minValueY + w / 2 + h / 2),
                            (points.get(i).getX() - minValueX + w / 2 + h / 2 + points.get(i - 1).getX()
                                    - minValueX + w / 2 + h / 2) / 2,
                            (points.get(i).getY() - minValueY + w / 2 + h / 2 + points.get(i - 1).getY()
                                    - minValueY + w / 2 + h / 2) / 2);
                }
            }
        }
    }

    public void setLightAlpha(float lightAlpha) {
        this.lightAlpha = lightAlpha;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    public void setLightShape(String lightShape) {
        this.lightShape = lightShape;
    }

    public void setLightWidth(float lightWidth) {
        this.lightWidth = lightWidth;
    }

    public void setPath(Path path) {
        this.mPath = path;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
