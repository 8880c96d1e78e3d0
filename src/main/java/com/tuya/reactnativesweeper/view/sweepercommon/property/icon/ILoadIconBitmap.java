/*
 * Callback invoked once an icon load attempt has ended.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.property.icon;

public interface ILoadIconBitmap {
    void  onIconLoadFinish();
}
