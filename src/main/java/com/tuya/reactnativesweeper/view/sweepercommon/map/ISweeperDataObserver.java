package com.tuya.reactnativesweeper.view.sweepercommon.map;

public interface ISweeperDataObserver {
    /**
     * Receives a split color string together with its description when that color changes.
     */
    void onSplitColorChanaged(String color,String desc);
}
