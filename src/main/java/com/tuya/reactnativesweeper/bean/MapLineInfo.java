/*
 * Holds one edge's start and end points plus its key and flag. The constructor sets only the two
 * points, so key stays null and flag false until their setters are called. The PointF objects are
 * kept by reference, not copied, so changing them later changes this edge too.
 */
package com.tuya.reactnativesweeper.bean;

import android.graphics.PointF;

/**
 * One edge of a grid cell: its ends, its key (the edge's midpoint in grid units) and whether a second cell shares it.
 */
public class MapLineInfo {
    private PointF start;
    private PointF end;
    private String key;
    private boolean flag;

    public MapLineInfo(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF start) {
        this.start = start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setEnd(PointF end) {
        this.end = end;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
