/*
 * Holds the label settings of one area: text, colour string, size and rename flag. textSize is 0
 * and renameEnable false until set.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * Text shown in an area, and whether it may be renamed.
 */
public class MapAreaContentBean implements Cloneable {
    private String text;
    private String textColor;
    private int textSize;
    private boolean renameEnable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isRenameEnable() {
        return renameEnable;
    }

    public void setRenameEnable(boolean renameEnable) {
        this.renameEnable = renameEnable;
    }

    /**
     * A shallow copy; every field is a String or a primitive, so the copy is fully independent of
     * the original.
     */
    @Override
    protected MapAreaContentBean clone() throws CloneNotSupportedException {
        return (MapAreaContentBean) super.clone();
    }
}
