// Stand-in for the vendor SDK's transfer channel to devices (a device and its channel cannot be had here).
// What a device would send is handed in through onDeviceData.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.home.sdk.callback.ITuyaTransferCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class TuyaTransfer {
    private final List<ITuyaDataCallback<TransferDataBean>> dataListeners = new CopyOnWriteArrayList<>();
    private final List<ITuyaTransferCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Set<String> subscribed = new CopyOnWriteArraySet<>();
    private volatile boolean connected;

    public void registerTransferDataListener(ITuyaDataCallback<TransferDataBean> listener) {
        dataListeners.add(listener);
    }

    public void unRegisterTransferDataListener(ITuyaDataCallback<TransferDataBean> listener) {
        dataListeners.remove(listener);
    }

    public void registerTransferCallback(ITuyaTransferCallback callback) {
        callbacks.add(callback);
    }

    public void unRegisterTransferCallback(ITuyaTransferCallback callback) {
        callbacks.remove(callback);
    }

    public void startConnect() {
        connected = true;
        for (ITuyaTransferCallback callback : callbacks) {
            callback.onConnectSuccess();
        }
    }

    public void stopConnect() {
        connected = false;
    }

    public void subscribeDevice(String devId) {
        subscribed.add(devId);
    }

    public void unSubscribeDevice(String devId) {
        subscribed.remove(devId);
    }

    /** A device sends data: it reaches the listeners while connected and subscribed to that device. */
    public void onDeviceData(TransferDataBean data) {
        if (!connected || !subscribed.contains(data.getDevId())) {
            return;
        }
        for (ITuyaDataCallback<TransferDataBean> listener : dataListeners) {
            listener.onSuccess(data);
        }
    }
}
