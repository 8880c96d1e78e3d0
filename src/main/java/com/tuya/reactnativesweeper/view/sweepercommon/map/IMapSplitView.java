package com.tuya.reactnativesweeper.view.sweepercommon.map;

import android.graphics.Matrix;

/**
 * Map view that is refreshed on new data and shifted when the layout or canvas offset changes.
 */
public interface IMapSplitView {
    /**
     * 地图数据刷新
     */
    void refresh();

    Matrix getMapMatrix();

    /**
     * 地图位置发生偏移
     *
     * @param viewLeft   左侧区域发生偏移 仅存在分区布局时发生
     * @param viewTop
     * @param totalLeft  画布发生偏移
     * @param totalTop
     */
    void updateLocation(float viewLeft, float viewTop, float totalLeft, float totalTop);

}
