/*
 * Draws the laser map bitmap at level 0 with an anti-aliased paint. The bitmap is drawn through
 * scaleMatrix itself, so the image zooms and pans with the map. It needs no origin point and skips
 * drawing while no bitmap is set.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tuya.smart.android.common.utils.L;

public class MapLayer extends LaserBaseLayer{
    private static final int MAP_LEVEL=0;
    private Bitmap laserMapBitmap;
    private Paint mMapPaint;

    public MapLayer() {
        super(MAP_LEVEL);
        mMapPaint = new Paint();
        mMapPaint.setAntiAlias(true);
    }
    @Override
    public void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix) {
        if (laserMapBitmap == null) {
            L.w(TAG, "MapLayer draw laserMapBitmap is null");
            return;
        }
        canvas.save();
        canvas.drawBitmap(laserMapBitmap, scaleMatrix, mMapPaint);
        canvas.restore();
    }

    public void setBitmap(Bitmap laserMapBitmap) {
        this.laserMapBitmap = laserMapBitmap;
    }

    @Override
    public void release() {
        // A bitmap that is already recycled is not recycled again. After release the layer draws
        // nothing until setBitmap is called.
        if(laserMapBitmap!=null&&!laserMapBitmap.isRecycled()){
            laserMapBitmap.recycle();
            laserMapBitmap=null;
        }
    }
}
