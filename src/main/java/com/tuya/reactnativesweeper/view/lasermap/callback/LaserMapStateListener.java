/*
 * Callback for map changes: a replaced transform matrix, given as old and new, and a moved origin
 * point.
 */
package com.tuya.reactnativesweeper.view.lasermap.callback;

import android.graphics.Matrix;
import android.graphics.PointF;

public interface LaserMapStateListener {
    void onMatrixChanged(Matrix oldMatrix, Matrix newMatrix);
    void onOriginPointChanged(PointF point);
}
