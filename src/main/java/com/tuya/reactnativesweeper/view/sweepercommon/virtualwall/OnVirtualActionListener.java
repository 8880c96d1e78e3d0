/*
 * Callbacks a wall view uses to report deletion and editing touches.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.virtualwall;

public interface OnVirtualActionListener {

    public void onDelete();

    public void onEdit(VirtualWallView view);
}
