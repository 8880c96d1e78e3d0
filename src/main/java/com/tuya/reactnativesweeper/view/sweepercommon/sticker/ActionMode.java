/*
 * Integer codes for a sticker's current action state, NONE through EDIT.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

/**
 * 贴纸操作模式标志
 */
public interface ActionMode {
    int NONE = 0;
    int TRANS=1;
    int ZOOM=2;
    int ROTATE=3;
    int EDIT = 4;
}
