/*
 * React Native module that passes a device's raw transfer data to JS. startConnect registers this
 * module as the SDK's transfer data listener together with a connection callback, then starts the
 * connection. Connection results reach JS as the transferState event with a boolean state, and
 * payloads whose device id matches the current screen's reach JS as transferData in hex.
 * subscribeDevice and disSubscribeDevice take the device id from the current activity's intent,
 * and when the React instance is destroyed the device is unsubscribed before the connection is
 * stopped.
 */
package com.tuya.reactnativesweeper.manager;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.tuya.reactnativesweeper.utils.BridgeUtils;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.home.sdk.callback.ITuyaTransferCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

/**
 * The module itself is the data listener, so registering and unregistering pass this instance.
 */
public class TYRCTTransferManager extends ReactContextBaseJavaModule implements ITuyaDataCallback<TransferDataBean> {

    @Deprecated
    private String mDeviceID;

    /**
     * Connection callback from the latest startConnect, null until the first call. stopConnect
     * does not clear it, so a later startConnect unregisters it once more before replacing it.
     */
    private ITuyaTransferCallback mCallBack;
    private final ReactApplicationContext mContext;

    private static final String TAG = "TYRCTTransferManager";

    public TYRCTTransferManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Runs on every startConnect. It registers this module as the data listener and replaces
     * mCallBack with a new callback, unregistering those of an earlier startConnect.
     */
    private void initConnect() {
        if (mCallBack != null) {
            TuyaHomeSdk.getTransferInstance().unRegisterTransferCallback(mCallBack);
            TuyaHomeSdk.getTransferInstance().unRegisterTransferDataListener(this);
        }
        TuyaHomeSdk.getTransferInstance().registerTransferDataListener(this);
        mCallBack = new ITuyaTransferCallback() {
            @Override
            public void onConnectSuccess() {
                WritableMap map = Arguments.createMap();
                map.putBoolean("state", true);
                BridgeUtils.emitEvent(mContext, "transferState", map);
                L.i(TAG, "onConnectSuccess");
            }

            @Override
            public void onConnectError(String errorCode, String errorMsg) {
                WritableMap map = Arguments.createMap();
                map.putBoolean("state", false);
                BridgeUtils.emitEvent(mContext, "transferState", map);
                L.i(TAG, "onConnectError");
            }
        };
        TuyaHomeSdk.getTransferInstance().registerTransferCallback(mCallBack);
    }

    /**
     * Once set, the value is kept while an activity exists; any call without a current activity
     * sets it to "", and the next call with one reads it again.
     */
    private String getDeviceID() {
        if (TextUtils.isEmpty(mDeviceID) && getCurrentActivity() != null) {
            mDeviceID = BridgeUtils.getDevId(getCurrentActivity());
        } else if (getCurrentActivity() == null) {
            mDeviceID = "";
        }
        return mDeviceID;
    }

    @Override
    public void onSuccess(TransferDataBean transferDataBean) {
        String devId = transferDataBean.getDevId();
        L.i(TAG, "onReceived  TransferDataBean " + " from  devId=" + devId + " currentPage devId=" + getDeviceID());
        // Payloads without a device id, or for a device other than the current page's, are
        // dropped. getDeviceID is called again here, so with no activity it yields "" and nothing
        // matches.
        if (!TextUtils.isEmpty(devId) && devId.equals(getDeviceID())) {
            WritableMap map = Arguments.createMap();
            // The bytes are hex-encoded because the event map carries strings, not byte arrays.
            map.putString("data", HexUtil.bytesToHexString(transferDataBean.getData()));
            BridgeUtils.emitEvent(mContext, "transferData", map);
            L.i(TAG, "sendEvent to RN  transferData:" + HexUtil.bytesToHexString(transferDataBean.getData()));
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
    }

    @ReactMethod
    public void stopConnect() {
        // The connection is stopped first. Then the callback is unregistered if startConnect has
        // ever run, and the data listener is unregistered in either case.
        TuyaHomeSdk.getTransferInstance().stopConnect();
        if (mCallBack != null) {
            TuyaHomeSdk.getTransferInstance().unRegisterTransferCallback(mCallBack);
        }
        TuyaHomeSdk.getTransferInstance().unRegisterTransferDataListener(this);
        L.i(TAG, "stopConnect");
    }

    @ReactMethod
    public void subscribeDevice() {
        L.i(TAG, "subscribeDevice  is called =" + getDeviceID());
        // With no current activity the id is "", and it is passed to the SDK as it is.
        TuyaHomeSdk.getTransferInstance().subscribeDevice(getDeviceID());
    }

    @ReactMethod
    public void disSubscribeDevice() {
        L.i(TAG, "disSubscribeDevice  is called =" + getDeviceID());
        TuyaHomeSdk.getTransferInstance().unSubscribeDevice(getDeviceID());
    }

    @ReactMethod
    public void startConnect() {
        initConnect();
        TuyaHomeSdk.getTransferInstance().startConnect();
        L.i(TAG, "startConnect");
    }

    @Override
    public String getName() {
        return "TYRCTTransferManager";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        disSubscribeDevice();
        // The device is unsubscribed while the connection is still open, then stopConnect ends it
        // and drops both registrations.
        stopConnect();
    }


}
