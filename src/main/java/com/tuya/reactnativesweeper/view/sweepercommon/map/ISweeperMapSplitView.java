package com.tuya.reactnativesweeper.view.sweepercommon.map;

import com.tuya.reactnativesweeper.bean.MapSplitData;

public interface ISweeperMapSplitView {
    /**
     * 获取分区后的数据
     *
     * @param key
     * @return
     */
    MapSplitData getMapPointsData(String key);
    /**
     * Sets the split type for the data stored under dataKey.
     */
    void updateSplitType(String dataKey,int type);
}
