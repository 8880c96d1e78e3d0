/*
 * Maps the int codes 0 to 4 to named map split modes, and back again through to.
 */
package com.tuya.reactnativesweeper.bean;

public enum MapSplitEnum {

    NORMAL(0),
    REST(1),
    MERGE(2),
    SPLIT(3),
    CLICK(4);

    public int type;

    MapSplitEnum(int type) {
        this.type = type;
    }

    /**
     * Scans the values in order and returns the first whose code matches, or null for any other
     * code, such as 5.
     */
    public static MapSplitEnum to(int type) {
        for (MapSplitEnum mapSplitEnum : MapSplitEnum.values()) {
            if (mapSplitEnum.type == type) {
                return mapSplitEnum;
            }
        }
        return null;
    }
}
