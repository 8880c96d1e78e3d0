/*
 * Callback given to the current-point layer for position changes, delivered as a PointF.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.graphics.PointF;

/**
 * 用于监听当前位置的变化情况
 */
public interface CurrentPointListener {

    void currentPointChange(PointF currentPoint);
}
