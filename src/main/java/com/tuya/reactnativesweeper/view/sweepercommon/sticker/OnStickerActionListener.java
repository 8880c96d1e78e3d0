/*
 * Callbacks reporting which StickerView got a right-top click, a center click, or focus.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

public interface OnStickerActionListener {
    void onRightTopClick(StickerView stickerView);
    void onCenterClick(StickerView stickerView);
    void onFocus(StickerView stickerView);
}
