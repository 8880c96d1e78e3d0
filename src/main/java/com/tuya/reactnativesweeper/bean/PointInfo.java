/*
 * A vision-map point in grid units with a colour string. equals and hashCode look at the
 * coordinates only, so a set or map of these keeps one point a cell whatever its colour.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * A point of a vision map in grid units, with its colour. Two points are equal when they stand on the same cell.
 */
public class PointInfo {
    private float x;
    private float y;
    private String color;

    public PointInfo() {
    }

    public PointInfo(float x, float y, String color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PointInfo)) {
            return false;
        }
        PointInfo other = (PointInfo) o;
        // Colour is left out on purpose, so two points on one cell with different colours count as
        // equal; Float.compare also treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same bit patterns that Float.compare tests, which keeps it consistent
        // with equals; for example (0, 0) and (-0.0, 0) give different hashes, just as equals
        // tells them apart.
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
