// Stand-in for the vendor SDK (cannot be had): answer to a cloud configuration request.
package com.tuya.smart.android.sweeper;

public interface ITuyaCloudConfigCallback {
    void onConfigSuccess(String config);

    void onConfigError(String errorCode, String errorMsg);
}
