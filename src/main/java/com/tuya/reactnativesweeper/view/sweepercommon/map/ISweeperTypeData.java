package com.tuya.reactnativesweeper.view.sweepercommon.map;

import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;

/**
 * Looks up area data for a map id and a map state.
 */
public interface ISweeperTypeData {
    /**
     * 获取点类型对应的数据
     * @param mapId
     * @param type
     * @return
     */
    MapTypeAreaBean getMapTypeData(String mapId, int type);
}
