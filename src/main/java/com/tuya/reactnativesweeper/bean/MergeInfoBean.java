/*
 * Holds the icon state of a room chosen for a split or merge: the colour that identifies the room,
 * the point where it was picked together with the matrix in force then, and whether the icon is
 * drawn; id, extend and bitmap are filled in later through setters.
 */
package com.tuya.reactnativesweeper.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * The icon of a room picked for a split or merge: the room's colour, where it was picked under which matrix, and
 * whether its icon shows.
 */
public class MergeInfoBean {
    private int color;
    private boolean showing;
    /**
     * Only meaningful together with matrix, because the same touch lands on a different map point
     * under a different zoom or pan.
     */
    private PointF location;
    private Matrix matrix;
    private String id;
    private String extend;
    private Bitmap bitmap;

    /**
     * id, extend and bitmap stay null until their setters run, so code that reads them must allow
     * for a bean that is not yet complete.
     */
    public MergeInfoBean(int color, boolean showing, PointF location, Matrix matrix) {
        this.color = color;
        this.showing = showing;
        this.location = location;
        this.matrix = matrix;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public PointF getLocation() {
        return location;
    }

    public void setLocation(PointF location) {
        this.location = location;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
