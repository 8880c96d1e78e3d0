/*
 * Callback that receives a map bitmap along with its width and height.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.map;

import android.graphics.Bitmap;

public interface ISweeperMapUpdateListener {
    void onMapUpdate(Bitmap bitmap, int mapWidth, int mapHeight);
}
