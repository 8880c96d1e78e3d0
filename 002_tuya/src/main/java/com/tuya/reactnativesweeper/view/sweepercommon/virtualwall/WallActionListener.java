/*
 * Callbacks a wall line fires on removal or selection.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

public interface WallActionListener {
  void onRemove();
  void onSelect(VirtualWallLineView view);
}
