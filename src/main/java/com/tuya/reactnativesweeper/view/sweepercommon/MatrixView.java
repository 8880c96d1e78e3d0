/*
 * Receives pan offsets, and zoom updates about a focus point, from a gesture source.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

import android.graphics.PointF;

public interface MatrixView {

    void postTranslate(float dx, float dy);

    void postScale(float fx, PointF pointF);

}
