/*
 * Int codes for the map's interaction modes, from a plain map (0) to split cleaning (6).
 * HistoryMapStateManager reads codes 1 to 4.
 */
package com.tuya.reactnativesweeper.constants;

public interface SweeperMapType {


    /**
     * 正常Map
     */
    int NORMAL = 0;

    /**
     * 指哪扫哪
     */
    int APPOINT = 1;
    /**
     * 扫地区域
     */
    int SWEEP_REGION = 2;

    /**
     * 禁扫区域
     */
    int FORBIDDEN_ZONE = 3;

    /**
     * 虚拟墙
     */
    int VIRTUAL_WALL = 4;

    /**
     * 地图分割
     */
    int MAP_SPILIT = 5;

    /**
     * 地图清洁
     */
    int MAP_SPILIT_CLEAN = 6;
}
