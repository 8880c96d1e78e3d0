/*
 * Implemented by LaserLayerView, which stores the int type and schedules a redraw.
 */
package com.tuya.reactnativesweeper.view.laserMap;

/**
 * 将对图层的View的回调抽象成一个借口，当Layer的View由调用时则通知外层尽心刷新
 */
public interface LayerStateListener {
    void onRefresh(int type);
}
