/*
 * Holds a line's colour string and width; lineWidth is 0 until set.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * Colour and width of a line such as a virtual wall.
 */
public class MapLineBean implements Cloneable {
    private String bgColor;
    private float lineWidth;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * A shallow copy; the String and float fields make it independent of the original.
     */
    @Override
    protected MapLineBean clone() throws CloneNotSupportedException {
        return (MapLineBean) super.clone();
    }
}
