/*
 * Bean for one room's label data: id, name, location, water and suction types with icon URLs, a
 * count, a default order, an extend string, a property list and a matrix. Most fields are stored
 * by reference, but setMatrix stores a copy.
 */
package com.tuya.reactnativesweeper.bean;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

/**
 * 房间属性信息
 */
public class RoomPropertyInfo {

    private List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty;
    private String roomId;
    /**
     * Stored by reference, unlike matrix, so moving the PointF passed to setLocation also moves
     * this location.
     */
    private PointF location;
    private String name;

    private String waterIconUrl;

    private String suctionIconUrl;
    private String waterType;
    private String suctionType;

    /**
     * Copied on set but returned as is, so a caller that changes the result of getMatrix changes
     * this object's matrix.
     */
    private Matrix matrix;
    /**
     * Primitive, so 0 until it is set.
     */
    private int num;

    /**
     * Primitive, so 0 until it is set.
     */
    private int defaultOrder;
    private String extend;

    public List<RoomPropertyPanelBean.RoomPropertyBean> getRoomProperty() {
        return roomProperty;
    }

    public void setRoomProperty(List<RoomPropertyPanelBean.RoomPropertyBean> roomProperty) {
        this.roomProperty = roomProperty;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Builds a new Matrix from the argument, so later changes to the caller's matrix do not reach
     * this one.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = new Matrix(matrix);
    }

    public PointF getLocation() {
        return location;
    }

    public void setLocation(PointF location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWaterIconUrl() {
        return waterIconUrl;
    }

    public void setWaterIconUrl(String waterIconUrl) {
        this.waterIconUrl = waterIconUrl;
    }

    public String getSuctionIconUrl() {
        return suctionIconUrl;
    }

    public void setSuctionIconUrl(String suctionIconUrl) {
        this.suctionIconUrl = suctionIconUrl;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getWaterType() {
        return waterType;
    }

    public void setWaterType(String waterType) {
        this.waterType = waterType;
    }

    public String getSuctionType() {
        return suctionType;
    }

    public void setSuctionType(String suctionType) {
        this.suctionType = suctionType;
    }

    public int getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(int defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
