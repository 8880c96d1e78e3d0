/*
 * Carries one map state's number and that state's drawn entries on their way to JS; the setters
 * fill it and the getters hand it back, with no check that the data fits the type.
 */
package com.tuya.reactnativesweeper.bean;

import java.util.List;

/**
 * The points drawn in one map state, as getTypePointsInfo and the onLaserMapPoints event report them: type is the
 * state, data holds one entry a point (appoint) or a point list a region or wall; T names that entry
 * type for the reader, and a single region's points may stand in data too.
 */
public class MapPointsData<T> {
    private int type;
    /**
     * A wildcard list, so one field can hold single entries or lists of them; a reader must know
     * the entry class from type, because nothing here records it.
     */
    private List<?> data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
