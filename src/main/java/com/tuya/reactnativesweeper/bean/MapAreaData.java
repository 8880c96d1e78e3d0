package com.tuya.reactnativesweeper.bean;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间
 *
 */
public class MapAreaData implements Cloneable {

    private String id;
    private MapAreaBoxBean box;
    private List<PointF> points;
    private MapAreaContentBean content;
    private String extend;
    /**
     * A fresh instance starts at -1, but one made through the Builder without calling type() gets
     * 0, because Builder.type starts at 0.
     */
    private int type = -1;
    private MapLineBean line;
    private ZoomFactorBean factor;

    public MapAreaData() {
    }

    /**
     * The builder's values are stored as they are, so the beans and the points list stay shared
     * with whoever handed them to the builder.
     */
    private MapAreaData(Builder builder) {
        setId(builder.id);
        setBox(builder.box);
        setContent(builder.content);
        setPoints(builder.points);
        setType(builder.type);
        setExtend(builder.extend);
        setLine(builder.line);
        setFactor(builder.factor);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MapLineBean getLine() {
        return line;
    }

    public void setLine(MapLineBean line) {
        this.line = line;
    }

    public MapAreaBoxBean getBox() {
        return box;
    }

    public void setBox(MapAreaBoxBean box) {
        this.box = box;
    }

    public MapAreaContentBean getContent() {
        return content;
    }

    public void setContent(MapAreaContentBean content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public ZoomFactorBean getFactor() {
        return factor;
    }

    public void setFactor(ZoomFactorBean factor) {
        this.factor = factor;
    }

    @Override
    public MapAreaData clone() {
        MapAreaData data = new MapAreaData();
        try {
            data = (MapAreaData) super.clone();
            if (content != null) {
                data.content = content.clone();
            }
            if (factor != null) {
                data.factor = factor.clone();
            }

            if (line != null) {
                data.line = line.clone();
            }

            if (box != null) {
                data.box = box.clone();
            }
            // points always becomes a new list, and it is empty when the source list is null. The
            // PointF objects inside are the same instances, so moving a point in one copy moves it
            // in both.
            data.points = new ArrayList<>();
            if (points != null) {
                data.points.addAll(points);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return data;
    }


    @NonNull
    @Override
    public String toString() {
        return "id:" + id + " type:" + type + "  points:" + points;
    }

    /**
     * This is an inner, non-static class, so a new ZoomFactorBean needs an enclosing MapAreaData
     * instance.
     */
    public class ZoomFactorBean implements Cloneable {

        String factor;
        String factorColor;
        int fontSize;

        public String getFactor() {
            return factor;
        }

        public void setFactor(String factor) {
            this.factor = factor;
        }

        public String getFactorColor() {
            return factorColor;
        }

        public void setFactorColor(String factorColor) {
            this.factorColor = factorColor;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        @Override
        protected ZoomFactorBean clone() throws CloneNotSupportedException {
            return (ZoomFactorBean) super.clone();
        }
    }

    /**
     * {@code MapAreaData } builder static inner class.
     */
    public static final class Builder {
        private String id;
        private MapAreaBoxBean box;
        private MapAreaContentBean content;
        private String extend;
        private int type;
        private MapLineBean line;
        private ZoomFactorBean factor;
        private List<PointF> points;

        public Builder() {
        }

        /**
         * Sets the {@code id} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code id} to set
         * @return a reference to this Builder
         */
        public Builder areaId(String val) {
            id = val;
            return this;
        }

        /**
         * Sets the {@code box} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code box} to set
         * @return a reference to this Builder
         */
        public Builder box(MapAreaBoxBean val) {
            box = val;
            return this;
        }

        /**
         * Sets the {@code content} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code content} to set
         * @return a reference to this Builder
         */
        public Builder content(MapAreaContentBean val) {
            content = val;
            return this;
        }


        /**
         * The list is kept as given, not copied.
         */
        public Builder points(List<PointF> val) {
            points = val;
            return this;
        }

        /**
         * Sets the {@code type} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code type} to set
         * @return a reference to this Builder
         */
        public Builder type(int val) {
            type = val;
            return this;
        }


        /**
         * Sets the {@code extend} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code extend} to set
         * @return a reference to this Builder
         */
        public Builder extend(String val) {
            extend = val;
            return this;
        }

        /**
         * Sets the {@code line} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code line} to set
         * @return a reference to this Builder
         */
        public Builder line(MapLineBean val) {
            line = val;
            return this;
        }

        /**
         * Sets the {@code factor} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code factor} to set
         * @return a reference to this Builder
         */
        public Builder factor(ZoomFactorBean val) {
            factor = val;
            return this;
        }

        /**
         * Returns a {@code MapAreaData } built from the parameters previously set.
         *
         * @return a {@code MapAreaData } built with parameters of this {@code MapAreaData .Builder}
         */
        public MapAreaData build() {
            return new MapAreaData(this);
        }
    }
}
