/*
 * Holds one cell of the point map as immutable integer grid coordinates with a colour string, set
 * once in the constructor.
 */
package com.tuya.reactnativesweeper.view.pointMap;

/**
 * A point of the point map in grid cells, with its colour ("transparent" draws nothing).
 */
public class MapPoint {
    /**
     * Whole grid cells, not pixels; drawing code must scale them by its own cell size.
     */
    private final int x;
    private final int y;
    private final String color;

    public MapPoint(int x, int y, String color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getColor() {
        return color;
    }
}
