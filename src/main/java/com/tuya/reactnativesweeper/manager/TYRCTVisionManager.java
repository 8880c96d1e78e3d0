/*
 * Exposes the vision map screen to JS as TYRCTVisionManager. State changes, redraws, rectangle
 * additions and point reads all act on the singleton the laser module also uses, so a change made
 * through either module is seen by both. Point data goes to JS as a WritableMap, and an absent
 * result becomes an empty map.
 */
package com.tuya.reactnativesweeper.manager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tuya.reactnativesweeper.utils.BridgeUtils;
import com.tuya.reactnativesweeper.bean.MapPointsData;
import com.tuya.smart.android.common.utils.L;

/**
 * Vision-map counterpart of the laser module; it works through SweeperMapStateManager.getInstance() as
 * the laser module does.
 */
public class TYRCTVisionManager extends ReactContextBaseJavaModule {
    private static final String TAG = "TYRCTVisionManager";

    public TYRCTVisionManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TYRCTVisionManager";
    }

    @ReactMethod
    public void setVisionMapState(int status, Callback callback) {
        L.i(TAG, "setVisionMapState is called status=" + status + " callback=" + callback);

        // As in the laser module, the callback echoes the requested status.
        SweeperMapStateManager.getInstance().setState(true, null, status);
        callback.invoke(status);
    }


    /**
     * 刷新所有状态的view
     */
    @ReactMethod
    public void refreshStateView() {
        SweeperMapStateManager.getInstance().drawAllStateView(true);
    }

    /**
     * 获取绘制完成的点位信息
     */
    @ReactMethod
    public void getVisionMapPoints(Callback callback) {
        // Unlike the laser module, a null data list is not replaced here, so fastjson leaves out
        // the data key and JS sees no data field.
        MapPointsData mapPointsData = SweeperMapStateManager.getInstance().getTypePointsInfo();
        if (mapPointsData != null) {
            L.i(TAG, "getVisionMapPoints  " + mapPointsData);
        }
        callback.invoke(BridgeUtils.objectToMap(mapPointsData));
    }

    @ReactMethod
    public void addVisionMapRectWithType(int type) {
        L.i(TAG, "addVisionMapRectWithType is called state=" + type);
        // type is passed through unchanged; its meaning is defined by SweeperMapStateManager.
        SweeperMapStateManager.getInstance().addLaserMapRectWithType(type);
    }


    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }
}
