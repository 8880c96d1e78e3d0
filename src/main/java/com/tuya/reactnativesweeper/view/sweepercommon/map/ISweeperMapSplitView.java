package com.tuya.reactnativesweeper.view.sweepercommon.map;

import com.tuya.reactnativesweeper.bean.MapSplitData;

public interface ISweeperMapSplitView {
    /**
     * 获取分区后的数据
     *
     * @param mapId
     * @return
     */
    MapSplitData getMapPointsData(String mapId);
    /**
     * Sets the split type of the map mapId.
     */
    void updateSplitType(String mapId,int type);
}
