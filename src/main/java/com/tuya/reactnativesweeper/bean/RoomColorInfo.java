/*
 * Bean for one room's colors, its default selection and order, an extend string and its list of
 * room properties. Getters and setters only store and return the fields, with no checks or copies.
 */
package com.tuya.reactnativesweeper.bean;

import java.util.List;

/**
 * 房间颜色信息
 */
public class RoomColorInfo {

    /**
     * Primitive, so false until it is set.
     */
    private boolean defaultSelected;
    private String normalColor;
    private String highlightColor;
    private String extend;
    /**
     * Held by reference: changes made through the list returned by getRoomProperty show up in this
     * object.
     */
    private List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty;

    /**
     * Primitive, so 0 until it is set.
     */
    private int defaultOrder;

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        this.highlightColor = highlightColor;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public List<RoomPropertyPanelBean.RoomPropertyBean> getRoomProperty() {
        return roomProperty;
    }

    public void setRoomProperty(List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty) {
        this.roomProperty = roomProperty;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }
}
