/*
 * Concrete laser-map module that the package registers; it inherits the JS name
 * "TYRCTLaserManager" from AbsLaserManager. It supplies the error conversion used by the base
 * class's SDK callbacks, and passes every other JS call on to the base class. It keeps no state of
 * its own, so call order and callback rules are those of AbsLaserManager.
 */
package com.tuya.reactnativesweeper.manager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.tuya.smart.android.common.utils.L;

/**
 * Concrete laser module; JS error callbacks receive the raw error message string.
 */
public class TYRCTLaserManager extends AbsLaserManager {
    /**
     * This tag is separate from the base class's private TAG; only stopConnectSweeperDataChannel
     * here logs with it.
     */
    private static final String TAG = "TYRCTLaserManager";

    public TYRCTLaserManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Identity mapping: the SDK message is passed to JS unchanged.
     */
    @Override
    @ReactMethod
    protected Object toErrorResult(String message) {
        // Because the message is returned as is, a null SDK message reaches the JS error callback
        // as null.
        return message;
    }

    /**
     * Like the overrides below, this only delegates to AbsLaserManager and keeps its behavior.
     */
    @Override
    @ReactMethod
    public void setLaserMapState(int status, Callback callback) {
        super.setLaserMapState(status, callback);
    }

    @Override
    @ReactMethod
    public void addLaserMapRectWithType(int type) {
        super.addLaserMapRectWithType(type);
    }

    @Override
    @ReactMethod
    public void getLaserMapPoints(Callback callback) {
        super.getLaserMapPoints(callback);
    }

    @Override
    @ReactMethod
    public void refreshStateView() {
        super.refreshStateView();
    }

    @Override
    @ReactMethod
    public void updateCloudConfig(String protocol, Callback successCallback, Callback errorCallback) {
        super.updateCloudConfig(protocol, successCallback, errorCallback);
    }

    @Override
    @ReactMethod
    public void getSweeperCurrentPath(String deviceId, Callback successCallback, Callback errorCallback) {
        super.getSweeperCurrentPath(deviceId, successCallback, errorCallback);
    }

    @Override
    @ReactMethod
    public void onCatalystInstanceDestroy() {
        // The base method destroys the SDK sweeper instance, so it runs only when the React
        // context is torn down.
        super.onCatalystInstanceDestroy();
    }

    @Override
    @ReactMethod
    public void startConnectSweeperDataChannel() {
        // Every call registers a new SDK listener; each one forwards only data whose devId matches
        // the activity's "devId" extra.
        super.startConnectSweeperDataChannel();
    }

    /**
     * Logs under this class's tag; no SDK call is made.
     */
    @Override
    @ReactMethod
    public void stopConnectSweeperDataChannel() {
        L.d(TAG, "stop sweeper data channel");
    }

    @Override
    @ReactMethod
    public void laserDecompressLZ4(String base64Data, int len, Callback successCallback, Callback errorCallback) {
        // Errors go to errorCallback as "" and successes as lowercase hex, so JS must tell failure
        // apart by which callback fires.
        super.laserDecompressLZ4(base64Data, len, successCallback, errorCallback);
    }

    @Override
    @ReactMethod
    public void getCloudFileUrl(String time, String path, Callback successCallback, Callback errorCallback) {
        super.getCloudFileUrl(time, path, successCallback, errorCallback);
    }
}
