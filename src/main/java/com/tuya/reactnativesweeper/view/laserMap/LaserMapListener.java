/*
 * Two no-argument callbacks, one for map initialization and one for map refresh.
 */
package com.tuya.reactnativesweeper.view.laserMap;

public interface LaserMapListener {
    public void onMapInit();

    public void onMapRefresh();
}
