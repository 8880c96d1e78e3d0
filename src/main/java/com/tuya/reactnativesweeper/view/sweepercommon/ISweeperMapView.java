/*
 * Empty marker interface that declares no methods.
 */
package com.tuya.reactnativesweeper.view.sweepercommon;

public interface ISweeperMapView {

}
