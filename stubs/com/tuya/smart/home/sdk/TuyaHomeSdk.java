// Stand-in for the vendor's home SDK entry point (the SDK cannot be had): hands out its sweeper and transfer
// services, which stand in for a device and its cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.sweeper.TuyaSweeper;
import com.tuya.smart.home.sdk.api.TuyaTransfer;

public class TuyaHomeSdk {
    private static final TuyaSweeper SWEEPER = new TuyaSweeper();
    private static final TuyaTransfer TRANSFER = new TuyaTransfer();

    public static TuyaSweeper getSweeperInstance() {
        return SWEEPER;
    }

    public static TuyaTransfer getTransferInstance() {
        return TRANSFER;
    }
}
