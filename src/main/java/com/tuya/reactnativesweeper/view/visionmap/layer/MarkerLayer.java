/*
 * Draws a bitmap centred on a MapPoint multiplied by scale and mapped through the view matrix; the
 * icon keeps its pixel size while the map zooms. Scale, point and icon must all be set before
 * anything appears.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.tuya.reactnativesweeper.view.pointMap.MapPoint;

// 当前设备位置
public class MarkerLayer extends Layer {
    private Bitmap icon;
    private MapPoint point;


    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isScaleSet()) {
            return;
        }
        if (point == null) {
            return;
        }
        if (icon == null) {
            return;
        }
        float[] src = new float[2];
        src[0] = point.getX() * scale;
        src[1] = point.getY() * scale;
        matrix.mapPoints(src);
        // Centres the icon on the mapped point; a mapped (300, 200) with a 24 by 24 icon gives
        // top-left (288, 188).
        float bitmapLeft = src[0] - icon.getWidth() / 2;
        float bitmapTop = src[1] - icon.getHeight() / 2;
        canvas.save();
        canvas.drawBitmap(icon, bitmapLeft, bitmapTop, null);
        canvas.restore();
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setPoint(MapPoint point) {
        this.point = point;
    }

    @Override
    public void release() {
        // Recycles the given bitmap and clears it, so later draws return early.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
            icon = null;
        }
    }
}
