/*
 * Carries one map state's areas to JS: the outer bean holds the state number and a list of
 * DataBean, and each DataBean holds one area's id, pixel, points, extend and an optional
 * ContentBean with its text.
 */
package com.tuya.reactnativesweeper.bean;

import android.graphics.PointF;
import java.util.List;

/**
 * The areas of one map state, as the map reports them to JS: type is the state, each entry one area.
 */
public class MapTypeAreaBean {
    private int type;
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
     * One area: its id (or room pixel), its corner points and the extend value JS gave it.
     */
    public static class DataBean {
        /**
         * Either id or pixel can identify an area; nothing here requires both or keeps them in
         * step.
         */
        private String id;
        private String pixel;
        /**
         * The corner points in the order they were set; nothing here checks how many there are or
         * whether they close a shape.
         */
        private List<PointF> points;
        private String extend;
        /**
         * Null unless an area was given text, so readers must handle a missing content.
         */
        private ContentBean content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPixel() {
            return pixel;
        }

        public void setPixel(String pixel) {
            this.pixel = pixel;
        }

        public List<PointF> getPoints() {
            return points;
        }

        public void setPoints(List<PointF> points) {
            this.points = points;
        }

        public String getExtend() {
            return extend;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }
    }

    /**
     * The text of an area.
     */
    public static class ContentBean {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
