/*
 * Drives the native modules that the package registers in a ReactHost for device "dev-1", calling
 * them the way JS does and recording results through success and error callbacks. Device data and
 * cloud answers are injected through the TuyaHomeSdk singletons, and emitted events are read back
 * from the host. The singleton map state is released before each test so nothing carries over.
 */
package com.tuya.reactnativesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;
import com.tuya.reactnativesweeper.example.ReactHost;
import com.tuya.reactnativesweeper.manager.AbsLaserManager;
import com.tuya.reactnativesweeper.manager.SweeperMapStateManager;
import com.tuya.reactnativesweeper.manager.TYRCTTransferManager;
import com.tuya.smart.android.sweeper.bean.SweeperDataBean;
import com.tuya.smart.android.sweeper.bean.SweeperPathBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.TuyaTransfer;
import com.tuya.smart.home.sdk.bean.TransferDataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The native modules as JS calls them, taken from the package; the device and cloud answer through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    ReactHost host;
    AbsLaserManager laser;
    /**
     * Shared by all calls in a test and cleared only by lz4, so the index of an entry records the
     * order in which the calls answered.
     */
    final List<Object> success = new ArrayList<>();
    final List<Object> error = new ArrayList<>();

    @Before
    public void start() {
        // The map-state manager is a process-wide singleton; releasing it first stops maps from an
        // earlier test from leaking into this one.
        SweeperMapStateManager.getInstance().release();
        host = new ReactHost("dev-1").load(new TYRCTSweeper());
        laser = (AbsLaserManager) host.modules.get("TYRCTLaserManager");
        // With no config and no file base, the cloud calls fail until a test sets them, which the
        // first calls in cloudCallsAnswerFromTheCloud depend on.
        TuyaHomeSdk.getSweeperInstance().setCloudConfig(null);
        TuyaHomeSdk.getSweeperInstance().setCloudFileBase(null);
    }

    /**
     * Takes ints so bytes above 0x7F can be written without casts; the cast keeps the low eight
     * bits, so 0xff becomes -1.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Clears both lists so each call is judged alone, and returns null when the module answered
     * through error instead of success.
     */
    String lz4(byte[] block, int len) {
        success.clear();
        error.clear();
        laser.laserDecompressLZ4(Base64.encodeToString(block, Base64.NO_WRAP), len, a -> success.add(a[0]), a -> error.add(a[0]));
        return success.isEmpty() ? null : (String) success.get(0);
    }

    @Test
    public void laserDecompressLZ4GivesLowercaseHexOfTheBlock() {
        // "abc", then a match 3 back of length 6, then 8 literals: "abcabcabc" + "XYZ01234"
        byte[] block = new byte[]{0x32, 'a', 'b', 'c', 0x03, 0x00, (byte) 0x80, 'X', 'Y', 'Z', '0', '1', '2', '3', '4'};
        StringBuilder hex = new StringBuilder();
        // Builds the expected answer as two lowercase hex digits a byte, the same form the module
        // must return.
        for (byte b : "abcabcabcXYZ01234".getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02x", b));
        }
        // A length of 64 is larger than the 17 bytes produced, so the length acts as an upper
        // bound and not an exact size.
        assertEquals(hex.toString(), lz4(block, 64));
        assertEquals("0aff", lz4(bytes(0x20, 0x0a, 0xff), 2));
    }

    @Test
    public void laserDecompressLZ4FailsOnEmptyInputOrTooShortLength() {
        // Calls the module directly, so error is not cleared here; the lz4 call that follows
        // clears it, and the second assertion therefore sees only that call's failure.
        laser.laserDecompressLZ4("", 10, a -> success.add(a[0]), a -> error.add(a[0]));
        assertEquals(List.of(""), error);
        // An output length smaller than the block expands to fails through the error callback, and
        // so does a length of 0 below.
        assertEquals(null, lz4(bytes(0x40, 1, 2, 3, 4), 2));
        assertEquals(List.of(""), error);
        assertEquals(null, lz4(bytes(0x40, 1, 2, 3, 4), 0));
    }

    @Test
    public void laserMapPointsAnswerEvenWithoutPoints() {
        // Setting the state answers with the new state number, which is why success[0] is 0.
        laser.setLaserMapState(0, a -> success.add(a[0]));
        laser.refreshStateView();
        // Even in state 0 with nothing drawn, the call answers with an empty map rather than
        // leaving JS without an answer.
        laser.getLaserMapPoints(a -> success.add(a[0]));
        assertEquals(0, success.get(0));
        assertFalse(((ReadableMap) success.get(1)).keySetIterator().hasNextKey());
    }

    @Test
    public void cloudCallsAnswerFromTheCloud() {
        // The first call meets a null config and fails; the second, made after a config is set,
        // succeeds with the config text unchanged.
        laser.updateCloudConfig("1.0", a -> success.add(a[0]), a -> error.add(a[0]));
        TuyaHomeSdk.getSweeperInstance().setCloudConfig("{\"v\":1}");
        laser.updateCloudConfig("1.0", a -> success.add(a[0]), a -> error.add(a[0]));
        assertEquals(List.of("{\"v\":1}"), success);
        assertEquals(1, error.size());

        SweeperPathBean path = new SweeperPathBean();
        path.setMapPath("/map/7");
        TuyaHomeSdk.getSweeperInstance().putCurrentPath("dev-1", path);
        // success already holds the config at index 0, so the path map is at index 1.
        laser.getSweeperCurrentPath("dev-1", a -> success.add(a[0]), a -> error.add(a[0]));
        assertEquals("/map/7", ((ReadableMap) success.get(1)).getString("mapPath"));

        // With no file base this fails with "error", which is error[1] because the config failure
        // took index 0; once a base is set, the URL starts with the base followed by the path.
        laser.getCloudFileUrl("60", "/map/7", a -> success.add(a[0]), a -> error.add(a[0]));
        TuyaHomeSdk.getSweeperInstance().setCloudFileBase("https://files.example");
        laser.getCloudFileUrl("60", "/map/7", a -> success.add(a[0]), a -> error.add(a[0]));
        assertEquals("error", error.get(1));
        assertTrue(((String) success.get(2)).startsWith("https://files.example/map/7"));
    }

    @Test
    public void sweeperDataOfThePageDeviceReachesJs() {
        // Data from both devices is pushed while the channel is open; only the page's own device,
        // dev-1, may reach JS.
        laser.startConnectSweeperDataChannel();
        for (String devId : new String[]{"dev-2", "dev-1"}) {
            SweeperDataBean data = new SweeperDataBean();
            data.setDevId(devId);
            data.setMapPath("/map/" + devId);
            TuyaHomeSdk.getSweeperInstance().onDeviceData(data);
        }
        // The assertions run after stopping, so the events must already have been emitted during
        // onDeviceData.
        laser.stopConnectSweeperDataChannel();
        assertEquals(1, host.events("laserMqttEventData").size());
        assertEquals("/map/dev-1", ((ReadableMap) host.events("laserMqttEventData").get(0).args.get(1)).getString("mapPath"));
    }

    @Test
    public void transferForwardsDataOfThePageDeviceOnlyWhileConnected() {
        TYRCTTransferManager module = (TYRCTTransferManager) host.modules.get("TYRCTTransferManager");
        TuyaTransfer device = TuyaHomeSdk.getTransferInstance();
        module.startConnect();
        // Opening the connection emits a transferState event whose state is true.
        assertTrue(((ReadableMap) host.events("transferState").get(0).args.get(1)).getBoolean("state"));
        module.subscribeDevice();
        // dev-2 is subscribed on the transfer instance directly; its data must still be filtered
        // out, because the module forwards only the page device.
        device.subscribeDevice("dev-2");
        device.onDeviceData(new TransferDataBean("dev-2", new byte[]{1}));
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{0x0A, (byte) 0xFF}));
        assertEquals(1, host.events("transferData").size());
        // The data bytes arrive as lowercase hex, so {0x0A, 0xFF} becomes "0aff".
        assertEquals("0aff", ((ReadableMap) host.events("transferData").get(0).args.get(1)).getString("data"));

        module.disSubscribeDevice();
        // Neither data sent after disSubscribeDevice nor data sent after stopConnect is forwarded,
        // so the count stays at 1.
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{2}));
        module.stopConnect();
        device.onDeviceData(new TransferDataBean("dev-1", new byte[]{3}));
        assertEquals(1, host.events("transferData").size());
    }

    @Test
    public void transferReadsTheDeviceIdAgainOnceAnActivityIsBack() {
        TYRCTTransferManager module = (TYRCTTransferManager) host.modules.get("TYRCTTransferManager");
        // With the host destroyed there is no activity, so this first subscribeDevice cannot learn
        // the device id.
        host.reactContext.onHostDestroy();
        module.subscribeDevice();
        // After the activity resumes, connecting and subscribing again read the id once more, and
        // dev-1 data is forwarded.
        host.reactContext.onHostResume(host.activity);
        module.startConnect();
        module.subscribeDevice();
        TuyaHomeSdk.getTransferInstance().onDeviceData(new TransferDataBean("dev-1", new byte[]{1}));
        assertEquals(1, host.events("transferData").size());
        module.stopConnect();
    }
}
