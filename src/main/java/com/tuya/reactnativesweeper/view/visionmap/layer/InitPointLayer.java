/*
 * Draws one bitmap centred on a point taken at point times scale and mapped through the view
 * matrix, so the icon moves with the map but keeps its pixel size. Nothing is drawn until the
 * scale, icon and point are all set.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public class InitPointLayer extends Layer {
    private Bitmap icon;
    private PointF point;


    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isScaleSet()) {
            return;
        }
        if (icon == null) {
            return;
        }
        if (point == null) {
            return;
        }
        float[] src = new float[2];
        src[0] = point.x * scale;
        src[1] = point.y * scale;
        matrix.mapPoints(src);
        // Example: point (5, 6), scale 20 and an identity matrix give (100, 120); a 40 by 40 icon
        // then starts at (80, 100). The halves use integer division.
        float bitmapLeft = src[0] - icon.getWidth() / 2;
        float bitmapTop = src[1] - icon.getHeight() / 2;
        canvas.save();
        canvas.drawBitmap(icon, bitmapLeft, bitmapTop, null);
        canvas.restore();
    }

    @Override
    public void release() {
        // The layer recycles the bitmap it was given, so that bitmap must not be used elsewhere
        // after release; draw then skips because icon is null.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
            icon = null;
        }
    }
}
