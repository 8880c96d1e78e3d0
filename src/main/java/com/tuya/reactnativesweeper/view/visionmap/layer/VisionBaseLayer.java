/*
 * Abstract base for map layers: setDia stores the scale that turns map coordinates into pixels and
 * calls the afterSetDia hook, and isInit treats a zero scale as not yet set up.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * <p>
 * <p>
 * base layer
 */
public abstract class VisionBaseLayer {


    float dia;
    public static final String TAG = "VisionMapView";

    public void setDia(float dia) {
        this.dia = dia;
        // Subclasses rebuild cached geometry in this hook, so it must run after dia has been
        // stored.
        afterSetDia();
    }

    public abstract void refresh(Canvas canvas, Matrix matrix);

    public void afterSetDia() {
    }

    public boolean isInit() {
        return dia != 0;
    }

    public void release() {
    }
}
