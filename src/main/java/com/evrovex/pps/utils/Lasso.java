package com.evrovex.pps.utils;

import android.graphics.PointF;

import java.util.List;

/**
 * 多边形区域，判断一个点是否落在多边形内（射线法）
 */
public class Lasso {
    private final float[] mPolyX;
    private final float[] mPolyY;
    private final int mPolySize;

    public Lasso(List<PointF> pointFs) {
        mPolySize = pointFs.size();
        mPolyX = new float[mPolySize];
        mPolyY = new float[mPolySize];
        for (int i = 0; i < mPolySize; i++) {
            mPolyX[i] = pointFs.get(i).x;
            mPolyY[i] = pointFs.get(i).y;
        }
    }

    /**
     * 从该点向右作水平射线，与多边形各边相交奇数次即在多边形内
     */
    public boolean contains(float x, float y) {
        boolean result = false;
        for (int i = 0, j = mPolySize - 1; i < mPolySize; j = i++) {
            if ((mPolyY[i] > y) != (mPolyY[j] > y)
                    && x < (mPolyX[j] - mPolyX[i]) * (y - mPolyY[i]) / (mPolyY[j] - mPolyY[i]) + mPolyX[i]) {
                result = !result;
            }
        }
        return result;
    }
}
