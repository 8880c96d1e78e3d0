/*
 * Base for the map layers. A scale of 0 means unset, and setScale stores the new scale and then
 * calls onScaleChanged so subclasses can rebuild their geometry.
 */
package com.tuya.reactnativesweeper.view.visionmap.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Layer {
    float scale;

    /*绘制图层*/
    public abstract void draw(Canvas canvas, Matrix matrix);

    public void setScale(float scale) {
        this.scale = scale;
        onScaleChanged();
    }

    /*当前ScaleMap 是否被设置*/
    public boolean isScaleSet() {
        return scale != 0;
    }

    public void release() {
    }

    public void onScaleChanged() {
    }
}
