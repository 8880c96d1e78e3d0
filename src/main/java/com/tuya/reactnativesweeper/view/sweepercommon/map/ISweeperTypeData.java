package com.tuya.reactnativesweeper.view.sweepercommon.map;

import com.tuya.reactnativesweeper.bean.MapTypeAreaBean;

/**
 * Looks up area data for a point type string and a layout value.
 */
public interface ISweeperTypeData {
    /**
     * 获取点类型对应的数据
     * @param parse
     * @param layout
     * @return
     */
    MapTypeAreaBean getMapTypeData(String parse, int layout);
}
