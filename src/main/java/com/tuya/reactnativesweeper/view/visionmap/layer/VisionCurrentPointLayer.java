/*
 * Draws an icon centred on the current point. The point's map coordinates are multiplied by dia,
 * mapped through the view matrix, and then offset by half the icon size. Every refresh that draws
 * also reports the icon's top-left screen position to an optional listener. Nothing is drawn until
 * dia is set and both the point and the icon exist.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.tuya.reactnativesweeper.bean.PointInfo;
import com.tuya.reactnativesweeper.view.visionmap.CurrentPointListener;

/**
 * <p>
 * <p>
 * current Layer
 */
public class VisionCurrentPointLayer extends VisionBaseLayer {
    private Bitmap mCurrentIcon;
    private PointInfo pointInfo;
    private CurrentPointListener currentPointListener;

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            return;
        }
        if (null != pointInfo && null != mCurrentIcon) {
            float[] pointArray = new float[2];
            pointArray[0] = pointInfo.getX() * dia;
            pointArray[1] = pointInfo.getY() * dia;
            matrix.mapPoints(pointArray);
            // Width / 2 is integer division, so a 31-pixel-wide icon is shifted 15 pixels left of
            // the mapped point, not 15.5.
            float left = pointArray[0] - mCurrentIcon.getWidth() / 2;
            float top = pointArray[1] - mCurrentIcon.getHeight() / 2;
            // The listener gets the icon's top-left corner, not the mapped centre, and is called
            // on every refresh that draws.
            if (currentPointListener != null) {
                currentPointListener.currentPointChange(new PointF(left, top));
            }
            canvas.save();
            canvas.drawBitmap(mCurrentIcon, left, top, null);
            canvas.restore();
        }
    }

    public void setCurrentIcon(Bitmap icon) {
        this.mCurrentIcon = icon;
    }

    public void setCurrentPoint(PointInfo point) {
        this.pointInfo = point;
    }

    public void setCurrentPointListener(CurrentPointListener currentPointListener) {
        this.currentPointListener = currentPointListener;
    }

    @Override
    public void release() {
        // After the icon is recycled and cleared, refresh skips drawing until setCurrentIcon
        // supplies a new bitmap.
        if (null != mCurrentIcon) {
            if (!mCurrentIcon.isRecycled()) {
                mCurrentIcon.recycle();
                mCurrentIcon = null;
            }
        }
    }
}
