package com.tuya.reactnativesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.manager.TYRCTTransferManager;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.TuyaTransfer;
import com.tuya.smart.home.sdk.bean.TransferDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    @Test
    public void forwardsDataOfThePageDeviceOnlyWhileConnected() {
        ReactHost host = new ReactHost("dev-1");
        TYRCTTransferManager module = new TYRCTTransferManager(host.reactContext);
        TuyaTransfer device = TuyaHomeSdk.getTransferInstance();

        module.startConnect();
        assertTrue(((ReadableMap) host.events("transferState").get(0).args.get(1)).getBoolean("state"));
        module.subscribeDevice();
        device.subscribeDevice("dev-2");
        device.onDeviceData(new TransferDataBean("dev-2", new byte[]{1}));
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{0x0A, (byte) 0xFF}));
        assertEquals(1, host.events("transferData").size());
        assertEquals("0aff", ((ReadableMap) host.events("transferData").get(0).args.get(1)).getString("data"));

        module.disSubscribeDevice();
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{2}));
        module.stopConnect();
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{3}));
        assertEquals(1, host.events("transferData").size());
    }
}
