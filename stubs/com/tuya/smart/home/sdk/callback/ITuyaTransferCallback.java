// Stand-in for the vendor SDK (cannot be had): the transfer channel's connection callback.
package com.tuya.smart.home.sdk.callback;

public interface ITuyaTransferCallback {
    void onConnectSuccess();

    void onConnectError(String errorCode, String errorMsg);
}
