package com.tuya.reactnativesweeper.view.laserMap.callback;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Receives changes of the laser map's transform matrix and origin point.
 */
public interface LaserMapStateListener {

    /**
     * Receives both the previous and the current transform matrix.
     */
    void onMatrixChanged(Matrix oldMatrix, Matrix matrix);

    void onOriginPointChanged(PointF originPoint);
}
