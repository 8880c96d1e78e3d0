/*
 * Base for the map layers. Each keeps a drawing level, the origin point that offsets its map
 * coordinates, a map id and a state listener, and supplies draw against the view's scale and multi
 * matrices. isInit reports whether an origin has been set; the layers check it before building or
 * drawing anything. toPoint turns JS-style maps into points for the setters. release is an empty
 * hook that bitmap-holding layers override.
 */
package com.tuya.reactnativesweeper.view.laserMap.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.tuya.reactnativesweeper.view.laserMap.LayerStateListener;

import java.util.Map;

public abstract class LaserBaseLayer {

    public static final String TAG = "LaserMapView";

    private PointF originPoint;

    private int level;

    private String mapId;

    private LayerStateListener layerStateListener;

    public LaserBaseLayer(int level) {
        this.level = level;
    }

    public PointF getOriginPoint() {
        return originPoint;
    }

    public void setOriginPoint(PointF originPoint) {
        this.originPoint = originPoint;
    }

    public abstract void draw(Canvas canvas, Matrix scaleMatrix, Matrix multiMatrix);

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    protected boolean isInit() {
        return originPoint != null;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    /**
     * The view that draws this layer.
     */
    public void setLayerStateListener(LayerStateListener layerStateListener) {
        this.layerStateListener = layerStateListener;
    }

    /**
     * A point from a map with "x" and "y" numbers, as JS sends them; null when the map or either value is missing.
     */
    protected static PointF toPoint(Map<?, ?> map) {
        // Number covers both Integer and Double values. A string such as "4" for y makes the
        // result null.
        if (map == null || !(map.get("x") instanceof Number) || !(map.get("y") instanceof Number)) {
            return null;
        }
        return new PointF(((Number) map.get("x")).floatValue(), ((Number) map.get("y")).floatValue());
    }

    public void release(){

    }

}
