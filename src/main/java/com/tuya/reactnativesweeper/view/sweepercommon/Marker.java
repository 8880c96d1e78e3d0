/*
 * Declares an empty interface with no methods or constants.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

public interface Marker {
}
