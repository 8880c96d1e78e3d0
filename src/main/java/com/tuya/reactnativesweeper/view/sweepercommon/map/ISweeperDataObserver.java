package com.tuya.reactnativesweeper.view.sweepercommon.map;

public interface ISweeperDataObserver {
    /**
     * Receives the id of the map whose split color changed, and the new color.
     */
    void onSplitColorChanged(String mapId,String color);
}
