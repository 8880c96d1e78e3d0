/*
 * Callbacks for a refresh request and for right-top or center clicks.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

public interface OnClickStickActionListener {
    void refresh();
    void onRightTopClick();
    void onCenterClick();
}
