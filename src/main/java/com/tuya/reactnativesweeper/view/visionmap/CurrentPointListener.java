/*
 * Callback through which the map passes on each change of its current point.
 */
package com.tuya.reactnativesweeper.view.visionmap;

import android.graphics.PointF;

public interface CurrentPointListener {
    void currentPointChange(PointF pointF);
}
