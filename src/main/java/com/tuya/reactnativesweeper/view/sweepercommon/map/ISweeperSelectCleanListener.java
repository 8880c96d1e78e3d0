package com.tuya.reactnativesweeper.view.sweepercommon.map;

/**
 * RoomPropertyView implements this, and a click there toggles the room's order number.
 */
public interface ISweeperSelectCleanListener {
    /**
     * 分区选择后的回调
     * @param id 分区id
     */
    void onClick(String id);
}
