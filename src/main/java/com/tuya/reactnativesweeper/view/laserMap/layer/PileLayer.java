/*
 * Draws the pile icon at level 5, at the bitmap's own pixel size. It is centred on the pile
 * position, offset by the origin and mapped through scaleMatrix. Position and icon come from
 * setters, one of which takes the JS map form. draw skips until the origin, position and icon are
 * all present, and release recycles the icon.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.tuya.smart.android.common.utils.L;

import java.util.HashMap;

public class PileLayer extends LaserBaseLayer {
    private static final int PILE_LAYER_LEVEL = 5;
    private Bitmap pileIcon;
    private PointF pilePointF;
    private float scale = 1;

    public PileLayer() {
        super(PILE_LAYER_LEVEL);
    }

    @Override
    public void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix) {
        if (!isInit()) {
            L.w(TAG, "Not init PileLayer draw nothing");
            return;
        }
        if (pilePointF == null || pileIcon == null) {
            L.w(TAG, "pilePointF or Icon null  PileLayer draw nothing");
            return;
        }
        canvas.save();
        float[] placePointPosition = new float[2];
        placePointPosition[0] = pilePointF.x + getOriginPoint().x;
        placePointPosition[1] = pilePointF.y + getOriginPoint().y;
        scaleMatrix.mapPoints(placePointPosition);
        // Subtracts half the icon's size, by integer division, to centre it; a 41-pixel-wide icon
        // moves left by 20.
        float placePointTransX = placePointPosition[0] - pileIcon.getWidth() / 2;
        float placePointTransY = placePointPosition[1] - pileIcon.getHeight() / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(placePointTransX, placePointTransY);
        canvas.drawBitmap(pileIcon, matrix, null);
        canvas.restore();
    }

    public void setPileIcon(Bitmap pileIcon) {
        this.pileIcon = pileIcon;
    }

    public void setPilePosition(PointF pilePointF) {
        this.pilePointF = pilePointF;
    }

    /**
     * The pile position as JS sends it ("x", "y"); null clears it.
     */
    public void setPilePosition(HashMap<String, Object> pileObj) {
        setPilePosition(toPoint(pileObj));
    }

    /**
     * The zoom of the map; the icon keeps its own size whatever it is.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void release() {
        // After release the layer draws nothing until setPileIcon is called again. The caller must
        // not reuse the recycled bitmap.
        if (pileIcon != null && !pileIcon.isRecycled()) {
            pileIcon.recycle();
            pileIcon = null;
        }
    }
}
