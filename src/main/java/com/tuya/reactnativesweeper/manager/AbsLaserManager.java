/*
 * Base React Native module, seen by JS as TYRCTLaserManager, that links the laser map screen to a
 * shared map-state singleton and to the SDK's sweeper instance. State, drawing and point calls go
 * straight to SweeperMapStateManager. Cloud config, current path and file URL calls go to the SDK
 * and answer through JS callbacks, with errors shaped by the subclass's toErrorResult. Live
 * sweeper data is filtered by the device id in the current activity's intent and emitted as the
 * laserMqttEventData event. LZ4 payloads are inflated into hex strings, and the SDK sweeper
 * instance is destroyed along with the React instance.
 */
package com.tuya.reactnativesweeper.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tuya.reactnativesweeper.utils.BridgeUtils;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.sweeper.ITuyaCloudConfigCallback;
import com.tuya.smart.android.sweeper.ITuyaSweeperDataListener;
import com.tuya.smart.android.sweeper.bean.SweeperDataBean;
import com.tuya.smart.android.sweeper.bean.SweeperPathBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.panel.reactnative.view.laserMap.Lz4Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class AbsLaserManager extends ReactContextBaseJavaModule {
    private static final String TAG = "AbsLaserManager";

    public AbsLaserManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the value handed to a JS error callback from an SDK error message; each subclass
     * chooses the shape.
     */
    protected abstract Object toErrorResult(String message);

    @Override
    public String getName() {
        return "TYRCTLaserManager";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        TuyaHomeSdk.getSweeperInstance().onDestroy();
    }

    @ReactMethod
    public void setLaserMapState(int status, Callback callback) {
        L.i(TAG, "setLaserMapState is called status=" + status + " callback=" + callback);
        // The status goes to the shared state manager with true and null as its other arguments;
        // the callback echoes the requested status, not a result from the manager.
        SweeperMapStateManager.getInstance().setState(true, null, status);
        callback.invoke(status);
    }

    @ReactMethod
    public void addLaserMapRectWithType(int type) {
        L.i(TAG, "addLaserMapRectWithType is called state=" + type);
        SweeperMapStateManager.getInstance().addLaserMapRectWithType(type);
    }

    /**
     * 获取绘制完成的点位信息
     */
    @ReactMethod
    public void getLaserMapPoints(Callback callback) {
        // A null data list is replaced with an empty one, so JS gets a "data" key whenever there
        // is a result; with none (no main map, or a state without points) JS gets an empty map.
        // fastjson omits null fields by default.
        MapPointsData mapPointsData = SweeperMapStateManager.getInstance().getTypePointsInfo();
        if (mapPointsData != null && mapPointsData.getData() == null) {
            mapPointsData.setData(new ArrayList<>());
        }
        if (mapPointsData != null) {
            L.i(TAG, "getLaserMapPoints  " + mapPointsData);
        }
        callback.invoke(BridgeUtils.objectToMap(mapPointsData));
    }

    /**
     * 刷新所有状态的view
     */
    @ReactMethod
    public void refreshStateView() {
        // Passes true so that every state view is redrawn; the vision module's refreshStateView
        // makes the same call on the same singleton.
        SweeperMapStateManager.getInstance().drawAllStateView(true);
    }


    @ReactMethod
    public void updateCloudConfig(String protocol, Callback successCallback, Callback errorCallback) {
        // On success the config string goes to JS as it is; on error only the message passes
        // through toErrorResult, and the error code is dropped.
        TuyaHomeSdk.getSweeperInstance().updateCloudConfig(protocol, new ITuyaCloudConfigCallback() {
            @Override
            public void onConfigSuccess(String config) {
                successCallback.invoke(config);
            }

            @Override
            public void onConfigError(String errorCode, String errorMsg) {
                errorCallback.invoke(toErrorResult(errorMsg));
            }
        });
    }

    @ReactMethod
    public void getSweeperCurrentPath(String deviceId, Callback successCallback, Callback errorCallback) {
        TuyaHomeSdk.getSweeperInstance().getSweeperCurrentPath(deviceId, new ITuyaResultCallback<SweeperPathBean>() {
            @Override
            public void onSuccess(SweeperPathBean result) {
                // The path bean is serialized with fastjson and rebuilt as a WritableMap; a null
                // result becomes an empty map.
                successCallback.invoke(BridgeUtils.objectToMap(result));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                errorCallback.invoke(toErrorResult(errorMsg));
            }
        });
    }

    @ReactMethod
    public void startConnectSweeperDataChannel() {
        L.d(TAG, " startConnectSweeperDataChannel ");
        TuyaHomeSdk.getSweeperInstance().startConnectSweeperDataChannel(new ITuyaSweeperDataListener() {
            @Override
            public void onSweeperDataReceived(SweeperDataBean sweeperDataBean) {
                // The map path is logged before the device check, so data for other devices is
                // logged too.
                L.i("---TYRCTLaserManager---", sweeperDataBean.getMapPath());
                // Data without a device id, or for a device other than the one in the current
                // activity's intent, is dropped. With no activity getDeviceID returns "", so
                // nothing matches.
                if (TextUtils.isEmpty(sweeperDataBean.getDevId()) || !sweeperDataBean.getDevId().equals(getDeviceID())) {
                    return;
                }
                // The bean goes to a JSON string, then to a fastjson JSONObject, then to a
                // WritableMap, so the event's field names follow fastjson's serialization.
                BridgeUtils.emitEvent(getReactApplicationContext(), "laserMqttEventData", BridgeUtils.jsonStringToMap(JSON.toJSONString(sweeperDataBean)));
            }
        });
    }

    @ReactMethod
    public void stopConnectSweeperDataChannel() {
        L.d(TAG, "stop sweeper data channel");
    }


    @ReactMethod
    public void getCloudFileUrl(String time, String path, Callback successCallback, Callback errorCallback) {
        // An empty or null URL is reported as the plain string "error", not through toErrorResult.
        String url = TuyaHomeSdk.getSweeperInstance().getCloudFileUrl(time, path);
        if (!TextUtils.isEmpty(url)) {
            successCallback.invoke(url);
        } else {
            errorCallback.invoke("error");
        }
    }

    @ReactMethod
    public void laserDecompressLZ4(String base64Data, int len, Callback successCallback, Callback errorCallback) {
        // Empty input, or an expected length of zero or less, fails at once with an empty-string
        // error.
        if (TextUtils.isEmpty(base64Data) || len <= 0) {
            errorCallback.invoke("");
            return;
        }
        byte[] decode = Base64.decode(base64Data, Base64.DEFAULT);
        if (decode == null) {
            errorCallback.invoke("");
            return;
        }
        // len is the expected uncompressed size and sets the output buffer's size; the
        // decompressor's return value is taken as the number of bytes produced, and zero or less
        // is treated as failure.
        byte[] decompressBytes = new byte[len];
        int decodeSize = Lz4Util.lz4DecompressSafe(decode, decompressBytes);
        if (decodeSize <= 0) {
            L.w(TAG, "laserDecompressLZ4 DecodeSize =" + decodeSize + " illegal");
            errorCallback.invoke("");
            return;
        }
        // Only the first decodeSize bytes are copied, so the unused tail of the len-sized buffer
        // never reaches the hex string; for example, len 1024 with 300 decoded bytes gives 600 hex
        // characters.
        ByteBuffer decompressed = ByteBuffer.allocate(decodeSize);
        decompressed.put(decompressBytes, 0, decodeSize);
        decompressed.flip();
        String decompressString = byte2HexStr(decompressed.array());
        successCallback.invoke(decompressString);
        L.d(TAG, " i=" + decode.length + " byte2HexStr size=" + decompressString.length());
    }

    /**
     * Gives two lowercase hex digits per byte, masked with 0xFF so that negative bytes are not
     * sign-extended; for example, byte -1 gives "ff" and 10 gives "0a".
     */
    private static String byte2HexStr(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the devId extra on every call; returns "" when there is no activity and null when the
     * intent lacks the extra.
     */
    private String getDeviceID() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return "";
        }
        Intent intent = activity.getIntent();
        return intent.getStringExtra("devId");
    }
}
