/*
 * Draws the pile icon centred on its map position. The position is scaled by dia and mapped
 * through the view matrix, and the icon is offset by half its size. Nothing is drawn until dia,
 * the icon and the position are set. release recycles the icon and clears it, so later refreshes
 * skip drawing.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * <p>
 * <p>
 * getPileLayer
 */
public class VisionPileLayer extends VisionBaseLayer {
    // 底座
    private Bitmap mPileIcon;
    private PointF mPilePointF;

    public void setPileIcon(Bitmap pileIcon) {
        this.mPileIcon = pileIcon;
    }


    public void setPilePosition(PointF pileStationPosition) {
        this.mPilePointF = pileStationPosition;
    }

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            return;
        }
        if (null == mPileIcon) {
            return;
        }
        if (null == mPilePointF) {
            return;
        }
        float[] pileArray = new float[2];
        pileArray[0] = mPilePointF.x * dia;
        pileArray[1] = mPilePointF.y * dia;

        // 根据底座坐标，计算底座左上角坐标
        matrix.mapPoints(pileArray);
        // Halving uses integer division, so a 41-pixel-wide icon is shifted 20 pixels left of the
        // mapped point.
        float left = pileArray[0] - mPileIcon.getWidth() / 2;
        float top = pileArray[1] - mPileIcon.getHeight() / 2;

        canvas.save();
        canvas.drawBitmap(mPileIcon, left, top, null);
        canvas.restore();
    }


    @Override
    public void release() {
        if (null != mPileIcon) {
            if (!mPileIcon.isRecycled()) {
                mPileIcon.recycle();
                mPileIcon = null;
            }
        }
    }
}
