/*
 * Draws a bitmap icon centred on the current point at level 4. The point is in map coordinates: it
 * is offset by the shared origin and mapped to the screen through scaleMatrix. The point and icon
 * come from setters. draw does nothing until the base origin is set, and skips with a warning
 * while the icon or point is null. Each draw that places the icon also hands its top-left screen
 * position to the registered listener.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.tuya.reactnativesweeper.view.laserMap.CurrentPointListener;
import com.tuya.smart.android.common.utils.L;

import java.util.HashMap;

public class CurrentPointLayer extends LaserBaseLayer {
    private PointF currentPoint;
    private static final int CURRENT_LAYER=4;

    private Bitmap currentPointIcon;

    private CurrentPointListener currentPointListener;

    public CurrentPointLayer() {
        super(CURRENT_LAYER);
    }

    @Override
    public void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix) {
        if (!isInit()) {
            return;
        }
        if (currentPointIcon==null||currentPoint == null) {
            L.w(TAG, "drawCurrentPoint  or currentPointIcon or x y 0");
            return;
        }
        canvas.save();

        float[] currentPointPosition = new float[2];
        currentPointPosition[0] = currentPoint.x + getOriginPoint().x;
        currentPointPosition[1] = currentPoint.y + getOriginPoint().y;
        scaleMatrix.mapPoints(currentPointPosition);
        // Centres the icon on the mapped point. getWidth() / 2 is integer division, so a
        // 41-pixel-wide icon is shifted left by 20.
        float currentPointTransX = currentPointPosition[0] - currentPointIcon.getWidth() / 2;
        float currentPointTransY = currentPointPosition[1] - currentPointIcon.getHeight() / 2;
        if (currentPointListener != null) {
            // As on the vision map: the icon's top-left screen position, on every draw.
            currentPointListener.currentPointChange(new PointF(currentPointTransX, currentPointTransY));
        }
        // A translate-only matrix draws the icon at its own pixel size, so it does not grow or
        // shrink with the zoom held in scaleMatrix.
        Matrix matrix = new Matrix();
        matrix.postTranslate(currentPointTransX, currentPointTransY);
        canvas.drawBitmap(currentPointIcon, matrix, null);
        canvas.restore();
    }

    /**
     * The point is in map coordinates, before the origin offset. Null makes draw skip until a new
     * point is set.
     */
    public void setCurrentPointPosition(PointF currentPoint) {
        this.currentPoint = currentPoint;
    }

    /**
     * The position from the last entry of a typed path ("x", "y"); null clears it.
     */
    public void setCurrentPointPositionWithHashMap(HashMap currentPoint) {
        setCurrentPointPosition(toPoint(currentPoint));
    }

    public void setCurrentPointListener(CurrentPointListener currentPointListener) {
        this.currentPointListener = currentPointListener;
    }

    public void setCurrentPointIcon(Bitmap currentPointIcon) {
        this.currentPointIcon = currentPointIcon;
    }

    @Override
    public void release() {
        // Recycles the icon this layer was given and drops it. Later draws skip until
        // setCurrentPointIcon supplies a new bitmap, and the caller must not use the recycled one.
        if(currentPointIcon!=null&&!currentPointIcon.isRecycled()){
            currentPointIcon.recycle();
            currentPointIcon=null;
        }
    }
}
