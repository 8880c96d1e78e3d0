/*
 * Reads a Matrix's x scale factor and returns 1 for null.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.graphics.Matrix;

public class MatrixUtils {


    public static float getScaleX(Matrix matrix) {
        if (matrix == null) {
            return 1f;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }



}
