/*
 * Holds one map split, merge or reset request: a command code in type and a list of SplitData
 * entries. The three constants are the codes type is meant to carry, and they share the values 1,
 * 2 and 3 with MapSplitEnum's REST, MERGE and SPLIT.
 */
package com.tuya.reactnativesweeper.bean;

import java.util.List;

public class MapSplitData {

    /**
     * 重置命令
     */
    public static final int RESET_OPERATE = 1;
    /**
     * 合并命令
     */
    public static final int MERGE_OPERATE = 2;
    /*
     * 分割命令
     */
    public static final int SPLIT_OPERATE = 3;

    /**
     * Plain int, so a new instance starts at 0, which matches none of the three command constants.
     */
    int type;
    /**
     * Raw list, so the point type of each SplitData is not fixed here.
     */
    List<SplitData> data;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List<SplitData> getData() {
        return data;
    }

    public void setData(List<SplitData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MapSplitData{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }


    /**
     * One entry of a split request. The point type T is left to the caller, so the same class can
     * carry any point form.
     */
    public static class SplitData<T> {

        String pixel;
        List<T> points;
        String extend;

        public String getPixel() {
            return pixel;
        }

        public void setPixel(String pixel) {
            this.pixel = pixel;
        }

        public List<T> getPoints() {
            return points;
        }

        public void setPoints(List<T> points) {
            this.points = points;
        }

        public String getExtend() {
            return extend;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }

        @Override
        public String toString() {
            return "SplitData{" +
                    "pixel='" + pixel + '\'' +
                    ", points=" + points +
                    "extend='" + extend + '\'' +
                    '}';
        }
    }


}
