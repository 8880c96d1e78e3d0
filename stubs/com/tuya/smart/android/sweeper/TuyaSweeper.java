// Stand-in for the vendor SDK's sweeper service: a device and its cloud cannot be had here. The cloud's
// answers and what a device would send are handed in through the set/put methods and onDeviceData.
package com.tuya.smart.android.sweeper;

import android.text.TextUtils;

import com.tuya.smart.android.sweeper.bean.SweeperDataBean;
import com.tuya.smart.android.sweeper.bean.SweeperPathBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TuyaSweeper {
    private final Map<String, SweeperPathBean> currentPaths = new ConcurrentHashMap<>();
    private volatile String cloudConfig;
    private volatile String cloudFileBase;
    private volatile ITuyaSweeperDataListener dataListener;

    public void setCloudConfig(String config) {
        cloudConfig = config;
    }

    public void setCloudFileBase(String baseUrl) {
        cloudFileBase = baseUrl;
    }

    public void putCurrentPath(String devId, SweeperPathBean path) {
        currentPaths.put(devId, path);
    }

    public void updateCloudConfig(String protocol, ITuyaCloudConfigCallback callback) {
        if (TextUtils.isEmpty(protocol) || cloudConfig == null) {
            callback.onConfigError("NO_CONFIG", "no cloud config for protocol " + protocol);
        } else {
            callback.onConfigSuccess(cloudConfig);
        }
    }

    public void getSweeperCurrentPath(String devId, ITuyaResultCallback<SweeperPathBean> callback) {
        SweeperPathBean path = devId == null ? null : currentPaths.get(devId);
        if (path == null) {
            callback.onError("NO_PATH", "no current path for device " + devId);
        } else {
            callback.onSuccess(path);
        }
    }

    /** The signed address of a cloud file: null without a cloud or a path. */
    public String getCloudFileUrl(String time, String path) {
        if (cloudFileBase == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return cloudFileBase + path + (TextUtils.isEmpty(time) ? "" : "?expire=" + time);
    }

    public void startConnectSweeperDataChannel(ITuyaSweeperDataListener listener) {
        dataListener = listener;
    }

    public void onDestroy() {
        dataListener = null;
    }

    /** A device sends a message on the data channel. */
    public void onDeviceData(SweeperDataBean bean) {
        ITuyaSweeperDataListener listener = dataListener;
        if (listener != null) {
            listener.onSweeperDataReceived(bean);
        }
    }
}
