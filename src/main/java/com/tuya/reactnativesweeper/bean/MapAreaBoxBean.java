/*
 * Holds the fill and border colour strings of one area box.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * Fill and border colours of an area box.
 */
public class MapAreaBoxBean implements Cloneable {
    private String bgColor;
    private String borderColor;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * A shallow copy; since both fields are immutable Strings, the copy can change without
     * touching the original.
     */
    @Override
    protected MapAreaBoxBean clone() throws CloneNotSupportedException {
        return (MapAreaBoxBean) super.clone();
    }
}
