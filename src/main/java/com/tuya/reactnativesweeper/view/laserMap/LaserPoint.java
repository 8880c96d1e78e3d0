/*
 * A PointF for laser path points that carries an extra int, skip.
 */
package com.tuya.reactnativesweeper.view.laserMap;

import android.graphics.PointF;

public class LaserPoint extends PointF {
    public int skip;

    public LaserPoint() {
    }

    public LaserPoint(float x, float y, int skip) {
        this.x = x;
        this.y = y;
        this.skip = skip;
    }

    public final boolean equals(float x, float y, int skip) {
        return (this.x == x) && (this.y == y) && (this.skip == skip);
    }

    @Override
    public boolean equals(Object o) {
        // PointF.equals compares only the class, x and y, so skip is ignored here; the
        // three-argument equals compares it too.
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "PointF(" + x + ", " + y + "," + skip + ")";
    }

    public PointF getPointF() {
        return new PointF(x, y);
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }
}
