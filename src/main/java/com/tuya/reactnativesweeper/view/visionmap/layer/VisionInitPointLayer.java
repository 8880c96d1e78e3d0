/*
 * Draws the initial-point icon centred on a map position. The position is scaled by dia, mapped
 * through the view matrix, and then shifted up and left by half the icon size. Drawing is skipped
 * until dia, the icon and the position are all set, and release recycles the icon.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * <p>
 * <p>
 * 初始点
 */
public class VisionInitPointLayer extends VisionBaseLayer {
    // 初始点
    private Bitmap initPointIcon;
    private PointF initPointPointF;

    public void setInitPointIcon(Bitmap initPointIcon) {
        this.initPointIcon = initPointIcon;
    }


    public void setInitPointPosition(PointF pointF) {
        this.initPointPointF = pointF;
    }

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            return;
        }
        if (null == initPointIcon) {
            return;
        }
        if (null == initPointPointF) {
            return;
        }
        float[] initPointArray = new float[2];
        // For example, with dia 5 and position (3, 4), the point (15, 20) in map pixels is then
        // mapped to screen coordinates.
        initPointArray[0] = initPointPointF.x * dia;
        initPointArray[1] = initPointPointF.y * dia;

        // 根据初始点坐标，计算图标左上角坐标
        matrix.mapPoints(initPointArray);
        float left = initPointArray[0] - initPointIcon.getWidth() / 2;
        float top = initPointArray[1] - initPointIcon.getHeight() / 2;

        canvas.save();
        canvas.drawBitmap(initPointIcon, left, top, null);
        canvas.restore();
    }


    @Override
    public void release() {
        if (null != initPointIcon) {
            if (!initPointIcon.isRecycled()) {
                initPointIcon.recycle();
                initPointIcon = null;
            }
        }
    }
}
