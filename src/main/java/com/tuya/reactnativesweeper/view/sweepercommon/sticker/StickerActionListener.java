/*
 * Callbacks a StickerView fires on sticker removal or selection.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.sticker;

public interface StickerActionListener {
    void onStickerRemove(StickerView view);
    void onStickerSelect(StickerView view);
}
