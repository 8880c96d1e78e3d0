/*
 * Callback the property model uses to ask its view to redraw.
 */
package com.tuya.reactnativesweeper.view.sweepercommon.property;

public interface IPropView {
    void refresh();
}
