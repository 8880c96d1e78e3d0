/*
 * Carries a map's room cleaning order to JS as a type number plus one entry a room; the outer bean
 * and its DataBean are plain holders filled through setters.
 */
package com.tuya.reactnativesweeper.bean;

import java.util.List;

/**
 * The room order of state 6, as the map reports it to JS.
 */
public class MapRoomOrderBean {
    private int type;
    /**
     * One element a room; the list order is not required to match each room's order value, which
     * is held apart.
     */
    private List<DataBean> data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One room: its cleaning order, its pixel value and its extend value.
     */
    public static class DataBean {
        private int order;
        /**
         * Kept as a string as it was given, so any number form or padding in it passes through
         * unchanged.
         */
        private String pixel;
        private String extend;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getPixel() {
            return pixel;
        }

        public void setPixel(String pixel) {
            this.pixel = pixel;
        }

        public String getExtend() {
            return extend;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }
    }
}
