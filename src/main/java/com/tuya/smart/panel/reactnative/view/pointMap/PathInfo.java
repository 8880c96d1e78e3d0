/*
 * Holds one contour point as immutable float coordinates that are set only through the
 * constructor.
 */
package com.tuya.smart.panel.reactnative.view.pointMap;

/**
 * One point of a contour; pointmap-lib builds it through this constructor.
 */
public class PathInfo {
    private final float x;
    private final float y;

    public PathInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
