/*
 * Draws a ready-made path supplied from outside, stroked with a configurable colour and width.
 * Unlike the point-based layers, it does not multiply the path by dia, but dia must still be
 * non-zero for anything to draw. On each refresh the stored path is copied through the view
 * matrix. When the layer is built with a listener, the first draw notifies it once.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;

/**
 * <p>
 * <p>
 * 扫地机历史路径绘制
 */

public class VisionHistoryLayer extends VisionBaseLayer {
    private Paint mPaint;
    private VisionGlobalLayer.MapInitListener mMapInitListener;

    /**
     * A layer built with this constructor has no listener, so no init callback fires.
     */
    public VisionHistoryLayer() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
    }

    private Path mPath;

    public VisionHistoryLayer(VisionGlobalLayer.MapInitListener listener) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mMapInitListener = listener;

    }


    public void setHistoryPath(Path path) {
        mPath = path;
    }

    public void setPathColor(String colorStr) {
        // A null or empty string keeps the previous colour. Any other string that cannot be parsed
        // makes Color.parseColor throw.
        if (!TextUtils.isEmpty(colorStr)) {
            mPaint.setColor(Color.parseColor(colorStr));
        }
    }

    public void setPathWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void refresh(Canvas canvas, Matrix matrix) {
        if (!isInit()) {
            L.w("VisionMapView", "Draw HistoryLayer but  not init  so  draw nothing");
            return;
        }
        if (null == mPath) {
            return;
        }
        Path transformPath = new Path();
        mPath.transform(matrix, transformPath); //伸缩对路径上的点也有效；
        canvas.drawPath(transformPath, mPaint);
        L.d("VisionMapView", "historypath:" + matrix.toShortString());
        if (null != mMapInitListener) {
            mMapInitListener.onMapInit();
            mMapInitListener = null;
        }
    }
}
